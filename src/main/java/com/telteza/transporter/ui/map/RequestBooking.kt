/*
 * Shows the trip summary before booking, fetches the price and sends the booking request. onCreate
 * builds a RequestPresnter that reports back through this fragment's requestListener overrides.
 * onViewCreated fills the texts, starts the first price request, and starts a DriversWorker at the
 * pickup point; the closest-driver query 5 s later enables or disables the action button. Promo
 * results arrive either through the promoCode fragment's callbacks or through a local broadcast
 * named promoCode, and every broadcast triggers a new price request. Booking needs a non-empty
 * final price, and a successful booking stores the booking id on riderLocations before notifying
 * the host activity.
 */
package com.telteza.transporter.ui.map

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.RiderModel.RiderLocations
import com.telteza.transporter.data.local.data.mapModel.Direction
import com.telteza.transporter.data.local.data.remote.model.CalculatePriceResponse
import com.telteza.transporter.data.local.data.remote.model.OrderRequestRespnse
import com.telteza.transporter.data.local.data.remote.model.PromoResonse
import com.telteza.transporter.helper.Alert
import com.telteza.transporter.helper.extentions.translate
import com.telteza.transporter.ui.base.BaseFragment
import com.telteza.transporter.ui.map.drivers.DriverTrackingListener
import com.telteza.transporter.ui.map.drivers.DriversWorker
import com.telteza.transporter.ui.map.promoCode.promoCode
import com.telteza.transporter.ui.splash.userConfig
import com.firebase.geofire.GeoLocation
import com.github.ybq.android.spinkit.SpinKitView
import com.github.ybq.android.spinkit.style.Wave
import com.google.android.gms.maps.model.LatLng

import timber.log.Timber

private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"


