/*
 * Shows a live map of one booking's driver and route. After the map loads, a Firebase value
 * listener on the driver's node writes each new position into trackingData and calls
 * initMapMarkers. That method clears the map, adds the pickup or drop-off marker chosen by
 * trackingMode plus a car marker, and asks mapPresenter for a driving route.
 * didGetDirectionSuccess then animates that route, fits the camera to it and sends duration and
 * distance text to the host through OnFragmentInteractionListener. StatusOrderListener callbacks
 * switch trackingMode on the UI thread and redraw; completion and cancellation also clear the
 * saved order.
 */
package com.telteza.transporter.ui.timeLineTracking

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Address
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.Booking
import com.telteza.transporter.data.local.data.mapModel.Direction
import com.telteza.transporter.data.local.data.mapModel.DriverLocationTrackModel
import com.telteza.transporter.helper.Alert
import com.telteza.transporter.helper.Utilites
import com.telteza.transporter.helper.extentions.toStringJson
import com.telteza.transporter.ui.base.BaseFragment
import com.telteza.transporter.ui.map.DirectionDelegate
import com.telteza.transporter.ui.map.LocationSelectType
import com.telteza.transporter.ui.map.mapPresenter
import com.firebase.geofire.GeoFire
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.maps.android.SphericalUtil

import java.util.LinkedHashMap

import kotlin.jvm.JvmStatic

import timber.log.Timber

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


/**
 * A simple [Fragment] subclass.
 * Use the [tracking.newInstance] factory method to
 * create an instance of this fragment.
 */
