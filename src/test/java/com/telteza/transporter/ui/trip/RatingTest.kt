/*
 * Opens RatingActivity straight from an intent that carries a completed booking's id as the
 * Serializable extra "order_id", and waits for driver 26's name to load. It then checks two
 * outcomes. A successful send stores the stars and feedback on the booking, thanks the rider and
 * closes the screen after about a second. A failed send shows an error, brings the button back and
 * leaves the screen open.
 */
package com.telteza.transporter.ui.trip

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.telteza.transporter.AppTest
import com.telteza.transporter.R
import com.telteza.transporter.ui.timeLineTracking.RatingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** J27: the rating screen, opened by the cash screen, shows the trip's driver and sends the stars and feedback. */
class RatingTest : AppTest() {

    /**
     * The booking needs a driver and a finished trip, because the backend's customer_rate_driver
     * refuses a booking that has no driver.
     */
    private fun rateTrip(): Pair<String, RatingActivity> {
        signInRider()
        val id = bookTrip()
        backend.assignDriver(id, "26")
        backend.setBookingStatus(id, "COMPLETED")
        val rating = Robolectric.buildActivity(RatingActivity::class.java,
            Intent(app, RatingActivity::class.java).putExtras(Bundle().apply { putSerializable("order_id", id) })).setup().get()
        await { rating.findViewById<TextView>(R.id.driverNameTxt).text.toString() == "Omar Haddad" }
        return id to rating
    }

    @Test
    fun starsAndFeedbackReachTheBackendThenThanksAndClose() {
        val (id, rating) = rateTrip()
        assertEquals("How was your ride with Omar Haddad?", rating.findViewById<TextView>(R.id.headerText).text.toString())
        val avatar = rating.findViewById<ImageView>(R.id.avatar2)
        await { (avatar.drawable as? BitmapDrawable)?.bitmap?.width == 96 } // the driver's photo from the backend

        val stars = rating.findViewById<RatingBar>(R.id.starRate)
        assertEquals(5f, stars.rating) // shows the 5 that is sent when the bar is not moved
        stars.rating = 4f
        rating.findViewById<EditText>(R.id.feedbackTxt).setText("Smooth ride, thanks")
        rating.findViewById<View>(R.id.rateBtn).performClick()
        // The backend stores the rate as a Double's text, so 4 stars read back as "4.0".
        await { backend.booking(id)!!["rate"] == "4.0" }
        assertEquals("Smooth ride, thanks", backend.booking(id)!!["feedback"])
        await { "Thank you for your rating" in shownTexts(rating) }
        assertFalse(rating.isFinishing)
        // The screen is still open right after the thanks and closes only once about a second has
        // passed.
        idleFor(1000)
        assertTrue(rating.isFinishing)
    }

    @Test
    fun failedRatingSaysSoAndOffersTheButtonAgain() {
        val (id, rating) = rateTrip()
        // Stopping the server makes the rating request fail.
        backend.stop()
        val send = rating.findViewById<View>(R.id.rateBtn)
        send.performClick()
        // The send button is hidden while the request is in flight.
        assertEquals(View.GONE, send.visibility)
        await { send.visibility == View.VISIBLE }
        assertTrue("The rating could not be sent" in shownTexts(rating))
        // The rate keeps the empty value given when the booking was made, so nothing was stored.
        assertEquals("", backend.booking(id)!!["rate"])
        idleFor(1000)
        assertFalse(rating.isFinishing)
    }
}
