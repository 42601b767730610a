/*
 * Shows the details of one booked order on a screen, taking the order object and a map image url
 * from the starting Intent's extras. onCreate fills every view in one pass: the map image, booking
 * id and date, addresses, payment type, price breakdown, driver photo and name. Then it toggles
 * the problem text, receipt and tracking button by the order's status code. Tapping the map opens
 * a full-screen image, and the tracking button opens the timeline screen for this booking. Money
 * values go through format_JOD, which formats numbers in the locale of the stored language
 * setting.
 */
package com.telteza.transporter.ui.myOrder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.remote.model.MyOrderResponse
import com.telteza.transporter.helper.extentions.translate
import com.telteza.transporter.ui.base.BaseActivity
import com.telteza.transporter.ui.timeLineTracking.TimeLineTracking
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.text.NumberFormat
import java.util.Locale

import org.joda.time.format.DateTimeFormat

import timber.log.Timber

class order_info : BaseActivity() {
    public override fun listeners() {
    }

    public override fun setUp() {
    }


    var order: MyOrderResponse.Data? = null
    var url: String? = null
    /**
     * Built from the stored language when the activity object is constructed, so both date
     * formatters below use it.
     */
    var locale: Locale = Locale(prefsDao.language)
    var dtf =
        DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(
            locale
        )
    /**
     * Prints a 12-hour clock with an AM/PM marker, so a parsed hour of 13:05 is shown as 01:05 PM.
     */
    var dtfOut =
        DateTimeFormat.forPattern("yyyy/MM/dd, hh:mm aa").withLocale(locale)
    /**
     * Makes the toolbar's up arrow behave like the back key; returning true marks the event as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_info)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        setTitle("Order details")

        val b = intent.extras
        if (b != null) {

            // The as? cast yields null when the extra is missing or holds another type, instead of
            // throwing here.
            order = b.getSerializable("order_info") as? MyOrderResponse.Data
            url = b.getString("url")
            // If the image fails to load, the local map drawable is shown instead.
            Picasso.get().load(url).error(R.drawable.map)
                .into(findViewById<View>(R.id.map) as ImageView)

            findViewById<View>(R.id.map).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Example: on a 1080 by 1920 screen, a url containing 600x250 is sent on with
                    // 1080x1920 in its place; a url without that text is passed on unchanged.
                    var displayMetrics = DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics)
                    val height = displayMetrics.heightPixels
                    val width = displayMetrics.widthPixels
                    // Request the map image at the full screen size
                    var url_temp = url!!.replace("600x250", width.toString() + "x" + height.toString())
                    // The new Intent is stored as this activity's own intent, and the next lines
                    // add the extra and flag to it before starting it.
                    setIntent( Intent(this@order_info,imageView::class.java))
                    intent.putExtra("url", url_temp)
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)

                }
            })

            (findViewById<View>(R.id.orderid) as TextView).text = order!!.bookingId
            try {

                // Any parse failure, including a null or differently shaped bookDate, falls into
                // the catch and shows the dashed placeholder.
                var date1 = dtf.parseDateTime(order!!.bookDate)
                (findViewById<View>(R.id.date_booking_lbl) as TextView).text =
                    dtfOut.print(date1)
            } catch (e: Exception) {
                (findViewById<View>(R.id.date_booking_lbl) as TextView).text =
                    "--/--/----, --:--"
            }


            try {
                // The formatted result is discarded. If payout is null or not numeric, this throws
                // first and skips every field assignment in the block, leaving those views with
                // their layout defaults.
                NumberFormat.getNumberInstance(Locale.US).format(
                    order!!.payout!!.toDouble()
                )

                (findViewById<View>(R.id.pickup_txt) as TextView).text =
                    order!!.sourceAddress
                (findViewById<View>(R.id.dropoff_txt) as TextView).text =
                    order!!.destination
                (findViewById<View>(R.id.pay_type_lbl) as TextView).text = if(  order!!.paymentMethodId=="2")translate(
                    R.string.cashpay
                )  else  translate(
                    R.string.credit_card
                )

                (findViewById<View>(R.id.status_lbl) as TextView).text = order!!.txtStatus
                (findViewById<View>(R.id.price_lbl) as TextView).text =
                    format_JOD(order!!.payout!!)



                (findViewById<View>(R.id.fare_txt) as TextView).text =
                    format_JOD(order!!.farePrice!!)
                (findViewById<View>(R.id.duration_txt) as TextView).text =
                    format_JOD(
                        order!!.timePrice!!
                    )
                (findViewById<View>(R.id.subtotal_txt) as TextView).text =
                    format_JOD(
                        order!!.tripPriceEndWithoutTax!!.toString()
                    )
                (findViewById<View>(R.id.tax_txt) as TextView).text =
                    format_JOD(order!!.taxPrice!!.toString())

                (findViewById<View>(R.id.discount_txt) as TextView).text =
                    format_JOD(order!!.discount!!.toString())
                (findViewById<View>(R.id.total_txt) as TextView).text =
                    format_JOD(order!!.payout!!.toString())
                (findViewById<View>(R.id.wait_txt) as TextView).text =
                    format_JOD("0")
            } catch (e: Exception) {

                // Only logs; fields set before the failing line keep their values.
                Timber.e(e)
            }
            // driverImage.toString() on a null value gives the text "null", so the path is still
            // built and the driver2 drawable covers a failed load.
            Picasso.get().load(mServerManager.generateImagePath(order!!.driverImage.toString()))
                .placeholder(R.drawable.driver2).error(R.drawable.driver2)
                .into((findViewById<View>(R.id.driver_profile) as CircleImageView))
            (findViewById<View>(R.id.driver_name_txt) as TextView).text = order!!.driverName


            // A null or unlisted status takes the else branch, which shows the receipt and hides
            // the problem text.
            when (order!!.status) {
                "0", "1", "4", "5", "6" -> {

                    (findViewById<View>(R.id.problemContainer) as TextView).visibility =
                        View.VISIBLE
                    (findViewById<View>(R.id.reciptContainer) as LinearLayout).visibility =
                        View.GONE
                }
                else -> {
                    (findViewById<View>(R.id.problemContainer) as TextView).visibility =
                        View.GONE
                    (findViewById<View>(R.id.reciptContainer) as LinearLayout).visibility =
                        View.VISIBLE
                }
            }

            // Statuses 4 and 5 appear in both checks, so those orders show the problem text and
            // the tracking button together.
            when (order!!.status) {
                "2", "3", "4", "5" -> {

                    (findViewById<View>(R.id.trackOrderBtn) as AppCompatButton).visibility =
                        View.VISIBLE

                }
                else -> {
                    (findViewById<View>(R.id.trackOrderBtn) as AppCompatButton).visibility =
                        View.GONE


                }
            }


            findViewById<View>(R.id.trackOrderBtn).setOnClickListener {

                // The booking id is the only extra passed to the tracking screen.
                val intent = Intent(applicationContext, TimeLineTracking::class.java)
                intent.putExtra("order_id", order!!.bookingId)
                startActivity(intent)

            }
        }

    }

    /**
     * Prefixes the currency string and a space to the number. Example: with language "en",
     * "1234.5" gives "1,234.5" after the prefix. A non-numeric string throws
     * NumberFormatException, which the try block in onCreate catches.
     */
    fun format_JOD(price: String): String {
        return this.resources.getString(R.string.JD) + " " + NumberFormat.getInstance(
            Locale(
                prefsDao.language
            )
        )
            .format(price.toDouble())
    }
}
