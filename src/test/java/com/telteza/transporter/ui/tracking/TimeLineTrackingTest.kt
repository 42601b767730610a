/*
 * Opens the tracking screen in three ways: with a booking JSON, with only an order id, or with
 * nothing so that it falls back to the order saved in prefs. It then moves the order on by writing
 * Booking/<id> through driverSets and checks what the screen shows. The helpers read the state of
 * the "fragmentTracking" fragment, the timeline rows and view visibility. The checks cover the
 * timeline rows, status texts, tracking mode, Cancel/chat visibility and the saved-order prefs,
 * which are cleared once the order ends. The other tests cover a failed cancel, updates arriving
 * while stopped or destroyed, and a reused row.
 */
package com.telteza.transporter.ui.tracking

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telteza.transporter.R
import com.telteza.transporter.helper.extentions.toStringJson
import com.telteza.transporter.ui.timeLineTracking.TimeLineTracking
import com.telteza.transporter.ui.timeLineTracking.TrackingMode
import com.telteza.transporter.ui.timeLineTracking.tracking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** J23: the tracking screen from each of its starts, following the order's status as the driver moves it on. */
class TimeLineTrackingTest : TripTest() {

    /**
     * The cast fails if no fragment is registered under that tag, so only call this once the
     * screen has a tracking fragment.
     */
    private fun mode(a: TimeLineTracking) = (a.supportFragmentManager.findFragmentByTag("fragmentTracking") as tracking).trackingMode