class tracking : BaseFragment(), OnMapReadyCallback,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    GoogleMap.OnCameraIdleListener,
    LocationListener,
    DirectionDelegate,
    StatusOrderListener {

    /**
     * Guards the Float rotateMarker so a new rotation request is ignored while one is still
     * animating.
     */
    var isMarkerRotating: Boolean = false
    private var listener: OnFragmentInteractionListener? = null
    var mGoogleApiClient: GoogleApiClient ?= null
    var mLocationRequest: LocationRequest ?= null
    var oldLoc: Location ?= null
    var pickupMarker : Marker?= null
    var dropOffMarker : Marker?= null
    var driverMarker : Marker?= null
    var orderTxt : TextView ?= null
    /**
     * Vertical threshold in dp that fixMarkerPosition uses to decide whether a bubble hangs below
     * or above its point.
     */
    var padding = 200
    private lateinit var mMap: GoogleMap
    /**
     * Bounds of the last drawn route; getCurrentBoundTrip fits the camera back to them each time
     * the camera becomes idle.
     */
    var mLatLngBounds: LatLngBounds ?= null
    var trackingData : Booking?= null
    /**
     * Chooses what initMapMarkers and didGetDirectionSuccess draw; it is changed by the
     * StatusOrderListener callbacks and set back to drop-off in onViewCreated.
     */
    var trackingMode = TrackingMode.DROPOFF_TRACKING

    /**
     * Route texts shown in the bubbles and sent to the host; "--" means no route reply has arrived
     * since the last redraw.
     */
    var distance = "--"
    var arrivel = "--"

    var PLAY_SERVICSE_RES_RQUEST = 7001
    var MY_PERMISSSION_RQUEST_CODE = 7000
    /**
     * Milliseconds and metres for createLocationRequest: an update every 5 s, never faster than
     * every 3 s, and only after 10 m of movement.
     */
    var UPDATE_INTERVAL = 5000
    var FATEST_INTERVAL = 3000
    var DISPLACMENT = 10


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance across configuration changes, so trackingData and the
        // presenter survive rotation.
        retainInstance = true
        arguments?.let {
            // The host must pass a Booking under bookingValue; without arguments trackingData
            // stays null and the check on the next line throws.
            trackingData = it.getSerializable("bookingValue") as Booking
        }
        // A booking without a driver position only gets a message here; getDirectionRoad builds
        // its own presenter on every call anyway.
        if(trackingData!!.driverlocation == null){
            Alert.getInstance().showMessageCorrect(activity!!, "Driver not available")
        }else{
            mMapPresenter = mapPresenter(context!!, common, mServerManager, prefsDao)
            mMapPresenter!!.delegate = this
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tracking, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mapFragment = childFragmentManager
            .findFragmentById(R.id.google_map) as SupportMapFragment
        // The map loads asynchronously; until onMapReady sets mMap, initMapMarkers and
        // drawDirectionpathLine return without drawing.
        mapFragment.getMapAsync(this)
        if(trackingData!!.driverlocation == null){
            Alert.getInstance().showMessageCorrect(activity!!, "Driver not available")
        }else {
            // Connects the Google API client only after fine location is granted and Play services
            // are present.
            setupLocation()

            mContext = context!!
            setUp()
            listeners()

            trackingMode = TrackingMode.DROPOFF_TRACKING
        }
    }


    override fun setUp() {
    }

    override fun listeners() {
    }


    private var param1: String? = null
    private var param2: String? = null


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment tracking.
         */
        @JvmStatic
        fun newInstance(): tracking {
            // Returns a fragment with no arguments, yet onCreate needs a bundle holding
            // bookingValue, so the caller has to set one before the fragment is added.
            return tracking()
        }
    }


    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteractiontrack(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement OnFragmentInteractionListener; attaching to anything
        // else throws at once.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach; the ?. calls on listener then skip route updates instead of reaching
        // a detached activity.
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {

        fun onSearchingDriverLocation()

        /**
         * Receives the route duration text first and the distance text second, as sent from
         * didGetDirectionSuccess.
         */
        fun onUpdateTrackData(time: String, distance: String)
        fun onFragmentInteractiontrack(uri: Uri)
    }


    override fun didGetDirectionSuccess(response: Direction, isPickup: Boolean) {
        // The presenter may answer off the main thread, so drawing and the listener call are moved
        // onto the UI thread.
        activity!!.runOnUiThread(object : Runnable {
            override  fun run() {
                val route = response.routes
                distance = "--"
                arrivel = "--"

                // Only the two tracking modes draw a route, and both take the first leg of the
                // first route; for example, leg texts "4.2 km" and "12 mins" become distance and
                // arrivel. In COMPLETE or CANCELED both texts stay "--".
                when(trackingMode){
                    TrackingMode.PICKUP_TRACKING -> {
                        drawDirectionpathLine(route,true)
                        distance = route!![0]!!.legs!![0]!!.distance!!.text!!
                        arrivel = route[0]!!.legs!![0]!!.duration!!.text!!
                    }
                    TrackingMode.DROPOFF_TRACKING -> {
                        drawDirectionpathLine(route,false)
                        distance = route!![0]!!.legs!![0]!!.distance!!.text!!
                        arrivel = route[0]!!.legs!![0]!!.duration!!.text!!
                    }
                    else -> {
                    }
                }
                Timber.d("distanceme  "+route!![0]!!.legs!![0]!!.distance!!.text)
                // Bubbles are rebuilt after the route reply so they show the new duration rather
                // than the "--" set by initMapMarkers.
                setMarkerIcones()
                fixMarkerPosition()
                listener?.onUpdateTrackData(arrivel, distance)
            }
        } )
    }

    override fun didGetDirectionFail(msg: String) {
    }

    override fun didDirectionEmpty() {
    }

    override fun didGetGeocoderSearching(type: LocationSelectType) {
    }

    override fun didGetGeocoderFail(msg: String, type: LocationSelectType) {
    }

    override fun didGetGeocoderSuccess(
        address: Address, strAddress: String,
        loc: LatLng,type: LocationSelectType
    ) {
    }


    /**
     * Decodes each route's encoded overview polyline into points and fits the camera to them with
     * a margin of 40% of the screen width; on a 1080 px wide screen that is 432 px. With several
     * routes, the camera and mLatLngBounds end on the last one.
     */
    fun drawDirectionpathLine(route : List<Direction.Route?> ?, isPickup : Boolean)
    {
        // mMap is lateinit, so reading it before onMapReady would throw; the method returns
        // instead.
        if(!this::mMap.isInitialized){
            return
        }
        // Stops any route animation left from the previous reply before a new one starts.
        mMapAnimator.stopRouteAnim()

        var bounds : LatLngBounds?=null
        for(i in 0 until route!!.size){
            Log.d("step", "2")
            var directionPath = route.get(i)!!;
            val polyline = directionPath.overviewPolyline!!
            val encodedPloyLine =polyline.points!!
            val list = Utilites.getInstance().DecodePoly(encodedPloyLine)

            // bounds
            var bc = LatLngBounds.Builder()
            for (latLng:LatLng in list) {
                bc.include(latLng)
            }

            bounds = bc.build()

            val cu = CameraUpdateFactory.newLatLngBounds(bounds,
                (resources.displayMetrics.widthPixels * 0.40).toInt())
            try {
                // moveCamera jumps to the bounds before animateCamera runs; if either throws, the
                // catch skips the route animation and leaves mLatLngBounds as it was.
                mMap.moveCamera(cu)
                mMap.animateCamera(cu)
                // Routes of two points or fewer are only framed, not animated.
                if (list.size > 2) {
                    mMapAnimator.animateRoute(mMap,list, mContext!!)
                }
                mLatLngBounds = bounds
            }catch (e: Exception){}

        }
    }

    // Google API Client

    private fun setupLocation()
    {
        // Returns without building a client while permission is not yet granted;
        // checkLocationPermission starts the request in that case.
        if(checkLocationPermission())
        {
            if(checkPlayServices())
            {
                buildGooleApiClient()
            }
        }
    }

    private fun createLocationRequest()
    {
        mLocationRequest = LocationRequest()
        mLocationRequest!!.interval = UPDATE_INTERVAL.toLong()
        mLocationRequest!!.fastestInterval = FATEST_INTERVAL.toLong()
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest!!.smallestDisplacement = DISPLACMENT.toFloat()
    }

    private fun buildGooleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(context!!)
            .addConnectionCallbacks(this)
            .addConnectionCallbacks(this)
            .addApi(LocationServices.API)
            .build()
        // Connection is asynchronous; success arrives in onConnected and a suspension triggers an
        // immediate reconnect in onConnectionSuspended.
        mGoogleApiClient!!.connect()
    }

    /**
     * Returns true only on SUCCESS. A user-recoverable error also shows the Play services error
     * dialog under PLAY_SERVICSE_RES_RQUEST but still returns false, and mContext must be an
     * Activity for that cast.
     */
    private fun checkPlayServices(): Boolean {
        val resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(
                    resultCode,
                    mContext as Activity, PLAY_SERVICSE_RES_RQUEST
                ).show()
            else {
                return false
            }
            return false
        }
        return true
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onLocationChanged(p0: Location?) {

    }

    override fun onConnectionFailed(p0: ConnectionResult) {
    }

    override fun onConnected(p0: Bundle?) {
    }

    override fun onOrderDropOff() {
    }

    override fun onOrderAcepted() {
        try {
            // Each status callback switches mode and redraws on the UI thread; if the fragment has
            // no activity, the !! throws and the catch only logs it.
            activity!!.runOnUiThread(object : Runnable {
                override  fun run() {

                    // After acceptance the route runs from the driver to the pickup point.
                    trackingMode = TrackingMode.PICKUP_TRACKING
                    initMapMarkers()
                }
            } )
        }catch (e: Exception){

            Timber.e(e)
        }
    }

    override fun onOrderComplete() {

        try {
            activity!!.runOnUiThread(object : Runnable {
                override  fun run() {
                    trackingMode = TrackingMode.COMPLETE
                    prefsDao.IS_there_Order = false
                    prefsDao.saved_order = null
                    // In COMPLETE mode initMapMarkers only empties the map and drops both
                    // destination markers, so neither a route nor a car is drawn.
                    initMapMarkers()
                    stopDriverTrack()
                }
            } )
        }catch (e: Exception){

            Timber.e(e)
        }
    }

    override fun onOrderPickedUp() {
        try {
            activity!!.runOnUiThread(object : Runnable {
                override  fun run() {

                    trackingMode = TrackingMode.DROPOFF_TRACKING
                    initMapMarkers()
                }
            } )
        }catch (e: Exception){

            Timber.e(e)
        }
    }

    override fun onOrderCanceled() {
        try {
            activity!!.runOnUiThread(object : Runnable {
                override  fun run() {
                    prefsDao.IS_there_Order = false
                    prefsDao.saved_order = null
                    trackingMode = TrackingMode.CANCELED
                    initMapMarkers()
                    stopDriverTrack()

                }
            } )
        }catch (e: Exception){

            Timber.e(e)
        }
    }

    override fun onDriverArrived() {
        try {
            activity!!.runOnUiThread(object : Runnable {
                override  fun run() {

                    // Arrival switches to drop-off mode just as pickup does, so the route then
                    // leads to the drop-off point.
                    trackingMode = TrackingMode.DROPOFF_TRACKING
                    initMapMarkers()
                }
            } )
        }catch (e: Exception){

            Timber.e(e)
        }
    }

    override fun onConnectionSuspended(i: Int) {
        mGoogleApiClient!!.connect()
    }

    override fun onMapReady(googleMap: GoogleMap) {

        mMap = googleMap
        mMap.setOnCameraIdleListener(this)
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                context!!, rawArray[1]));

        // Driver tracking starts only here, so every location update finds mMap ready to draw on.
        trackDriverStart()
    }

    private fun trackDriverStart() {

        // Listens on the child keyed by the booking's driver_key; Firebase calls onDataChange once
        // with the current value and again on each change.
        drivers!!.child(trackingData!!.driver_key!!).addValueEventListener(DriverTrackListener)
    }

    fun stopDriverTrack() {
        drivers!!.removeEventListener(DriverTrackListener)
    }

    /**
     * Turns each driver snapshot into a new driver position in trackingData and a full redraw; any
     * parse or index error is caught and that update is dropped.
     */
    val DriverTrackListener : ValueEventListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {

            try {
                Timber.d("dataSnapshot "+ dataSnapshot.toString())
                Timber.d("dataSnapshot "+ dataSnapshot.priority)
                Timber.d("dataSnapshot "+dataSnapshot.value.toStringJson())
                // Snapshots whose value gives no JSON are ignored, as are values the parser cannot
                // map.
                if (dataSnapshot.value.toStringJson() == null) {
                    return
                }
                val loc = common.parserJson.fromJson(dataSnapshot.value.toStringJson(),
                    DriverLocationTrackModel::class.java)
                if (loc == null) {
                    return
                }
                Timber.d(loc.toString())

                // The l list holds latitude at index 0 and longitude at index 1, so [24.7, 46.6]
                // becomes LatLng(24.7, 46.6).
                val lat = loc.l!!.get(0)
                val lng = loc.l!!.get(1)
                val driverlocation = LatLng(lat, lng)
                // Stored in trackingData so the redraw and later fixMarkerPosition calls use the
                // new position.
                trackingData!!.driverlocation = driverlocation
                Timber.d(dataSnapshot.toString())

                // Every location update clears and redraws the whole map and requests a fresh
                // route, so route requests follow the rate of Firebase updates.
                initMapMarkers()
            } catch (e: Exception) {
            }

        }

        // Cancelled reads are ignored, and the map keeps its last drawn state.
        override fun onCancelled(databaseError: DatabaseError) {

        }
    }

    // init map marker
    private fun initMapMarkers() {

        // Reset here and filled again only when the route reply reaches didGetDirectionSuccess.
        distance = "--"
        arrivel = "--"
        try {
            Timber.d(trackingData.toStringJson())
            if (this::mMap.isInitialized) {
                // Clearing first removes the markers and shapes of the previous update before new
                // ones are added.
                mMap.clear()
                when(trackingMode){
                    TrackingMode.PICKUP_TRACKING -> {
                        try {
                            // These returns leave initMapMarkers entirely, so the car marker below
                            // is skipped as well.
                            if(trackingData == null){
                                return
                            }
                            if(trackingData?.driverlocation == null){
                                return
                            }
                            val CurrentDriverLoc = LatLng(trackingData!!.driverlocation!!.latitude, trackingData!!.driverlocation!!.longitude)
                            getDirectionRoad(CurrentDriverLoc, LatLng(trackingData!!.pickuplocation!!.latitude, trackingData!!.pickuplocation!!.longitude), false)
                            pickupMarker = mMap.addMarker(MarkerOptions().position(LatLng(trackingData!!.pickuplocation!!.latitude, trackingData!!.pickuplocation!!.longitude)))

                            // Only one destination marker exists at a time, so setMarkerIcones and
                            // fixMarkerPosition skip the other one.
                            dropOffMarker = null
                        } catch (e: Exception) {
                            Timber.e(e)
                        }

                    }
                    TrackingMode.DROPOFF_TRACKING -> {

                        try {
                            pickupMarker = null
                            if(trackingData == null){
                                return
                            }
                            val CurrentDriverLoc = LatLng(trackingData!!.driverlocation!!.latitude, trackingData!!.driverlocation!!.longitude)
                            // Both modes pass isPickup false, so getDirectionRoad does not reset
                            // the texts a second time.
                            getDirectionRoad(CurrentDriverLoc, LatLng(trackingData!!.dropofflocation!!.latitude, trackingData!!.dropofflocation!!.longitude), false)
                            dropOffMarker = mMap.addMarker(MarkerOptions().position(LatLng(trackingData!!.dropofflocation!!.latitude, trackingData!!.dropofflocation!!.longitude)))
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                    TrackingMode.COMPLETE -> {
                        pickupMarker = null
                        dropOffMarker = null
                        // COMPLETE and CANCELED return right after clearing, so no car marker is
                        // added.
                        mMap.clear()
                        return
                    }
                    TrackingMode.CANCELED -> {
                        pickupMarker = null
                        dropOffMarker = null
                        mMap.clear()
                        return

                    }
                    else -> {}
                }

                // The car marker goes on after the destination marker in both tracking modes,
                // drawn with the carmap drawable and lying flat on the map.
                driverMarker =  mMap.addMarker(MarkerOptions().position(LatLng(trackingData!!.driverlocation!!.latitude, trackingData!!.driverlocation!!.longitude)))
                driverMarker!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.carmap));
                driverMarker!!.isFlat = true

                setMarkerIcones()
                fixMarkerPosition()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

    }
    /**
     * Both bubbles show arrivel, the duration text. The drop-off bubble is built but then hidden.
     */
    fun setMarkerIcones(){
        // Each bubble is an inflated tracking_marker layout drawn to a bitmap by
        // loadBitmapFromView and used as the marker icon; a null marker is skipped.
        var inflator = LayoutInflater.from(context!!)

        var pickupView = inflator.inflate(R.layout.tracking_marker, null)
        var timeTxt = pickupView.findViewById<TextView>(R.id.timeTxt)
        var arrival = pickupView.findViewById<TextView>(R.id.arrival)
        timeTxt.text = arrivel
        arrival.text = resources.getText(R.string.pickup)

        var dropOffView = inflator.inflate(R.layout.tracking_marker, null)
        var arrival2 = dropOffView.findViewById<TextView>(R.id.arrival)
        var timeTxt2 = dropOffView.findViewById<TextView>(R.id.timeTxt)
        timeTxt2.text = arrivel
        arrival2.text = resources.getText(R.string.dropOff)


        if(dropOffMarker != null){
            dropOffMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(Utilites.getInstance().loadBitmapFromView(dropOffView)))
            dropOffMarker?.isFlat = true
            dropOffMarker?.isVisible = false
        }
        if(pickupMarker != null){
            pickupMarker?.setIcon(BitmapDescriptorFactory.fromBitmap(Utilites.getInstance().loadBitmapFromView(pickupView)))
            pickupMarker?.isFlat = true
        }
    }
    /**
     * Flips each bubble's anchor by where its point sits on screen so the bubble leans toward the
     * interior. A pickup point less than 200 dp from the left gets x anchor 0, otherwise 1; less
     * than padding dp from the top gets y anchor 0.2, otherwise 1.2. For example, a point 150 dp
     * across and 400 dp down anchors at (0, 1.2).
     */
    private fun fixMarkerPosition() {

        if(pickupMarker != null){
            var point = mMap.projection.toScreenLocation(trackingData!!.pickuplocation!!);
            pickupMarker!!.setAnchor(if (point.x < Utilites.getInstance().dpToPx(mContext!!, 200f)) 0.0f else 1f, if (point.y < Utilites.getInstance().dpToPx(mContext!!, padding.toFloat())) .2f else 1.2f);

        }
        if(dropOffMarker != null){
            // The same placement rule as pickup, written with >= and the branches swapped.
            var point2 = mMap.projection.toScreenLocation( trackingData!!.dropofflocation!!);

            dropOffMarker!!.setAnchor(if (point2.x >= Utilites.getInstance().dpToPx(mContext!!, 200f)) 1f else 0.0f, if (point2.y >= Utilites.getInstance().dpToPx(mContext!!, padding.toFloat())) 1.2f else .2f);
        }
    }

    /**
     * Runs after every camera stop: the camera is fitted back to the route, then the anchors are
     * recomputed for the new projection.
     */
    override fun onCameraIdle() {
        try {
            getCurrentBoundTrip();
            fixMarkerPosition();

        } catch (e: Exception) {

            Timber.e(e)
        }

    }

    override fun onResume() {
        super.onResume()
        ContextCompat.checkSelfPermission(
            this.context!!,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    /**
     * Removes the listener from the same driver_key child it was added to in trackDriverStart, so
     * trackingData must still hold the booking here.
     */
    override fun onDestroy() {
        if (DriverTrackListener != null) {
            drivers!!.child(trackingData!!.driver_key!!).removeEventListener(DriverTrackListener)
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        ContextCompat.checkSelfPermission(
            this.context!!,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }
    /**
     * Returns true only when fine location is already granted. Otherwise it asks for it, through
     * an explanation dialog first when Android says a rationale should be shown. It returns false
     * at once without waiting for the answer, and mContext must be an Activity for the casts.
     */
    fun checkLocationPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mContext as Activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                val alertBuilder = AlertDialog.Builder(mContext!!)
                alertBuilder.setTitle("Allow location")
                alertBuilder.setMessage("Please allow permisssion to access your location")
                alertBuilder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        ActivityCompat.requestPermissions(
                            mContext as Activity,
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            MY_PERMISSSION_RQUEST_CODE
                        )
                    }
                })
                alertBuilder.create().show()
            } else {
                ActivityCompat.requestPermissions(mContext as Activity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    MY_PERMISSSION_RQUEST_CODE)
            }
            return false
        } else
            return true
    }
    /**
     * Blends linearly from the current rotation to toRotation over 500 ms, reposting every 16 ms;
     * going from 0 to 90, at 250 ms t is 0.5 and the rotation is 45. Handler() binds to the
     * calling thread's looper, so this needs a looper thread such as the main one.
     */
    private fun rotateMarker(marker: Marker, toRotation: Float) {
        if (!isMarkerRotating) {
            var handler = Handler()
            val start = SystemClock.uptimeMillis()
            val startRotation = marker.rotation
            val duration: Long = 500

            val interpolator = LinearInterpolator()
            handler.post(object : Runnable {
                override fun run() {
                    isMarkerRotating = true
                    val elapsed = SystemClock.uptimeMillis() - start
                    val t = interpolator.getInterpolation(elapsed.toFloat() / duration)
                    val rot = t * toRotation + (1 - t) * startRotation
                    // A blended angle below -180 is halved, so -200 becomes -100.
                    marker.rotation = if (-rot > 180) rot / 2 else rot

                    if (t < 1.0) {
                        //post again 16ms later.
                        handler.postDelayed(this, 16)
                    } else {
                        isMarkerRotating = false
                    }
                }
            })
        }
    }
    /**
     * The Int overload; the Float version above is private.
     */
    fun rotateMarker(mCurrent: Marker, toRotation: Int) {
        val handler = Handler()
        val start = SystemClock.uptimeMillis()
        val startRotation = mCurrent.rotation
        val duration = 1500

        val interpolator = LinearInterpolator()

        // The runnable is created but never posted here
        object : Runnable {
            override fun run() {
                val elapsed = SystemClock.uptimeMillis() - start
                val t = interpolator.getInterpolation(elapsed.toFloat() / duration)

                val rot = t * toRotation + (1 - t) * startRotation

                if (-rot > 180) {
                    mCurrent.rotation = rot / 2
                    val bearing = getBearing(
                        LatLng(oldLoc!!.latitude, oldLoc!!.longitude),
                        LatLng(
                            common.mLocation!!.latitude,
                            common.mLocation!!.longitude
                        )
                    )
                    mCurrent.rotation = bearing
                } else {
                    mCurrent.rotation = rot
                }

                if (t < 1.0) {
                    handler.postDelayed(this, 60)
                }

            }
        }
    }

    /**
     * Returns the heading from SphericalUtil in degrees clockwise from north, from -180 to 180;
     * due east gives 90 and due west gives -90.
     */
    fun calculateBearing(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Float {
        val latLng1 = LatLng(lat1, lng1)
        val latLng2 = LatLng(lat2, lng2)
        return SphericalUtil.computeHeading(latLng1, latLng2).toFloat()
    }

    /**
     * Works on plain degree differences rather than on the sphere: atan of the longitude gap over
     * the latitude gap gives the angle from north, and each quadrant adds its offset to yield 0 to
     * 360. (0,0) to (1,1) gives 45, and (1,1) to (0,0) gives 225. The four branches cover every
     * pair of real values, so -1 comes back only for NaN input.
     */
    private fun getBearing(begin: LatLng, end: LatLng): Float {

        val lat = Math.abs(begin.latitude - end.latitude)
        val lng = Math.abs(begin.longitude - end.longitude)

        if (begin.latitude < end.latitude && begin.longitude < end.longitude)
            return Math.toDegrees(Math.atan(lng / lat)).toFloat()
        else if (begin.latitude >= end.latitude && begin.longitude < end.longitude)
            return (90 - Math.toDegrees(Math.atan(lng / lat)) + 90).toFloat()
        else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude)
            return (Math.toDegrees(Math.atan(lng / lat)) + 180).toFloat()
        else if (begin.latitude < end.latitude && begin.longitude >= end.longitude)
            return (90 - Math.toDegrees(Math.atan(lng / lat)) + 270).toFloat()
        return -1f
    }

    /**
     * Does nothing until a route has been drawn; after that it uses the same 40%-of-width margin
     * as drawDirectionpathLine.
     */
    fun getCurrentBoundTrip(){

        if (mLatLngBounds != null) {
            val width = resources.displayMetrics.widthPixels
            var cameraUpdate = CameraUpdateFactory.newLatLngBounds(mLatLngBounds, (width * 0.40).toInt())
            mMap.animateCamera(cameraUpdate)
        }
    }

    /**
     * Builds the Directions query with origin and destination as "lat , lng" strings, so (24.7,
     * 46.6) becomes "24.7 , 46.6". The key comes from the google_diection_api resource, and a
     * fresh mapPresenter with this fragment as delegate sends each request.
     */
    private fun getDirectionRoad(
        startLoc: LatLng,
        endloc: LatLng,
        isPickup: Boolean = true,
    ) {

        try {
            // Only a pickup request clears the texts here; both calls from initMapMarkers pass
            // false because the texts are already reset there.
            if(isPickup){
                distance = "--"
                arrivel = "--"
            }
            val params = LinkedHashMap<String, String?>()
            params.put("mode", "driving")
            params.put("transit_routing_preference", "less_driving")
            params.put(
                "origin",
                startLoc.latitude.toString() + " , " + startLoc.longitude
            )
            params.put(
                "destination",
                endloc.latitude.toString() + " , " + endloc.longitude
            )
            params.put("key", resources.getString(R.string.google_diection_api))
            mMapPresenter = mapPresenter(context!!, common, mServerManager, prefsDao)
            mMapPresenter!!.delegate = this
            mMapPresenter!!.getDirectionPath(params, isPickup)

        } catch (e: Exception) {
            Timber.e(e)
        }

    }
    /**
     * Replaced on each getDirectionRoad call, each time with this fragment as its delegate.
     */
    var mMapPresenter: mapPresenter ?= null
    var locationManager: LocationManager ?=null
    var geoFire : GeoFire ?=null
}
