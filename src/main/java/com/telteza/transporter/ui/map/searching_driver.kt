/*
 * Runs the driver search for one order once the fragment's view exists. onCreate reads the rider's
 * locations from the arguments and makes this fragment the presenter's driver delegate;
 * onViewCreated tells the host the search has begun and calls startSearch. startSearch writes the
 * pending booking, starts listening on its node and for the local accept broadcast, and then asks
 * the presenter for the nearest driver. The presenter answers through the DriverDelegate methods:
 * a found driver is sent the request, and every failure goes through notFound. stopSearch is the
 * single teardown, run on accept, cancel, any failure and onDestroy.
 */
package com.telteza.transporter.ui.map

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.Booking
import com.telteza.transporter.data.local.data.BookingSerial
import com.telteza.transporter.data.local.data.RiderModel.RiderLocations
import com.telteza.transporter.helper.extentions.toStringJson
import com.telteza.transporter.ui.base.BaseFragment
import com.telteza.transporter.ui.splash.userConfig
import com.telteza.transporter.ui.timeLineTracking.OrderStatus
import com.firebase.geofire.GeoLocation
import com.github.ybq.android.spinkit.SpinKitView
import com.github.ybq.android.spinkit.style.Wave
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Searching for a driver once the server has accepted the booking request. The booking is written
 * to Booking/<order id> as PENDING, the nearest available driver is looked up through GeoFire and
 * sent the request, and the booking's order_status then carries the driver's answer. Every
 * outcome goes to the host through OnFragmentInteractionSearchDriverListener.
 */
class searching_driver : BaseFragment(), DriverDelegate {

    /**
     * Comes from setListener or, failing that, from the host in onAttach; onDetach clears it, so
     * the safe calls below drop any outcome that arrives after detach.
     */
    private var listener: OnFragmentInteractionSearchDriverListener? = null

    /**
     * Must be set before the view is created, because startSearch dereferences it with !!.
     */
    var riderLocations: RiderLocations? = null
    var is_Found_driver: Boolean = false
    /**
     * The booking as written by startSearch, kept so that didFindDriverSuccess can send the same
     * data to the chosen driver.
     */
    private var bookValue: Booking? = null
    /**
     * Null until startSearch runs, which is why stopSearch reaches it only through a safe call.
     */
    private var bookingRef: DatabaseReference? = null

