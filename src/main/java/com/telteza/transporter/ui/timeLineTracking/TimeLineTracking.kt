/*
 * Follows one delivery order live for the customer, with tracking, chat and timeline views.
 * onCreate finds the order in one of three places: a JSON booking in the launch extras, the order
 * saved in prefsDao, or an order_id extra that triggers a single Firebase read. Each path ends in
 * initOrder, which builds the tracking and chat fragments and the six-row timeline, then starts a
 * Firebase listener on the order and asks RequestPresnter for driver info. Every status change
 * goes through handlingOderStatus, which reaches the tracking fragment only through orderListener.
 * orderListener is cleared in onStop, and onResume replays the status stored in missedStatus.
 */
package com.telteza.transporter.ui.timeLineTracking

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.Booking
import com.telteza.transporter.data.local.data.BookingParser
import com.telteza.transporter.data.local.data.RiderModel.Driver
import com.telteza.transporter.data.local.data.remote.model.AmountDueResponse
import com.telteza.transporter.data.local.data.remote.model.CalculatePriceResponse
import com.telteza.transporter.data.local.data.remote.model.CashCollectionConfirmResponse
import com.telteza.transporter.data.local.data.remote.model.OrderInfoResponse
import com.telteza.transporter.data.local.data.remote.model.OrderRequestRespnse
import com.telteza.transporter.data.local.data.remote.model.RatingResponse
import com.telteza.transporter.helper.Alert
import com.telteza.transporter.helper.MyBusEvent
import com.telteza.transporter.helper.Utilites
import com.telteza.transporter.helper.extentions.toStringJson
import com.telteza.transporter.ui.adapters.TimeLineAdapter
import com.telteza.transporter.ui.base.BaseActivity
import com.telteza.transporter.ui.map.RequestPresnter
import com.telteza.transporter.ui.map.requestListener
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.tapadoo.alerter.Alerter

import dmax.dialog.SpotsDialog

import java.io.Serializable
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_time_line_tracking.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * Acts as the delegate for the chat and tracking fragments, the timeline adapter's click delegate
 * and the presenter's requestListener. Of the presenter results, only cancel and order info are
 * handled here; the other callbacks just call the interface's own implementation through super.
 */
class TimeLineTracking : BaseActivity(), chatting.OnFragmentInteractionListener, TimeLineAdapter.OnItemClickedDelegate, tracking.OnFragmentInteractionListener, requestListener {

    override fun setUp() {}

    override fun listeners() {

    }

