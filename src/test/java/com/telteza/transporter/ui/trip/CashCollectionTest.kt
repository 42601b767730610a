/*
 * Opens the cash screen with a Serializable order_id, as the "rate" push does, and waits for the
 * backend's amount. The paid button starts invisible and becomes visible once the load finishes,
 * enabled only when an amount came back. With an amount, the screen shows the payout, the order id
 * and today's date. Paid starts RatingActivity for the order and finishes. For an unknown order
 * the button stays disabled and the amount shows a placeholder.
 */
package com.telteza.transporter.ui.trip

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.telteza.transporter.AppTest
import com.telteza.transporter.R
import com.telteza.transporter.ui.timeLineTracking.RatingActivity
import com.telteza.transporter.ui.timeLineTracking.collection_cash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** J26: the cash screen, opened as the "rate" push opens it, shows what the backend says is due; paid → rating. */
class CashCollectionTest : AppTest() {

    private fun open(orderId: String) = Robolectric.buildActivity(collection_cash::class.java,
        Intent(app, collection_cash::class.java).putExtras(Bundle().apply { putSerializable("order_id", orderId) })).setup().get()

    @Test
    fun amountDueIsShownAndPaidOpensTheRating() {
        signInRider()
        val id = bookTrip()
        val cash = open(id)
        val paid = cash.findViewById<View>(R.id.cashConfirmBtn)
        // The paid button stays hidden until the backend has answered.
        assertEquals(View.INVISIBLE, paid.visibility)
        await { paid.isEnabled }
        // The expected amount uses English grouping, e.g. a payout of "1234.5" becomes "1,234.5",
        // followed by " JD".
        val due = NumberFormat.getInstance(Locale.ENGLISH).format((backend.booking(id)!!["payout"] as String).toDouble())
        assertEquals("$due JD", cash.findViewById<TextView>(R.id.amount).text.toString())
        assertEquals(id, cash.findViewById<TextView>(R.id.orderidTXT).text.toString())
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // Only the day part is checked, so a time after it does not matter.
        assertTrue(cash.findViewById<TextView>(R.id.dateTxt).text.startsWith(today))
        assertEquals(View.VISIBLE, paid.visibility)

        // Paid hands the order id to the rating screen and closes the cash screen.
        paid.performClick()
        val next = shadowOf(cash).nextStartedActivity
        assertEquals(RatingActivity::class.java.name, next.component!!.className)
        assertEquals(id, next.getStringExtra("order_id"))
        assertTrue(cash.isFinishing)
    }

    @Test
    fun unknownOrderLeavesPaidDisabledAndCloseLeaves() {
        signInRider()
        // The backend knows no order "999", so the button appears but stays disabled and the
        // amount shows "--- JD".
        val cash = open("999")
        val paid = cash.findViewById<View>(R.id.cashConfirmBtn)
        await { paid.visibility == View.VISIBLE }
        assertFalse(paid.isEnabled)
        assertEquals("--- JD", cash.findViewById<TextView>(R.id.amount).text.toString())
        cash.findViewById<View>(R.id.close).performClick()
        assertTrue(cash.isFinishing)
    }
}
