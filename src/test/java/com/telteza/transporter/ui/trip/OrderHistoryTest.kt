/*
 * Drives the rider's order-history screens under Robolectric against the in-memory backend. Each
 * test signs in as a rider through the @Before hook and seeds bookings with bookTrip and the
 * backend's driver-side accessors. It then builds MyOrder and uses await until the list fills, and
 * follows each started intent into order_info, TimeLineTracking or imageView by building that
 * activity from the intent. Paging is checked through the adapter's item count and view types, and
 * the details screen through its texts, compared with the raw booking fields.
 */
package com.telteza.transporter.ui.trip

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jsibbold.zoomage.ZoomageView
import com.telteza.transporter.AppTest
import com.telteza.transporter.R
import com.telteza.transporter.ui.myOrder.MyOrder
import com.telteza.transporter.ui.myOrder.imageView
import com.telteza.transporter.ui.myOrder.order_info
import com.telteza.transporter.ui.timeLineTracking.TimeLineTracking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.NumberFormat
import java.util.Locale

/** J29: the order history (drawer → MyOrder) pages through user_order_history; a row opens its details. */
class OrderHistoryTest : AppTest() {

    @Before
    fun rider() {
        signInRider()
    }

    /**
     * Gives null while the view holds no BitmapDrawable, such as before the image arrives, so an
     * await on a width stays false until a real bitmap is set.
     */
    private fun ImageView.bitmapWidth() = (drawable as? BitmapDrawable)?.bitmap?.width