    var context: Context? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var adapter: TimeLineAdapter? = null
    /**
     * initOrder fills this with six empty strings so the adapter has six rows. The row content
     * comes from the adapter fields that handlingOderStatus sets, not from these strings.
     */
    var timeLineModelList: ArrayList<String> = ArrayList()
    /**
     * Stays "" until an onCreate branch or initOrder sets it. onDestroy uses it to find the node
     * whose listener it must remove.
     */
    var CurrentOrderID = ""
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }

    /**
     * Assigned at the end of onCreate. The click handlers and onBackPressed use it with !!, so
     * they rely on onCreate having finished.
     */
    private var sheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null
    var driver: Driver? = null
    var bookingValue: Booking? = null
    /**
     * When this or isChatShown is true, the sheet is hidden behind a full panel, and the back
     * button returns to the tracking view instead of leaving.
     */
    var isTimeLineShown = false
    var isChatShown = false
    /**
     * Points at fragmentTracking between initOrder or onResume and onStop, and is null while the
     * screen is stopped.
     */
    var orderListener: StatusOrderListener? = null
    var requestBooking: RequestPresnter? = null
    var dialogSpot: AlertDialog? = null
    /**
     * Set only in initOrder. onResume restores orderListener only when this is non-null, so
     * nothing is replayed before the order has loaded.
     */
    var fragmentTracking :tracking? = null
    /**
     * Set by the order_id branch of onCreate and read at the end of initOrder. onNewIntent reuses
     * it for both the chat and rate extras.
     */
    var openChat = false
    /**
     * Holds the value listener from updateOrderStatusObserver so that onDestroy can detach that
     * same listener.
     */
    var statusListener: ValueEventListener? = null
    /**
     * The latest status parsed while orderListener was null. Each new update overwrites it, so
     * only the last one is replayed.
     */
    var missedStatus: BookingParser? = null
    /**
     * Back works in two levels. With chat or timeline open, it restores the collapsed sheet and
     * the tracking view. Otherwise it shows a confirmation that lasts 30000 ms (30 s), and only
     * "Okay" leaves the screen.
     */
    override fun onBackPressed() {
        if (isChatShown || isTimeLineShown) {
            // The sheet is made non-hideable before collapsing, so it can't be swiped away while
            // the tracking view is showing.
            sheetBehavior!!.isHideable = false
            chatBox.visibility = View.GONE
            recyclerView.visibility = View.GONE
            sheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
            trackbox.visibility = View.VISIBLE
            isTimeLineShown = false
            isChatShown = false
            bar.visibility = View.VISIBLE
        } else
            Alerter.create(this)
                    .setDuration(30000)
                    .setTitle("Are you sure you want stop tracking order?")
                    .setText("(You can track order from order history) ")
                    .addButton("Okay", R.style.AlertButton, View.OnClickListener {  Alerter.hide()
                        // Inside the lambda this still calls the activity's default back handling,
                        // which finishes the screen.
                        super.onBackPressed()  })
                    .addButton("No", R.style.AlertButton, View.OnClickListener { Alerter.hide() })
                    .show()

    }

    /**
     * sticky = true delivers an event posted before registration as soon as onStart registers.
     * Only the "rating" target is handled: it opens collection_cash with event.data as the
     * order_id extra.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: MyBusEvent) {
        when (event.target) {
            "rating" -> {
                val intent = Intent(this, collection_cash::class.java)
                intent.putExtra("order_id", event.data)
                startActivity(intent)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registers here and unregisters in onStop, so this subscriber is registered once per
        // visible period.
        EventBus.getDefault().register(this)

    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(mMessageReceiver)

        // While stopped, status updates skip every fragment callback and alert, because each
        // status branch checks orderListener. onResume restores it and handles the last update
        // that came meanwhile.
        if (orderListener != null) {
            orderListener = null
        }
        EventBus.getDefault().unregister(this)

    }

    override fun onRestart() {
        super.onRestart()

    }

    override fun onResume() {
        super.onResume()
        // After the order_id branch of onCreate, the first onResume runs before the Firebase read
        // returns. fragmentTracking is still null then, so this check skips it.
        if (orderListener == null && fragmentTracking !=null) {
            orderListener = fragmentTracking
            // Replays the status missed while stopped, so the fragment and the alert catch up.
            // Clearing it stops the next resume from replaying it again.
            missedStatus?.let { handlingOderStatus(it) }
            missedStatus = null
        }
    }

    override fun onDestroy() {
        // The order's status listener would keep this screen and its views alive.
        statusListener?.let { booking!!.child(CurrentOrderID).removeEventListener(it) }
        super.onDestroy()
    }

    /**
     * The three branches are chosen by the extras. bookingValue without order_id uses the first
     * branch. No order_id and no extras use the saved order. Any non-null order_id uses the
     * Firebase read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_line_tracking)
        // The presenter must exist before initOrder, because both the cancel button and the
        // order-info request go through it. Setting the delegate routes its results back to this
        // activity.
        requestBooking = RequestPresnter(mContext!!, common, mServerManager, prefsDao)
        requestBooking!!.delegate = this

        // Mirrors the back arrow horizontally for right-to-left layouts.
        if (Utilites.getInstance().isRTL)
            back2.scaleX = -1f
        else back2.scaleX = 1f

        driver = Driver()


        val arguments = intent.extras
        var active_order = getIntent().getStringExtra("order_id")
        // Saving the order JSON and setting IS_there_Order lets a later launch without extras
        // reopen the same order through the second branch.
        if ((arguments != null)&&(active_order == null)) {
            var bookingValueString = arguments.getString("bookingValue")
            val bookingValueParser = common.parserJson.fromJson(bookingValueString, BookingParser::class.java)
            CurrentOrderID = bookingValueParser.order_id
            prefsDao.saved_order = bookingValueParser.toStringJson()
            prefsDao.IS_there_Order = true
            initOrder(bookingValueParser)

        } else if (CurrentOrderID == "" && active_order == null) {
            val currentOrderString = prefsDao.saved_order

            try {
                val bookingValueParser: BookingParser = common.parserJson.fromJson(prefsDao.saved_order, BookingParser::class.java)
                CurrentOrderID = bookingValueParser.order_id
                prefsDao.saved_order = bookingValueParser.toStringJson()
                prefsDao.IS_there_Order = true
                initOrder(bookingValueParser)
            } catch (e: Exception) {
                Timber.e(e)
            }

        } else {

           val  order_id  = getIntent().getStringExtra("order_id")
             openChat = getIntent().getBooleanExtra("open_chat",false)
            CurrentOrderID = order_id
            booking!!.child(order_id)
                    .orderByChild("timestamp")
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            Timber.d(dataSnapshot.value.toStringJson())

                            val bookingValueParser = common.parserJson.fromJson(dataSnapshot.value.toStringJson(), BookingParser::class.java)
                            Timber.d(bookingValueParser.toStringJson())

                            // A null parse result stops here, and the screen is not initialised.
                            if (bookingValueParser == null) return
                            initOrder(bookingValueParser)
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                        }
                    })
        }
        // The sheet is built after the branches run. initOrder's button handlers only use
        // sheetBehavior when clicked, by which time this has already run.
        bottom.setBackgroundColor(Color.TRANSPARENT)
        sheetBehavior = BottomSheetBehavior.from(bottom)
        sheetBehavior!!.setHideable(false)
        sheetBehavior!!.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

    }

    /**
     * Both open_chat and open_rate lead to the same chat-button click. openChat ends up holding
     * the open_rate value. The click does something only after initOrder has attached the button's
     * listener.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        openChat = intent!!.getBooleanExtra("open_chat",false)
        if (openChat) {
            chatBtn.performClick()
        }

        openChat = intent.getBooleanExtra("open_rate",false)
        if (openChat) {
            chatBtn.performClick()
        }
    }

    /**
     * Builds the whole screen for one order: cancel handling, the fragments, the timeline list,
     * the panel buttons, the live status listener and the order-info request. dialogSpot, adapter
     * and fragmentTracking are created here, and later callbacks use them with !!.
     */
    private fun initOrder(bookingValueParser: BookingParser) {
        bookingValue = bookingparsing(bookingValueParser)
        dialogSpot = SpotsDialog(this, resources.getString(R.string.waiting))



        // Shows the waiting dialog and then sends the cancel request. The result arrives in
        // didRequestCancelSuccess or didRequestCancelFail, and the failure path dismisses the
        // dialog.
        CancelBtn!!.setOnClickListener {
            dialogSpot!!.show()

            val params = mutableMapOf<String, Any?>()
            params["booking_id"] = bookingValueParser.order_id
            requestBooking!!.canceleOrderBooking(params)
        }


        // Both fragments get the same bundle. The cast requires Booking to be Serializable,
        // otherwise it throws here.
        val bundle = Bundle()
        bundle.putSerializable("bookingValue", bookingValue as Serializable)
        driver!!.driverName = bookingValueParser.driver_name
        driver!!.driverkey = bookingValueParser.driver_key
        // The rating starts as the fixed string "4.3". The adapter keeps this Driver object,
        // assigned below, because handlingOderStatus replaces only the activity's field.
        driver!!.driverRate = 4.3.toString()
        driver!!.driverTrip = resources.getString(R.string.trip) + " " + driver!!.driverTrip

        fragmentTracking = tracking.newInstance()
        // orderListener is set before the status listener starts, so the first status delivered
        // reaches the tracking fragment.
        orderListener = fragmentTracking!!
        fragmentTracking!!.arguments = bundle
        supportFragmentManager.beginTransaction().add(R.id.trackbox, fragmentTracking!!, "fragmentTracking")
                .commit()

        val chattingFragment = chatting.newInstance()
        chattingFragment.arguments = bundle
        supportFragmentManager.beginTransaction()
                .add(R.id.chatBox, chattingFragment, "fragmentChat")
                .commit()

        //time line dependency
        arriveTimeTxr.text = "---"
        distanceTxt.text = "---"

        // Example: indices 0..5 add six empty strings, giving the timeline six rows.
        timeLineModelList = ArrayList()
        context = this
        val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        for (i in 0..5) {
            timeLineModelList.add("")
        }
        recyclerView.layoutManager = manager
        adapter = TimeLineAdapter(context!!, timeLineModelList, prefsDao)
        adapter!!.onClick = this
        recyclerView.adapter = adapter
        adapter!!.driver = driver

        // The sheet must be made hideable before it can move to STATE_HIDDEN. Chat then takes the
        // screen and onBackPressed can undo it.
        chatBtn.setOnClickListener {
            sheetBehavior!!.isHideable = true
            isChatShown = true
            chatBox.visibility = View.VISIBLE
            chatBox.bringToFront()
            trackbox.visibility = View.GONE

            sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
            bar.visibility = View.VISIBLE
        }
        back2.setOnClickListener { onBackPressed() }
        recyclerView.visibility = View.GONE
        trackbox.visibility = View.VISIBLE
        chatBox.visibility = View.GONE
        // Same pattern as the chat button, but it shows the timeline RecyclerView instead of the
        // chat box.
        status.setOnClickListener {
            sheetBehavior!!.isHideable = true
            isTimeLineShown = true
            chatBox.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            trackbox.visibility = View.GONE

            sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
            bar.visibility = View.VISIBLE
        }
        CurrentOrderID = bookingValueParser.order_id
        // This listener fires for every change to the order until onDestroy removes it, and each
        // change calls handlingOderStatus.
        updateOrderStatusObserver(bookingValueParser.order_id)

        // request status and order info
        val params = mutableMapOf<String, Any?>()
        params["booking_id"] = bookingValue!!.order_id!!
        params["userType"] = "customer"
        // The response arrives in didGetInfoBookingSuccess, which fills in the driver and car
        // views.
        requestBooking!!.getOrderInfo(params)

        // This runs after the fragments are added and the chat listener is attached, so the click
        // opens chat as expected.
        if (openChat){
            chatBtn.performClick()
        }

    }

    /**
     * Firebase first delivers the node's current value and then every later change. Keeping the
     * returned listener is what lets onDestroy remove it.
     */
    fun updateOrderStatusObserver(orderid: String) {
        statusListener = booking!!.child(orderid)
                .orderByChild("timestamp")
                .addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        val bookingValueParser = common.parserJson.fromJson(dataSnapshot.value.toStringJson(), BookingParser::class.java)
                        if (bookingValueParser == null) return
                        // While stopped, the latest status is kept for onResume.
                        // handlingOderStatus still runs and updates the texts and adapter, but
                        // each status branch skips the fragment and the alert.
                        if (orderListener == null) missedStatus = bookingValueParser
                        handlingOderStatus(bookingValueParser)
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                    }
                })
    }


    /**
     * Rebuilds the driver and adapter fields from each update, then maps the status string to a
     * fragment callback, an adapter state and an alert. Example: "ARRIVED" calls onDriverArrived
     * and sets ARRIVED, and the cancel button stays visible. PICKEDUP, DROPEDOFF, CANCELED and
     * COMPLETED hide it. A status matching no branch only updates the fields.
     */
    internal fun handlingOderStatus(bookingValue: BookingParser) {
         driver = Driver()
        driver!!.driverName = bookingValue.driver_name
        driver!!.driverkey = bookingValue.driver_key
        driver!!.driverRate = "---"
        driver!!.driverTrip = "---"
        // Example: driverTrip becomes the trip label, then ":", then "---".
        driver!!.driverTrip = resources.getString(R.string.trip) + ":" + driver!!.driverTrip

        // Cancel is shown again on every update. The final statuses hide it only when
        // orderListener is set, so it stays visible while stopped until onResume replays the
        // status.
        CancelBtn.visibility = View.VISIBLE

        adapter!!.pickupaddress = bookingValue.pickupaddress
        adapter!!.dropoffaddress = bookingValue.dropoffaddress
        adapter!!.arrivetime = bookingValue.arrivetime
        adapter!!.pickuptime = bookingValue.pickuptime
        adapter!!.dropofftime = bookingValue.dropofftime
        adapter!!.completetime = bookingValue.completetime
        adapter!!.timestamp = bookingValue.timestamp

        pickupTxt.text = (bookingValue.pickupaddress)
        dropOffTxt.text = (bookingValue.dropoffaddress)
        // Each branch compares the stored string with the enum constant's toString(), so the
        // stored value must match that text exactly.
        when (bookingValue.order_status) {
            OrderStatus.PENDING.toString() ->
            {

                // wating request
            }
            OrderStatus.ACCEPTED.toString() ->
            {

                if (orderListener != null) {
                    orderListener!!.onOrderAcepted()
                    adapter!!.orderStatus = (OrderStatus.ACCEPTED)
                    Alert.getInstance().showMessageCorrect(this, "The Captain accepts your delivery order ")
                }
            }
            OrderStatus.PICKEDUP.toString() ->
            {

                if (orderListener != null) {
                    orderListener!!.onOrderPickedUp()
                    adapter!!.orderStatus = (OrderStatus.PICKEDUP)
                    Alert.getInstance().showMessageCorrect(this, "The Captain picked your package and start the trip")
                    CancelBtn.visibility = View.GONE

                }
            }
            OrderStatus.DROPEDOFF.toString() ->
            {
                if (orderListener != null) {
                    orderListener!!.onOrderDropOff()
                    adapter!!.orderStatus = (OrderStatus.DROPEDOFF)
                    Alert.getInstance().showMessageCorrect(this, "The Captain ends your delivery order ")
                    CancelBtn.visibility = View.GONE

                }
            }
            OrderStatus.ARRIVED.toString() ->
            {

                if (orderListener != null) {
                    orderListener!!.onDriverArrived()
                    adapter!!.orderStatus = (OrderStatus.ARRIVED)
                    Alert.getInstance().showMessageCorrect(this, "Captain arrived at pickup location")

                }
            }
            OrderStatus.CANCELED.toString() ->
            {
                if (orderListener != null) {
                    orderListener!!.onOrderCanceled()
                    adapter!!.orderStatus = (OrderStatus.CANCELED)
                    Alert.getInstance().showMessageError(this, "Your order canceled")
                    CancelBtn.visibility = View.GONE

                    chatBtn.visibility = View.GONE
                }
            }
            OrderStatus.COMPLETED.toString() ->
            {

                if (orderListener != null) {
                    orderListener!!.onOrderComplete()
                    adapter!!.orderStatus = (OrderStatus.COMPLETED)
                    Alert.getInstance().showMessageCorrect(this, "The captain completes\u00a0your delivery.")
                    CancelBtn.visibility = View.GONE
                }
            }
        }


        // Called once after every update, including when no branch matched, so the new addresses
        // and times always reach the rows.
        adapter!!.notifyDataSetChanged()


    }


    /**
     * Copies the parsed order into a Booking for the fragments. user_key becomes user_id, and
     * driverlocation starts as null.
     */
    private fun bookingparsing(bookingValueParser: BookingParser): Booking {
        val bookingValue = Booking()
        bookingValue.user_name = (bookingValueParser.user_name)
        bookingValue.user_id = (bookingValueParser.user_key)
        bookingValue.order_id = (bookingValueParser.order_id)
        bookingValue.driver_key = (bookingValueParser.driver_key)
        bookingValue.driver_name = (bookingValueParser.driver_name)
        bookingValue.order_status = (bookingValueParser.order_status)
        bookingValue.accepted = (bookingValueParser.accepted)
        bookingValue.pickuped = (bookingValueParser.pickuped)
        bookingValue.arrived = (bookingValueParser.arrived)
        bookingValue.canceled = (bookingValueParser.canceled)
        bookingValue.droppedoff = (bookingValueParser.droppedoff)
        bookingValue.timestamp = (bookingValueParser.timestamp)
        bookingValue.pickupaddress = (bookingValueParser.pickupaddress)
        bookingValue.dropoffaddress = (bookingValueParser.dropoffaddress)
        bookingValue.arrivetime = (bookingValueParser.arrivetime)
        bookingValue.pickuptime = (bookingValueParser.pickuptime)
        bookingValue.dropofftime = (bookingValueParser.dropofftime)
        bookingValue.completetime = (bookingValueParser.completetime)
        // Both pickup and drop-off locations must be present, or this throws here.
        val pickLocation = LatLng(bookingValueParser.pickuplocation.latitude, bookingValueParser.pickuplocation.longitude)
        bookingValue.pickuplocation = (pickLocation)
        val dropLocation = LatLng(bookingValueParser.dropofflocation.latitude, bookingValueParser.dropofflocation.longitude)
        bookingValue.dropofflocation = (dropLocation)
        bookingValue.driverlocation = (null)

        return bookingValue
    }

    override fun onFragmentInteraction(uri: Uri) {

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

    }

    override fun onFragmentInteractiontrack(uri: Uri) {

    }

    /**
     * A tap in the timeline opens chat over the tracking view. Unlike the chat button, it leaves
     * the sheet's state and hideability unchanged.
     */
    override fun onSelectChat(position: Int) {
        chatBox.visibility = View.VISIBLE
        trackbox.visibility = View.GONE
        chatBox.bringToFront()
        isChatShown = true
    }


    /**
     * Ends the searching state started by onSearchingDriverLocation. Example: a distance of "5 km"
     * is shown as "(5 km)". It needs dialogSpot, which initOrder creates.
     */
    override fun onUpdateTrackData(time: String, distance: String) {
        loader.clearAnimation()
        dialogSpot!!.hide()
        loader.isIndeterminate = false
        loader.visibility = View.INVISIBLE
        arriveTimeTxr.text = time
        distanceTxt.text = "(" + distance + ")"
    }

    /**
     * Shows the waiting dialog and the indeterminate loader until onUpdateTrackData hides both.
     */
    override fun onSearchingDriverLocation() {

        loader.isIndeterminate = true
        dialogSpot!!.show()

         loader.visibility = View.VISIBLE
           loader.animate()

    }


    private fun heightMapTo(constraintheight: Float) {
    }

    override fun didRequestSuccess(requestOrderResponse: OrderRequestRespnse) {
        super.didRequestSuccess(requestOrderResponse)
    }

    override fun didRequestFail(msg: String) {
        super.didRequestFail(msg)

    }

    override fun didGetPriceResponseSuccess(response: CalculatePriceResponse) {
        super.didGetPriceResponseSuccess(response)
    }

    override fun didGetPriceResponseFail(msg: String) {
        super.didGetPriceResponseFail(msg)
    }

    override fun didGetAmountDueSuccess(response: AmountDueResponse) {
        super.didGetAmountDueSuccess(response)
    }

    override fun didGetAmountDueFail(msg: String) {
        super.didGetAmountDueFail(msg)
    }

    override fun didCollectCashSuccess(response: CashCollectionConfirmResponse) {
        super.didCollectCashSuccess(response)
    }

    override fun didCollectCashFail(msg: String) {
        super.didCollectCashFail(msg)
    }

    /**
     * Clearing IS_there_Order and saved_order means a later launch without extras will not restore
     * the canceled order. runOnUiThread makes sure the views and finish are touched on the main
     * thread.
     */
    override fun didRequestCancelSuccess(requestOrderResponse: com.telteza.transporter.data.local.data.remote.model.AcceptBookingResponse) {
        runOnUiThread {
            prefsDao.IS_there_Order = false
            prefsDao.saved_order = null

            Alert.getInstance().showMessageError(this, "Your order canceled")
            finish()
        }

    }

    /**
     * Keeps the screen open and dismisses the waiting dialog so the user can try canceling again.
     */
    override fun didRequestCancelFail(msg: String) {

        runOnUiThread {
            Alert.getInstance().showMessageError(this, msg)
            dialogSpot!!.dismiss()
        }

    }

    override fun didRatingSuccess(response: RatingResponse) {
        super.didRatingSuccess(response)
    }

    override fun didRatingFail(msg: String) {
        super.didRatingFail(msg)
    }

    /**
     * Binding is posted to the main thread because it updates views and the adapter.
     */
    override fun didGetInfoBookingSuccess(response: OrderInfoResponse) {
        runOnUiThread {
            bindDataView(response)
        }
    }

    /**
     * Fills the driver header and the adapter from the order-info response. response.driver must
     * be present, or the !! throws here. A null rating is shown as "5.0".
     */
    private fun bindDataView(response: OrderInfoResponse) {
        val driverInfo = response.driver!!

        Timber.d("driver photo " + driverInfo.driverProfilePhoto.toString())
        Timber.d("driver photo " + mServerManager.generateImagePath(driverInfo.driverProfilePhoto.toString()))

        driverInfo.let {

            if (driverInfo.driverProfilePhoto != null) {
                // The driver photo skips Picasso's memory cache for both reading and storing. The
                // same URL goes to the adapter, which is then refreshed so its rows show the
                // photo.
                Picasso.get().load(
                        mServerManager.generateImagePath(
                                driverInfo.driverProfilePhoto!!.toString()
                        )
                )
                        .placeholder(R.drawable.driver2).error(R.drawable.driver2)
                        .fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(avatar_driver)
                adapter!!.driverPhoto = mServerManager.generateImagePath(
                        driverInfo.driverProfilePhoto!!.toString()
                )
                adapter!!.notifyDataSetChanged()
            }

            // The car image is loaded even when no driver photo is given, and it falls back to
            // carpng on error.
            Picasso.get().load(
                    mServerManager.generateImagePath(
                            driverInfo.carTypeImage.toString()
                    )
            )
                    .placeholder(R.drawable.carpng).error(R.drawable.carpng)
                    .into(car_avatar)

            driverNameTxt.text = driverInfo.driverName
            licence.text = driverInfo.licenceCar
            car_name.text = driverInfo.carType

            if (driverInfo.driverRating == null) rateTxt.text = "5.0"
            else rateTxt.text = driverInfo.driverRating.toString()


        }

    }

    override fun didGetInfoBookingFail(msg: String) {


    }


}
