/*
 * Shows a screen where the customer rates the driver of one booking and leaves written feedback.
 * On creation it reads the booking id from the launching intent and asks RequestPresnter for the
 * booking's details. When didGetInfoBookingSuccess answers, it fills in the driver's name, photo
 * and heading. Pressing the rate button sends the star value and feedback text through
 * ratingOrder, and the presenter answers through didRatingSuccess or didRatingFail. Both requests
 * share the one dialogWaiting field, which each callback dismisses.
 */
package com.telteza.transporter.ui.timeLineTracking

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.remote.model.OrderInfoResponse
import com.telteza.transporter.data.local.data.remote.model.RatingResponse
import com.telteza.transporter.helper.Alert
import com.telteza.transporter.helper.CircleTransform
import com.telteza.transporter.helper.extentions.translate
import com.telteza.transporter.ui.base.BaseActivity
import com.telteza.transporter.ui.map.RequestPresnter
import com.telteza.transporter.ui.map.requestListener
import com.telteza.transporter.ui.splash.userConfig
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import dmax.dialog.SpotsDialog

import java.util.LinkedHashMap

class RatingActivity : BaseActivity(), requestListener {


    var orderPresenter: RequestPresnter? = null
    var userToken: String = ""
    var orderid: String = "SPARK_1578783811-795581562"
    /**
     * Starts at five stars and is overwritten only by the rating bar listener, so a user who never
     * touches the bar sends 5.0.
     */
    var ratingVal : Float = 5f

    override fun setUp() {

    }

    override fun listeners() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating)
        // The delegate is set before any request because results come back through this activity's
        // requestListener overrides.
        orderPresenter = RequestPresnter(mContext!!, common, mServerManager, prefsDao)
        orderPresenter!!.delegate = this
        val extras = intent.extras
        if (extras != null) {
            // When extras exist, order_id must be among them or the !! throws; with no extras at
            // all, the initial value of orderid is what gets sent.
            orderid = extras.getString("order_id")!!
        }
        val map = LinkedHashMap<String, Any?>()
        map["booking_id"] = orderid
        map["customer_id"] = userConfig.userid
        map["driver_id"] = 26
        map["userType"] = "customer"


        // Shown before the info request and dismissed in either info callback.
        dialogWaiting = SpotsDialog(
            this,
            resources.getString(R.string.please_wait))
        dialogWaiting!!.show()
        orderPresenter!!.getOrderInfo(map)

        findViewById<AppCompatButton>(R.id.rateBtn).visibility = View.VISIBLE
        findViewById<AppCompatButton>(R.id.rateBtn).setOnClickListener {
            performRating()
        }
        // Fires on every change of the bar; only the latest value is kept for performRating.
        findViewById<RatingBar>(R.id.starRate).setOnRatingBarChangeListener { rateBar, value, b ->
            ratingVal = value
        }
        findViewById<ImageButton>(R.id.close).setOnClickListener {
            onBackPressed()
        }

    }

    private fun performRating() {
        // A new dialog replaces the reference left from loading the booking, so the rating
        // callbacks dismiss this one.
        dialogWaiting = SpotsDialog(
            this,
            resources.getString(R.string.please_wait))
        dialogWaiting!!.show()

        val map = LinkedHashMap<String, Any>()
        map["booking_id"] = orderid
        map["d_rate"] = ratingVal
        map["driver_set_feedback"] = findViewById<AppCompatEditText>(R.id.feedbackTxt).text.toString()

        orderPresenter!!.ratingOrder(map)
        // Hiding the button while the request runs prevents a second submission; didRatingFail
        // shows it again so the user can retry.
        findViewById<AppCompatButton>(R.id.rateBtn).visibility = View.GONE

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }


    override fun didRatingSuccess(response: RatingResponse) {
        dialogWaiting!!.dismiss()
        Alert.getInstance().showMessageCorrect(this, translate(R.string.thankyourating))
        // Waits one second so the thank-you message stays visible before the screen closes.
        Handler().postDelayed({
            onBackPressed()
        },1000)
    }

    override fun didRatingFail(msg: String) {
        dialogWaiting!!.dismiss()
        Alert.getInstance().showMessageError(this, translate(R.string.thankyouratingerror))
        findViewById<AppCompatButton>(R.id.rateBtn).visibility = View.VISIBLE

    }

    override fun didGetInfoBookingSuccess(response: OrderInfoResponse) {

        findViewById<TextView>(R.id.driverNameTxt).text = response.driver!!.driverName

        // The server manager turns the stored photo path into a full URL; Picasso crops it to a
        // circle and falls back to the driver2 drawable if loading fails.
        val urlImg = mServerManager.generateImagePath(
            response.driver!!.driverProfilePhoto.toString()
        )
        Picasso.get().load(
            urlImg
        ).transform(CircleTransform()).error(R.drawable.driver2).into(
            findViewById<CircleImageView>(
                R.id.avatar2
            )
        )

        // The pleaserate string is a format pattern filled with the driver's name as its single
        // argument.
        findViewById<TextView>(R.id.headerText).text = String.format(translate(R.string.pleaserate) , response.driver!!.driverName)
        dialogWaiting!!.dismiss()

    }

    override fun didGetInfoBookingFail(msg: String) {
        // Only the waiting dialog is closed on failure, so the name, photo and heading keep
        // whatever the layout shows by default.
        dialogWaiting!!.dismiss()

    }


}