    /** A timeline step: its time as shown, and whether it is the current one (drawn red). */
    private fun step(a: TimeLineTracking, i: Int) =
        laidOut(a.findViewById<RecyclerView>(R.id.recyclerView)).layoutManager!!.findViewByPosition(i)!!.let {
            // The `!!` on findViewByPosition fails the test if row i was not laid out; laidOut
            // gives the list a 4000 px tall area so that the later rows bind too.
            it.findViewById<TextView>(R.id.text_timeline_date).text.toString() to
                (it.findViewById<TextView>(R.id.text_timeline_title).currentTextColor == a.getColor(R.color.red))
        }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as not shown.
     */
    private fun shown(a: TimeLineTracking, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun acceptedBookingFromTheMapScreenFollowsEachStatus() {
        // Opening with a booking JSON saves that order in prefs and marks that an order exists, as
        // the next two lines check.
        val a = open(trackingIntent().putExtra("bookingValue", acceptedBooking().toStringJson()))
        assertEquals(order, JSONObject(prefs.saved_order!!).getString("order_id"))
        assertTrue(prefs.IS_there_Order!!)
        // The booking details arrive asynchronously, so wait for the driver name before reading
        // the other fields.
        await { text(a, R.id.driverNameTxt) == "Omar Haddad" }
        assertEquals("4.8", text(a, R.id.rateTxt))
        // Compared as a set, so it does not matter which of the two views shows the car model and
        // which shows the plate.
        assertEquals(setOf("Sedan", "12-34567"), setOf(text(a, R.id.licence), text(a, R.id.car_name)))
        assertEquals("Rainbow St" to "Mecca St", text(a, R.id.pickupTxt) to text(a, R.id.dropOffTxt))
        // Tapping the status shows the timeline list.
        a.findViewById<View>(R.id.status).performClick()
        assertTrue(shown(a, R.id.recyclerView))
        // Row 1 is the accepted step, stamped at minute 0, which shows as "02:00 PM" and is drawn
        // red as the current step.
        assertEquals("02:00 PM" to true, step(a, 1))
        assertTrue("The Captain accepts your delivery order " in shownTexts(a))
        assertEquals(TrackingMode.PICKUP_TRACKING, mode(a))

        // After ARRIVED the mode moves on to DROPOFF_TRACKING, but Cancel stays available.
        driverSets("ARRIVED", "arrived", "arrivetime", 5)
        assertEquals("02:00 PM" to true, step(a, 1))
        assertTrue("Captain arrived at pickup location" in shownTexts(a))
        assertEquals(TrackingMode.DROPOFF_TRACKING, mode(a))
        assertTrue(shown(a, R.id.CancelBtn))

        // The pickup at minute 10 makes row 3 current ("02:10 PM") and row 1 is no longer red;
        // from here on Cancel is hidden.
        driverSets("PICKEDUP", "pickuped", "pickuptime", 10)
        assertEquals("02:10 PM" to true, step(a, 3))
        assertFalse(step(a, 1).second)
        assertTrue("The Captain picked your package and start the trip" in shownTexts(a))
        assertFalse(shown(a, R.id.CancelBtn))

        driverSets("DROPEDOFF", "droppedoff", "dropofftime", 30)
        assertEquals("02:30 PM" to true, step(a, 4))
        assertTrue("The Captain ends your delivery order " in shownTexts(a))
        // Dropping off does not end the order; the saved order stays until it is completed.
        assertTrue(prefs.IS_there_Order!!)

        // COMPLETED sets no flag, only the status and completetime; it ends the order and empties
        // the saved order.
        driverSets("COMPLETED", null, "completetime", 35)
        assertEquals("02:35 PM" to true, step(a, 5))
        assertTrue("The captain completes\u00a0your delivery." in shownTexts(a))
        assertEquals(TrackingMode.COMPLETE, mode(a))
        assertFalse(prefs.IS_there_Order!!)
        assertEquals("", prefs.saved_order)
    }

    @Test
    fun savedOrderOrderIdAndChatIntentOpenTheOrderAndADriverCancelClearsIt() {
        // With no extras and no saved order, no tracking fragment is added.
        assertNull(open(trackingIntent()).supportFragmentManager.findFragmentByTag("fragmentTracking")) // nothing saved yet
        // Opening with the booking saves it, and finishing leaves the next start with nothing but
        // the saved order to go on.
        open(trackingIntent().putExtra("bookingValue", acceptedBooking().toStringJson())).finish()
        // The controller is kept so that a new intent can be delivered to the same activity later.
        val savedStart = start(trackingIntent())
        val saved = savedStart.get()
        await { text(saved, R.id.driverNameTxt) == "Omar Haddad" }
        assertEquals("Rainbow St", text(saved, R.id.pickupTxt))
        assertFalse(shown(saved, R.id.chatBox))
        // A new intent with open_chat switches the open screen from the track box to the chat box.
        savedStart.newIntent(trackingIntent().putExtra("open_chat", true))
        assertTrue(shown(saved, R.id.chatBox))
        assertFalse(shown(saved, R.id.trackbox))

        // An order_id extra on its own is enough to load the booking, and open_chat opens straight
        // on the chat.
        val byId = open(trackingIntent().putExtra("order_id", order).putExtra("open_chat", true))
        await { text(byId, R.id.driverNameTxt) == "Omar Haddad" }
        assertTrue(shown(byId, R.id.chatBox))
        // Back from the chat returns to the track box instead of leaving the screen.
        byId.onBackPressed()
        assertTrue(shown(byId, R.id.trackbox))

        // A driver cancel at minute 3 fills row 2 ("02:03 PM"), hides chat and Cancel, and ends
        // the order in prefs.
        driverSets("CANCELED", "canceled", "completetime", 3)
        byId.findViewById<View>(R.id.status).performClick()
        assertEquals("02:03 PM" to true, step(byId, 2))
        assertTrue("Your order canceled" in shownTexts(byId))
        assertFalse(shown(byId, R.id.chatBtn))
        assertFalse(shown(byId, R.id.CancelBtn))
        assertEquals(TrackingMode.CANCELED, mode(byId))
        assertFalse(prefs.IS_there_Order!!)
    }

    @Test
    fun cancelSendsCanceledBookingAndAFailedCancelKeepsTheScreen() {
        val a = open(trackingIntent().putExtra("bookingValue", acceptedBooking().toStringJson()))
        // The backend reports the booking as COMPLETED, so the cancel request is refused and the
        // screen and saved order stay.
        backend.setBookingStatus(order, "COMPLETED")
        a.findViewById<View>(R.id.CancelBtn).performClick()
        await { "This booking can no longer be canceled" in shownTexts(a) }
        assertFalse(a.isFinishing)
        assertTrue(prefs.IS_there_Order!!)

        // With the booking back at ARRIVED, the cancel goes through: the backend marks it
        // Canceled, the screen finishes and prefs are cleared.
        backend.setBookingStatus(order, "ARRIVED")
        a.findViewById<View>(R.id.CancelBtn).performClick()
        await { a.isFinishing }
        assertEquals("Canceled", backend.booking(order)!!["txt_status"])
        assertFalse(prefs.IS_there_Order!!)
        assertEquals("", prefs.saved_order)
    }

    @Test
    fun aStatusWhileAwayIsShownOnReturnAndAClosedScreenFollowsTheOrderNoMore() {
        val screen = start(trackingIntent().putExtra("bookingValue", acceptedBooking().toStringJson()))
        val a = screen.get()
        // The screen is stopped before the driver writes, so the pickup arrives while it is not
        // visible.
        screen.pause().stop()
        driverSets("PICKEDUP", "pickuped", "pickuptime", 10)
        screen.restart().resume()
        frame()
        // Cancel being hidden after the return shows that the pickup made while stopped was
        // applied.
        assertFalse(shown(a, R.id.CancelBtn))

        // After destroy, the completion write must not reach the adapter, so its completetime
        // stays empty.
        screen.pause().stop().destroy()
        driverSets("COMPLETED", null, "completetime", 35)
        assertEquals("", a.adapter!!.completetime)
    }

    @Test
    fun aRowBoundAgainKeepsNoFlashOrAddressOfItsFormerStep() {
        val a = open(trackingIntent().putExtra("bookingValue", acceptedBooking().toStringJson()))
        await { text(a, R.id.driverNameTxt) == "Omar Haddad" } // the booking info rebinds every row when it arrives
        a.findViewById<View>(R.id.status).performClick()
        driverSets("PICKEDUP", "pickuped", "pickuptime", 10)
        // After the pickup, row 3 is the current, flashing step.
        val pickup = laidOut(a.findViewById<RecyclerView>(R.id.recyclerView)).findViewHolderForAdapterPosition(3)!!
        a.adapter!!.onBindViewHolder(pickup, 1) // the flashing pickup row's view reused for the accepted step, as the list does
        pass(750) // a quarter of a flash: a flashing title is faded out then
        // Alpha 1 at that moment shows the rebound row is no longer flashing; its address row is
        // hidden as well.
        assertEquals(1f, pickup.itemView.findViewById<View>(R.id.text_timeline_title).alpha, 0f)
        assertEquals(View.GONE, pickup.itemView.findViewById<View>(R.id.address).visibility)
    }
}