    /**
     * Reads only the rows currently laid out (childCount, not the adapter's itemCount), and
     * mapNotNull skips rows that lack the view, such as the loading or empty row.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    @Test
    fun pagesAreListedWithTheirMapsAndALoadingRowWhilePaging() {
        // Bookings are made oldest first, and the backend lists a user's bookings newest first, so
        // "Pickup 13" must head the list and the ids come back reversed.
        val ids = (1..13).map { bookTrip(from = "Pickup $it") }
        val orders = Robolectric.buildActivity(MyOrder::class.java).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.orderListRecy)
        await { list.texts(R.id.pickup_txt).isNotEmpty() }
        assertEquals("Pickup 13", list.texts(R.id.pickup_txt).first())
        val map = list.getChildAt(0).findViewById<ImageView>(R.id.map)
        await { map.bitmapWidth() == 600 } // the static map image from the backend, 600x250

        list.scrollBy(0, 100_000)
        // With 13 bookings the first page shows 11 orders, so the loading row (view type 2) is the
        // 12th item, at index 11.
        assertEquals(12, list.adapter!!.itemCount)
        assertEquals(2, list.adapter!!.getItemViewType(11)) // the loading row
        // The second page adds the last 2 orders and replaces the loading row, so all 13 items are
        // orders (type 1).
        await { list.adapter!!.itemCount == 13 && list.adapter!!.getItemViewType(12) == 1 }
        list.scrollBy(0, 100_000) // the next page is empty: the loading row goes, paging ends
        // One more scroll to the end asks for a third page, which shows the loading row again as
        // item 14 until the empty answer removes it.
        assertEquals(14, list.adapter!!.itemCount)
        await { list.adapter!!.itemCount == 13 }
        // Scrolling away and back to the end must not add a loading row again, which shows that
        // paging stopped after the empty page.
        list.scrollBy(0, -300)
        list.scrollBy(0, 100_000)
        assertEquals(13, list.adapter!!.itemCount)
        assertEquals("Pickup 1", orders.orderList.last().sourceAddress)
        // The full list equals the reversed ids, so no page repeated or skipped a booking.
        assertEquals(ids.reversed(), orders.orderList.map { it.bookingId })
    }

    @Test
    fun noOrdersShowTheEmptyRowWhoseButtonGoesBack() {
        val orders = Robolectric.buildActivity(MyOrder::class.java).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.orderListRecy)
        // With no bookings the list holds exactly one row, the empty row, recognised by its
        // bookBtn.
        await { list.childCount == 1 && list.getChildAt(0).findViewById<View>(R.id.bookBtn) != null }
        assertTrue(shownTexts(orders).containsAll(listOf("You have no rides yet", "Book a ride")))
        list.getChildAt(0).findViewById<View>(R.id.bookBtn).performClick()
        // The empty row's button finishes MyOrder instead of starting another screen.
        assertTrue(orders.isFinishing)
    }

    @Test
    fun aRowOpensItsDetailsWhichTrackAndShowTheMap() {
        val id = bookTrip()
        // Seed driver "26" takes the PENDING booking, which the backend then moves to ACCEPTED;
        // that gives the "Accepted" status and the driver name checked below.
        backend.assignDriver(id, "26")
        // A snapshot taken after the assignment, from which the expected date and prices are
        // built.
        val booking = backend.booking(id)!!
        val orders = Robolectric.buildActivity(MyOrder::class.java).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.orderListRecy)
        await { list.childCount == 1 && list.getChildAt(0).findViewById<View>(R.id.container) != null }
        list.getChildAt(0).findViewById<View>(R.id.container).performClick()
        // The details screen is built from the intent that the row click started, so it sees
        // exactly the extras MyOrder put there.
        val details = Robolectric.buildActivity(order_info::class.java, shadowOf(orders).nextStartedActivity).setup().get()

        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        assertEquals(id, text(R.id.orderid))
        val d = booking["book_date"] as String // yyyy-MM-dd HH:mm:ss
        // The screen shows a 12-hour clock: hour 14 gives (14 + 11) % 12 + 1 = 2 and "PM", hour 0
        // gives 12 "AM", and hour 12 gives 12 "PM"; the date keeps its order, with slashes in
        // place of dashes.
        val hour = d.substring(11, 13).toInt()
        assertEquals(d.substring(0, 10).replace('-', '/') + ", %02d:%s %s".format((hour + 11) % 12 + 1, d.substring(14, 16), if (hour < 12) "AM" else "PM"),
            text(R.id.date_booking_lbl))
        assertEquals("7th Circle, Amman", text(R.id.pickup_txt))
        assertEquals("Abdali, Amman", text(R.id.dropoff_txt))
        assertEquals("Cash", text(R.id.pay_type_lbl))
        assertEquals("Accepted", text(R.id.status_lbl))
        // NumberFormat in English groups thousands and drops trailing zeros, so "12.50" is
        // expected as "JD 12.5" and "1234.00" as "JD 1,234".
        fun jd(key: String) = "JD " + NumberFormat.getInstance(Locale.ENGLISH).format((booking[key] as String).toDouble())
        assertEquals(jd("payout"), text(R.id.price_lbl))
        assertEquals(jd("fare_price"), text(R.id.fare_txt))
        assertEquals(jd("tax_price"), text(R.id.tax_txt))
        assertEquals("Omar Haddad", text(R.id.driver_name_txt))
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.reciptContainer).visibility)

        val track = details.findViewById<View>(R.id.trackOrderBtn)
        assertEquals(View.VISIBLE, track.visibility)
        track.performClick()
        val tracking = shadowOf(details).nextStartedActivity
        assertEquals(TimeLineTracking::class.java.name, tracking.component!!.className)
        // Tracking must be opened for this booking, passed as the "order_id" string extra.
        assertEquals(id, tracking.getStringExtra("order_id"))

        val map = details.findViewById<ImageView>(R.id.map)
        await { map.bitmapWidth() == 600 }
        map.performClick()
        // The viewer is built from the intent the map click started.
        val viewer = Robolectric.buildActivity(imageView::class.java, shadowOf(details).nextStartedActivity).setup().get()
        // The viewer asks for the map again at the display's size, so its bitmap is not the
        // 600-wide one from the details screen.
        val metrics = details.resources.displayMetrics
        // the same map, asked at the screen's size
        await { (viewer.findViewById<ZoomageView>(R.id.myZoomageView).drawable as? BitmapDrawable)?.bitmap?.width == metrics.widthPixels }
        assertEquals(metrics.heightPixels, (viewer.findViewById<ZoomageView>(R.id.myZoomageView).drawable as BitmapDrawable).bitmap.height)
        // The loader is hidden once the image has loaded.
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.loader).visibility)
    }

    @Test
    fun trackIsOfferedOnlyWhileTheTripRuns() {
        // The order of the map sets the list position of each status; ACCEPTED through DROPEDOFF
        // are the statuses that should offer tracking.
        val offered = linkedMapOf("PENDING" to false, "ACCEPTED" to true, "ARRIVED" to true, "PICKEDUP" to true,
            "DROPEDOFF" to true, "COMPLETED" to false, "CANCELED" to false)
        // Booking in reversed order makes PENDING the newest booking, so it is listed first, and
        // list position i matches the i-th key.
        for (status in offered.keys.reversed()) backend.setBookingStatus(bookTrip(), status)
        val orders = Robolectric.buildActivity(MyOrder::class.java).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.orderListRecy)
        // All 7 bookings fit in one page, so the item count equals the number of statuses and no
        // loading row is expected.
        await { list.adapter!!.itemCount == offered.size && list.childCount > 0 }
        for ((i, status) in offered.keys.withIndex()) {
            // Rows off screen have no view holder, so the test scrolls to each one and waits for
            // it to be bound before clicking.
            list.scrollToPosition(i)
            await { list.findViewHolderForAdapterPosition(i) != null }
            list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.container).performClick()
            val details = Robolectric.buildActivity(order_info::class.java, shadowOf(orders).nextStartedActivity).setup().get()
            // The status is passed as the assertion message, so a failure names the status that
            // was wrong.
            assertEquals(status, offered[status], details.findViewById<View>(R.id.trackOrderBtn).visibility == View.VISIBLE)
        }
    }
}