class requestBooking : BaseFragment(), DriverDelegate, promoCode.OnFragmentInteractionListenerPromoCode, requestListener,DriverTrackingListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; request and cancel are forwarded
     * only while it is attached.
     */
    private var listener: OnFragmentInteractionRequestListener? = null

    /**
     * Presenter for the price and booking calls.
     */
    var requestBooking: RequestPresnter? = null

    /**
     * Trip data from the "Riderlocation" argument. Almost every method dereferences it with !!, so
     * the fragment needs that argument.
     */
    var riderLocations:RiderLocations?= null
    /**
     * Last successful price response. The booking tap uses its final price and promo. A tap does
     * nothing while it is null, because the !! throws into the catch, or while its final price is
     * empty.
     */
    var priceResonse : CalculatePriceResponse? = null

    var driverWorker : DriversWorker? = null
    var foundDriver:Boolean = false
    /**
     * Whole kilometres and minutes computed in getPrice and reused by the booking request, so
     * getPrice must have run before a booking is sent.
     */
    var calculated_km : Int = 0
    var calculated_time : Int = 0
    var is_Found_driver : Boolean? = null

    override fun setUp() {

    }

    override fun listeners() {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionRequestListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Handles local broadcasts from the promo flow. Code 0 cancels, 1 rejects with "message", and
     * 3 applies "promo_id" and "discount". Every code, including unknown ones, then requests the
     * price again. Local broadcasts are delivered on the main thread, so the runOnUiThread in
     * onPromoCodeAcceptedCode runs immediately and the promo is on riderLocations before getPrice
     * reads it.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Get extra data included in the Intent
            val codeSend = intent.getStringExtra("code")

            if(codeSend=="0"){
                onPromoCodeCanceled()
            }

            if(codeSend=="1"){
                val message = intent.getStringExtra("message")
                onPromoCodeRejected(message!!)
            }

            if(codeSend=="3"){
                val promo_id = intent.getStringExtra("promo_id")
                val discount = intent.getStringExtra("discount")
                onPromoCodeAcceptedCode(promo_id!!,discount!!)

            }
            getPrice()
        }
    }

    override fun onStart() {
        super.onStart()
        // Receives the "promoCode" action from onStart onward.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(mMessageReceiver, IntentFilter("promoCode"));
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestBooking =
            RequestPresnter(
                mContext!!,
                common,
                mServerManager,
                prefsDao
            )
        // Results of calculatePrice and requestBooking arrive at this fragment's requestListener
        // overrides.
        requestBooking!!.delegate = this
        // "Riderlocation" is cast without a null check, so it must be in the arguments. getBoolean
        // returns false when "is_Found_driver" is absent.
        if (getArguments() != null) {
            riderLocations = getArguments()!!.getSerializable("Riderlocation") as RiderLocations
            is_Found_driver = getArguments()!!.getBoolean("is_Found_driver")

        }

        // Registers with the base class's driver presenter as its DriverDelegate.
        mPresenterDriver!!.delegateDriver = this

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_request_booking, container, false)
    }

    /**
     * Shows the spinner and hides the price, then posts calculatePrice with the pattern id, the
     * promo and whole km and minutes. requireView throws when there is no view, and the outer
     * catch only logs it, so no request is sent then.
     */
    private fun getPrice() {

        try{
            val safeView =requireView()
            val spinKit = safeView.findViewById<SpinKitView>(R.id.spin_kit)
            spinKit.setIndeterminateDrawable(Wave())
            safeView.findViewById<View>(R.id.spin_kit).visibility = View.VISIBLE
            safeView.findViewById<View>(R.id.priceContainer).visibility = View.GONE

            val params: MutableMap<String, Any> = LinkedHashMap()
            params["pattern_id"] = riderLocations!!.patternid.toString()
            // If riderLocations.promo or any of its fields fails, the catch sends promo_id "0",
            // discount "0" and an empty promocode instead.
            try{
                params["promo_id"] = riderLocations!!.promo!!.id.toString()
                params["discount"] = riderLocations!!.promo!!.off.toString()
                params["promocode"] = riderLocations!!.promo!!.code.toString()

            }catch (e: Exception) {
                params["promo_id"] = "0"
                params["discount"] = "0"
                params["promocode"] = ""

            }
            // After toInt, integer division truncates: 12750 / 1000 = 12 and 1500 / 60 = 25, so
            // partial units are dropped.
            calculated_km = riderLocations!!.calculatedKMValue!!.toInt() / 1000
            calculated_time = riderLocations!!.calculatedTimeValue!!.toInt() / 60

            params["calculated_km"] = calculated_km
            params["calculated_time"] = calculated_time

            requestBooking!!.calculatePrice(params)
        }
        catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if(riderLocations!!.pickupLocationAddress==riderLocations!!.distinationAddress){
            requireView().findViewById<View>(R.id.infoPrice).visibility = View.GONE

        }

        val issue = requireView().findViewById<TextView>(R.id.issue)
        // The issue text is a format pattern filled with the phone number from userConfig.
        issue.text = String.format(translate(R.string.issue), userConfig.phone.toString())

        requireView().findViewById<AppCompatButton>(R.id.cancel).setOnClickListener {
            onCancelPressed()
        }
        requireView().findViewById<LinearLayout>(R.id.drone).setOnClickListener {
            Alert.getInstance()
                .showMessageError(activity!!, "delivery by drone not availbe now !!")

        }

        // The button is disabled and dimmed before sending so repeated taps post no second
        // booking, and didRequestFail re-enables it. The request reuses calculated_km and
        // calculated_time from getPrice and sends the fixed driver_id and payment_method_id values
        // shown.
        requireView().findViewById<AppCompatButton>(R.id.action_button).setOnClickListener {

            try{
                // A null or empty final price stops the booking; this also covers the time before
                // any price has arrived.
                if(priceResonse!!.tripPriceFinal=="" || priceResonse!!.tripPriceFinal==null)return@setOnClickListener

                requireView().findViewById<AppCompatButton>(R.id.action_button).isEnabled=false
                requireView().findViewById<AppCompatButton>(R.id.action_button).setAlpha(.1f)
                val params: MutableMap<String, Any> = LinkedHashMap()
                params["driver_id"] = "-1"
                params["source_address"] = riderLocations!!.pickupLocationAddress
                params["destination_address"] = riderLocations!!.distinationAddress
                params["source_lat"] = riderLocations!!.pickupLocation!!.latitude
                params["source_lng"] = riderLocations!!.pickupLocation!!.longitude
                params["destination_lat"] = riderLocations!!.distinationLocation!!.latitude
                params["destination_lng"] = riderLocations!!.distinationLocation!!.longitude
                params["calculated_km"] = calculated_km
                params["calculated_time"] = calculated_time
                params["pattern_id"] = riderLocations!!.patternid.toString()
                params["payment_method_id"] = 2
                params["start_time"] = ""
                params["end_time"] = ""

                // Here the promo is taken from the server's price response rather than from
                // riderLocations, so the booking carries the promo the price was computed with. If
                // that promo is missing, the fallback is 0, 0 and empty.
                try{
                    params["promo_id"] = priceResonse!!.promo.data.id
                    params["discount"] = priceResonse!!.promo.data.off
                    params["promocode"] = priceResonse!!.promo.data.code

                }catch (e: Exception) {
                    params["promo_id"] = "0"
                    params["discount"] = "0"
                    params["promocode"] = ""

                }
                params["trip_path"] = ""
                params["calculated_price"] =  priceResonse!!.tripPriceFinal

                requestBooking!!.requestBooking(params)

            }catch (e: Exception) {
                Timber.e(e)
            }
        }

        // Shows the promo container and places promoCode in R.id.placeholder on the activity's
        // back stack. Its outcome reaches this fragment through the promo callbacks or the
        // promoCode broadcast.
        requireView().findViewById<LinearLayout>(R.id.promo).setOnClickListener {

            requireView().findViewById<LinearLayout>(R.id.promoCodeContainer).visibility = View.VISIBLE
            val promoCode = promoCode()
            val transaction =
                    activity!!.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.placeholder, promoCode, "findThisFragment").addToBackStack(null)


            transaction.commit()
        }

        // setupViewData also starts the first price request.
        setupViewData()

        listener?.onFragmentInteractionRequestloadingDone()

        // Loads drivers around the pickup using the base class's geoFireDriver and drivers, which
        // must be non-null. getClosestDriver runs once, 5 s later.
        driverWorker = DriversWorker(common,geoFireDriver,drivers!!)
        driverWorker!!.delegate = this

        driverWorker!!.startLoadDriversAt(riderLocations!!.pickupLocation!!)

        val handler = Handler()
        handler.postDelayed({
            driverWorker!!.getClosestDriver()
        }, 5000)


    }

    /**
     * Fills distance, time and both addresses from riderLocations, shows "--" until a price
     * arrives, then calls getPrice.
     */
    fun setupViewData(){
        val distanceTxt = requireView().findViewById<TextView>(R.id.distanceTxt)
        distanceTxt.text = riderLocations!!.calculatedKM
        val timeTxt = requireView().findViewById<TextView>(R.id.timeTxt)
        timeTxt.text = riderLocations!!.calculatedTime

        val priceTxt = requireView().findViewById<TextView>(R.id.priceTxt)
        priceTxt.text = "--"

        val pickupTxt = requireView().findViewById<TextView>(R.id.pickupTxt)
        pickupTxt.text = riderLocations!!.pickupLocationAddress

        val dropOffTxt = requireView().findViewById<TextView>(R.id.dropOffTxt)
        dropOffTxt.text = riderLocations!!.distinationAddress
        getPrice()
    }

    /**
     * Called after a successful booking; forwards only while a host is attached.
     */
    fun onRequestPressed() {
        if (listener != null) {
            listener!!.onFragmentInteractionRequestClick()
        }
    }

    fun onCancelPressed() {
        if (listener != null) {
            listener!!.onFragmentInteractionRequestCancelClick()
        }
    }

    interface OnFragmentInteractionRequestListener {
        fun onFragmentInteractionRequestClick()
        fun onFragmentInteractionRequestCancelClick()
        fun onFragmentInteractionRequestloadingDone()

    }

    companion object {

        @JvmStatic
        fun newInstance(): requestBooking {
            return requestBooking()
        }
    }

    //DriverListener
    override fun didFindClosestDriverSuccess(driverKey: String, latLng: LatLng) {
        try{
            // View changes go through runOnUiThread so driver callbacks from any thread can update
            // the button. A detached fragment makes activity!! throw into the catch, which logs
            // it.
            activity!!.runOnUiThread {
                foundDriver = true
                requireView().findViewById<AppCompatButton>(R.id.action_button).setAlpha(1f)
                requireView().findViewById<AppCompatButton>(R.id.action_button).isEnabled=true
            }
        }catch (e: Exception){
            Timber.d(e)
        }
    }

    /**
     * When no driver is found, the button reads nodriver and stays disabled at 0.6 alpha until a
     * later success re-enables it.
     */
    override fun didFindClosestDriverFail() {
        try{
            activity!!.runOnUiThread {
                requireView().findViewById<AppCompatButton>(R.id.action_button).setText(translate(R.string.nodriver))
                requireView().findViewById<AppCompatButton>(R.id.action_button).setAlpha(0.6f)
                requireView().findViewById<AppCompatButton>(R.id.action_button).isEnabled=false
            }
        }catch (e: Exception){
            Timber.d(e)
        }

    }

    override fun didFindDriverSuccess(driverKey: String, Driverlocation: GeoLocation) {
        super.didFindDriverSuccess(driverKey, Driverlocation)
    }

    override fun didFindDriverFail() {
        super.didFindDriverFail()
    }

    /**
     * A route to the nearest driver also enables the button and relabels it SendRequest.
     */
    override fun didGetNearestDriverDirectionSuccess(
        response: Direction,
        isDraw: Boolean) {
        try{
            activity!!.runOnUiThread {
                foundDriver = true
                requireView().findViewById<AppCompatButton>(R.id.action_button).setText(translate(R.string.SendRequest))
                requireView().findViewById<AppCompatButton>(R.id.action_button).setAlpha(1f)
                requireView().findViewById<AppCompatButton>(R.id.action_button).isEnabled=true
            }
        }catch (e: Exception){
            Timber.d(e)
        }

    }

    override fun didGetNearestDriverDirectionFail() {
        super.didGetNearestDriverDirectionFail()


    }

    override fun didSendDriverSuccess() {

    }

    override fun didSendDriverFail() {

    }

    /**
     * Called from the broadcast with string values. Builds a PromoResonse with only off and id
     * set, then hides the promo container.
     */
    fun onPromoCodeAcceptedCode(promo_id: String, discount: String) {

        try {
            activity!!.runOnUiThread {
                riderLocations!!.promo = PromoResonse(off = discount, id = promo_id)
                requireView().findViewById<LinearLayout>(R.id.promoCodeContainer).visibility = View.GONE
            }
        }catch (e: Exception){

        }
    }

    /**
     * Takes the promo object as delivered, including its code, so the next getPrice can send it.
     */
    override fun onPromoCodeAccepted(promoResonse: PromoResonse) {
        try {
            activity!!.runOnUiThread {
                riderLocations!!.promo = promoResonse
                requireView().findViewById<LinearLayout>(R.id.promoCodeContainer).visibility = View.GONE
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    override fun onPromoCodeCanceled() {
        requireView().findViewById<LinearLayout>(R.id.promoCodeContainer).visibility = View.GONE
    }

    override fun onPromoCodeRejected(msg: String) {
    }

    //Presnter
    override fun didRequestSuccess(requestOrderResponse: OrderRequestRespnse) {
        // Stores the booking id on riderLocations, then notifies the host through
        // onRequestPressed.
        try {
            riderLocations!!.orderID = requestOrderResponse.bookingId
            onRequestPressed()
        }
        catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Shows the server message and re-enables the button that the tap disabled.
     */
    override fun didRequestFail(msg: String) {
        try {
            activity!!.runOnUiThread {
                Alert.getInstance()
                        .showMessageError(activity!!, msg)
                requireView().findViewById<AppCompatButton>(R.id.action_button).isEnabled = true
                requireView().findViewById<AppCompatButton>(R.id.action_button).setAlpha(1f)
            }
        }
        catch (e: Exception) {
            Timber.e(e)
        }
    }

    /////////////////////// get price //////////////////////////
    override fun didGetPriceResponseSuccess(response: CalculatePriceResponse) {
        // Stores the response for the booking tap and shows tripPriceFinal with two decimals
        // followed by the JD string; for example, "3.5" becomes "3.50 " plus that text. When the
        // promo status is "success", the base price is shown struck through beside it. A
        // non-numeric price makes toFloat throw, and the rest is skipped, leaving the spinner up.
        try{
            activity!!.runOnUiThread {
                Timber.d("tripPrice" + " " + response.tripPriceFinal)
                priceResonse = response
                requireView().findViewById<TextView>(R.id.priceTxt).text = String.format("%.2f " + translate(R.string.JD),response.tripPriceFinal.toFloat())
                requireView().findViewById<SpinKitView>(R.id.spin_kit).visibility = View.GONE
                requireView().findViewById<View>(R.id.priceContainer).visibility = View.VISIBLE

                if(response.promo.status=="success"){
                    requireView().findViewById<TextView>(R.id.priceTxt2Off).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.priceTxt2Off).setPaintFlags(requireView().findViewById<TextView>(R.id.priceTxt2Off).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
                    requireView().findViewById<TextView>(R.id.priceTxt2Off).text =
                        String.format("%.2f " + translate(R.string.JD),
                            response.tripPriceBase.toFloat())
                }else{
                    requireView().findViewById<TextView>(R.id.priceTxt2Off).visibility = View.GONE
                }

            }
        }catch (e: Exception){

        }
    }

    override fun didGetPriceResponseFail(msg: String) {
        // Replaces the spinner with the price container. It still shows "--" unless an earlier
        // response filled it, and priceResonse keeps any earlier value.
        activity!!.runOnUiThread {
            requireView().findViewById<SpinKitView>(R.id.spin_kit).visibility = View.GONE
            requireView().findViewById<View>(R.id.priceContainer).visibility = View.VISIBLE
        }
    }

}
