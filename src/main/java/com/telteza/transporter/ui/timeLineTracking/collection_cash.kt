/*
 * Shows the cash amount due for one booking and then sends the user on to RatingActivity. onCreate
 * reads order_id from the intent extras, builds a RequestPresnter with this activity as its
 * delegate and calls amountDue. amountDue shows placeholders and a waiting dialog and sends the
 * request. The presenter answers through didGetAmountDueSuccess or didGetAmountDueFail, which fill
 * the views, dismiss the dialog and reveal the confirm button. dialogWaiting is shared state:
 * amountDue must create it before any callback dismisses it with !!.
 */
package com.telteza.transporter.ui.timeLineTracking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.remote.model.AmountDueResponse
import com.telteza.transporter.data.local.data.remote.model.CashCollectionConfirmResponse
import com.telteza.transporter.helper.extentions.translate
import com.telteza.transporter.ui.base.BaseActivity
import com.telteza.transporter.ui.map.RequestPresnter
import com.telteza.transporter.ui.map.requestListener
import com.dallatro.uber.driver.app.Helper.NotificatinLisiner
import dmax.dialog.SpotsDialog
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.text.NumberFormat

class collection_cash : BaseActivity(), requestListener {
    /**
     * Created only when the intent carries extras, and every later use dereferences it with !!.
     */
    var orderPresenter: RequestPresnter? = null
    /**
     * Sent to the presenter as booking_id and passed on to RatingActivity under the "order_id"
     * key.
     */
    var order_id = ""
    var order_date = ""
    override fun setUp() {
    }

    override fun listeners() {
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection_cash)

        // Stays hidden until the amount-due request returns, so the user cannot continue before a
        // result or failure arrives.
        findViewById<AppCompatButton>(R.id.cashConfirmBtn).visibility = View.INVISIBLE
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            // Throws if extras exist but lack a non-null "order_id" string.
            order_id = bundle.getString("order_id")!!
            orderPresenter = RequestPresnter(mContext!!,common,mServerManager,prefsDao)
            // Set before amountDue so the presenter's callbacks reach this activity.
            orderPresenter!!.delegate = this
            amountDue()



            // Opens RatingActivity directly with the same order_id and finishes this screen,
            // without sending any cash request of its own.
            findViewById<AppCompatButton>(R.id.cashConfirmBtn).setOnClickListener {
                val intent = Intent(baseContext, RatingActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("order_id", order_id)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtras(bundle)
                startActivity(intent)
                finish()



            }

            findViewById<ImageButton>(R.id.close).setOnClickListener {
                finish()
            }



        }
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {

    }

    /**
     * Resets the fields to placeholders and disables the button before the request, so stale
     * values cannot be confirmed while waiting.
     */
    private fun amountDue() {
        findViewById<TextView>(R.id.amount).text= "--- JD"
        findViewById<TextView>(R.id.orderidTXT).text= "--- "
        findViewById<TextView>(R.id.dateTxt).text= "--- "

        findViewById<AppCompatButton>(R.id.cashConfirmBtn).isEnabled=false
        dialogWaiting = SpotsDialog(
        this,
        resources.getString(R.string.please_wait))
        dialogWaiting!!.show()
        val body: MutableMap<String, Any?> = mutableMapOf()

        body["booking_id"] = order_id
        body["is_cusomter"] = true

        orderPresenter!!.amountDueCashTrip(body)

    }

    /**
     * Waits 1000 ms on the main-thread Handler after dismissing the dialog, then opens
     * RatingActivity the same way the confirm button does.
     */
    override fun didCollectCashSuccess(response: CashCollectionConfirmResponse) {
        dialogWaiting!!.dismiss()
        Handler().postDelayed({
            val intent = Intent(baseContext, RatingActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("order_id", order_id)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()

        }, 1000)

    }

    override fun didCollectCashFail(msg: String) {
        dialogWaiting!!.dismiss()
        // Only reveals the button; its enabled state is left as it was.
        findViewById<AppCompatButton>(R.id.cashConfirmBtn).visibility = View.VISIBLE

    }

    override fun didGetAmountDueSuccess(response: AmountDueResponse) {
        var amount = response.payout
        // Formats by the stored app language, e.g. a payout of 1234.5 under Locale("en") becomes
        // "1,234.5".
        val customLocalFormat = NumberFormat.getInstance(Locale(prefsDao.language))
        var localizedPrice = customLocalFormat.format(amount)

        findViewById<TextView>(R.id.amount).text= localizedPrice+" "+translate(R.string.JD)
        findViewById<TextView>(R.id.orderidTXT).text= response.bookingId



        // Shows the device's current time when the response arrives, not a date from the response,
        // in 24-hour zero-padded form.
        var dateTimeFormatterNumber = "yyyy-MM-dd HH:mm:ss"
        val dateTime = LocalDateTime.now()
        try {
            findViewById<TextView>(R.id.dateTxt).text= dateTime?.format(
                DateTimeFormatter.ofPattern(
                    dateTimeFormatterNumber
                )
            )
        } catch (e: Exception) {

        }

        // Enabled only after the amount and booking id are filled in.
        findViewById<AppCompatButton>(R.id.cashConfirmBtn).isEnabled=true
        dialogWaiting!!.dismiss()
        findViewById<AppCompatButton>(R.id.cashConfirmBtn).visibility = View.VISIBLE
    }

    override fun didGetAmountDueFail(msg: String) {
        dialogWaiting!!.dismiss()
        // The button becomes visible but stays disabled, because amountDue disabled it and only
        // the success path enables it again.
        findViewById<AppCompatButton>(R.id.cashConfirmBtn).visibility = View.VISIBLE

    }

    private fun sendRatingToUser(token: String) {
        Log.d("clicentToken", token)
        mCustomeNotfications.title = "rate"

        // The payload is built by string templating, so order_id goes in unquoted inside the
        // braces.
        mCustomeNotfications.payloadData = "{orderid:$order_id}"
        mCustomeNotfications.send(token, object : NotificatinLisiner {
            override fun success(success: String) {

                // Both branches are empty, so the send result is ignored.
                if (success.equals("1")) {
                } else {

                }
            }

            override fun fail(string: String) {
            }
        })
    }


}