    /**
     * The driver answers by setting order_status: ACCEPTED or CANCELED end the search, with the
     * booking node as JSON.
     */
    private val bookingListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // A snapshot without order_status is ignored. PENDING, and any status other than the
            // two below, falls through the when, so the search goes on waiting.
            val status = dataSnapshot.child("order_status").value ?: return
            // Enum toString gives the constant's name, which is the exact string stored in
            // order_status.
            when (status.toString()) {
                OrderStatus.ACCEPTED.toString() -> {
                    // The search is stopped before the host is told, so this listener is already
                    // removed and cannot report a second outcome.
                    stopSearch()
                    listener?.onFragmentInteractionDriverAccept(dataSnapshot.value.toStringJson())
                }
                OrderStatus.CANCELED.toString() -> {
                    stopSearch()
                    listener?.onFragmentInteractionDriverCancelOrder(dataSnapshot.value.toStringJson())
                }
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
        }
    }

    /** The driver's accept push, while the app is in front, comes as the local broadcast "DiverAccept". */
    private val acceptReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The broadcast carries nothing that is read here. The booking node is read once
            // instead, so the host gets the same JSON that bookingListener would hand it.
            stopSearch()
            // The receiver is registered only after startSearch has set bookingRef, so the !!
            // holds whenever this runs.
            bookingRef!!.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    listener?.onFragmentInteractionDriverAccept(dataSnapshot.value.toStringJson())
                }

                override fun onCancelled(databaseError: DatabaseError) {
                }
            })
        }
    }

    fun setListener(listener: OnFragmentInteractionSearchDriverListener) {
        this.listener = listener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A fragment restored by the system has no listener set; its host is the listener.
        if (listener == null && context is OnFragmentInteractionSearchDriverListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Whenever arguments are present, "Riderlocation" must hold a RiderLocations, because
            // the non-null cast throws otherwise.
            riderLocations = it.getSerializable("Riderlocation") as RiderLocations
            is_Found_driver = it.getBoolean("is_Found_driver")
        }
        // The delegate is set in onCreate, before startSearch, so the presenter's answers have a
        // target by the time the search starts.
        mPresenterDriver!!.delegateDriver = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_searching_driver, container, false)
    }

    override fun setUp() {
        requireView().findViewById<SpinKitView>(R.id.spin_kit).setIndeterminateDrawable(Wave())
    }

    override fun listeners() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host is told first, so it can show the waiting state before any result from the
        // search can reach it.
        listener?.startSearchDriver()
        listener?.onFragmentInteractionStartFoundDriver()
        startSearch()
    }

    private fun startSearch() {
        val rider = riderLocations!!
        val book = Booking()
        book.order_id = rider.orderID
        book.order_status = OrderStatus.PENDING.toString()
        // The user's identity comes from the global userConfig and the signed-in account; user_key
        // stays null if no account is signed in.
        book.user_id = userConfig.userid
        book.user_key = auth!!.currentUser?.uid
        book.user_name = userConfig.uname
        book.pickupaddress = rider.pickupLocationAddress
        book.dropoffaddress = rider.distinationAddress
        book.pickuplocation = rider.pickupLocation
        book.dropofflocation = rider.distinationLocation
        // The same pattern as the other timestamps of the order, which the timeline parses.
        book.timestamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale("en", "US")).format(Date())
        bookValue = book

        val serial = BookingSerial()
        serial.setData(book)
        bookingRef = booking!!.child(book.order_id!!)
        // The write happens before the listener is added, so the listener's first callback already
        // sees PENDING and ignores it.
        bookingRef!!.setValue(serial)
        bookingRef!!.addValueEventListener(bookingListener)
        // Registered after bookingRef is set, which acceptReceiver relies on.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(acceptReceiver, IntentFilter("DiverAccept"))

        // The search centres on the pickup point; its result returns through didFindDriverSuccess
        // or one of the fail methods below.
        mPresenterDriver!!.findNearestDriver(rider.pickupLocation!!, geoFireDriver!!)
    }

    /**
     * Stops the presenter, removes the booking listener and unregisters the receiver;
     * requireContext means it must run while the fragment still has a context.
     */
    private fun stopSearch() {
        mPresenterDriver?.stopSearchingDriver()
        bookingRef?.removeEventListener(bookingListener)
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(acceptReceiver)
    }

    private fun notFound() {
        stopSearch()
        listener?.onFragmentInteractionNotFoundDriver()
    }

    /**
     * Records the driver in the inherited driverID and isDriverFound, and tells the host a driver
     * was picked. The driver's answer arrives later, through order_status or the accept broadcast.
     */
    override fun didFindDriverSuccess(driverKey: String, Driverlocation: GeoLocation) {
        driverID = driverKey
        isDriverFound = true
        listener?.onFragmentInteractionFoundDriver()
        view?.findViewById<TextView>(R.id.searchTxt)?.setText(R.string.waitingdriver)
        // bookValue is set in startSearch before findNearestDriver is called, so it is non-null
        // here.
        mPresenterDriver!!.sendReuestToDriver(driverKey, db!!, bookValue!!, mCustomeNotfications, booking!!)
    }

    /**
     * No driver found, no route to the nearest driver, and a failed send all end the search the
     * same way, through notFound.
     */
    override fun didFindDriverFail() {
        notFound()
    }

    override fun didGetNearestDriverDirectionFail() {
        notFound()
    }

    override fun didSendDriverFail() {
        notFound()
    }

    override fun onDestroy() {
        // Teardown runs before super.onDestroy, while requireContext can still reach the context.
        stopSearch()
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Implemented by the map screen, which shows each outcome of the search.
     */
    interface OnFragmentInteractionSearchDriverListener {
        /**
         * startSearchDriver and onFragmentInteractionStartFoundDriver both fire at view creation,
         * and onFragmentInteractionFoundDriver fires when a driver is picked. The other three are
         * final outcomes; accept and cancel carry the booking node as JSON.
         */
        fun startSearchDriver()
        fun onFragmentInteractionStartFoundDriver()
        fun onFragmentInteractionFoundDriver()
        fun onFragmentInteractionNotFoundDriver()
        fun onFragmentInteractionDriverAccept(bookingValue: String)
        fun onFragmentInteractionDriverCancelOrder(bookingValue: String)
    }

    companion object {
        @JvmStatic
        fun newInstance(): searching_driver {
            return searching_driver()
        }
    }
}
