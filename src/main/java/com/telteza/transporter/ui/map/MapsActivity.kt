/*
 * Runs the rider's order screen. The user picks a pickup and a drop-off, either by moving the map
 * under the centre pin or through autocomplete panels. The screen then shows the route, the price
 * panel and the driver search, and opens order tracking once a driver accepts. Two enum fields
 * steer it all: interactionState holds the current step, and interactionStateLocations holds which
 * end (pickup or drop-off) the pin is editing; the camera-idle, geocoder and back-press code
 * branch on them. Trip data lives in the shared riderLocations object, which is saved across
 * recreation and replaced on every reset. Nearby cars come from a DriversWorker whose callbacks
 * add, move and remove markers kept by index in driverMapList.
 */
package com.telteza.transporter.ui.map

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.location.Address
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AnticipateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.transition.TransitionManager

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.RiderModel.DriverMap
import com.telteza.transporter.data.local.data.RiderModel.RiderLocations
import com.telteza.transporter.data.local.data.mapModel.Direction
import com.telteza.transporter.data.local.data.mapModel.LocationPlace
import com.telteza.transporter.data.local.data.remote.api.CallBack
import com.telteza.transporter.data.local.data.remote.model.PromoResonse
import com.telteza.transporter.helper.Alert
import com.telteza.transporter.helper.Utilites
import com.telteza.transporter.helper.extentions.translate
import com.telteza.transporter.ui.base.BaseActivityMap
import com.telteza.transporter.ui.map.drivers.DriverTrackingListener
import com.telteza.transporter.ui.map.drivers.DriversWorker
import com.telteza.transporter.ui.map.promoCode.promoCode
import com.telteza.transporter.ui.timeLineTracking.TimeLineTracking
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.maps.android.SphericalUtil

import dmax.dialog.SpotsDialog

import java.util.Arrays
import java.util.Locale

import kotlinx.android.synthetic.main.activity_maps.*

import timber.log.Timber

/**
 * Implements the listener interfaces of the where-to, autocomplete, request and promo panels, plus
 * the map, location and driver-tracking callbacks. Each panel reports back here, and this class
 * moves the screen to its next step by setting the two state fields, the map height and the panel
 * shown.
 */
class MapsActivity : BaseActivityMap(), DirectionDelegate, auto_complete.OnFragmentAutoCompleteInteractionListener, requestBooking.OnFragmentInteractionRequestListener, where_to_init.OnFragmentInteractionWhereToListener, promoCode.OnFragmentInteractionListenerPromoCode, GoogleMap.OnMarkerClickListener,
        DriverDelegate, LocationListener, DriverTrackingListener {


    /**
     * Progress dialog. It is shown by directionRoad and by the request click, and dismissed by
     * startSearchDriver, by a driver accepting or cancelling, and by the no-driver path.
     */
    var dialogSpot: AlertDialog? = null

    /**
     * Set by the first back press in MAIN and cleared by a post 2000 ms later. A second press
     * inside that window lets the activity finish.
     */
    var doubleBackToExitPressedOnce = false
    var pickupLocation: Marker? = null
    var v: Float? = null
    /**
     * Last chosen address strings for each end. They mirror the addresses stored in
     * riderLocations, and setDropOffLocation and setPickuplocation rebuild the "+"-joined names
     * from them.
     */
    var destination: String? = null
    var pickup: String? = null
    /**
     * The two Places autocomplete fragments looked up in initEvents. The first is for pickup, the
     * second for the destination.
     */
    var places: AutocompleteSupportFragment? = null
    var Distinationplaces: AutocompleteSupportFragment? = null
    /**
     * Current choices for each end. They are handed to showAutoCompletefrg so the panel opens with
     * them filled in. After reverse geocoding, pickupPlace also gives the point around which
     * drivers are loaded.
     */
    var pickupPlace: LocationPlace? = null
    var dropOffPlace: LocationPlace? = null
    var driversAvailible: DatabaseReference? = null
    var eventListenerDriverDbChange: ValueEventListener? = null
    /**
     * One entry per car marker, appended by addSingleDriver. The worker refers to entries by
     * index, so update and remove calls depend on this list keeping the same order as the worker's
     * adds and removals.
     */
    var driverMapList = ArrayList<DriverMap>()
    /**
     * Built in onCreate, rebuilt in didKillTrackingDriver, and set to null in onDestroy after
     * killFirebase(false). Most code forces it with !!, so it must exist whenever map or marker
     * callbacks run.
     */
    var driverWorker: DriversWorker? = null
    /**
     * A single watcher instance is attached to both compact search text views in initEvents.
     */
    private val filterTextWatcher = FilterTextWatcher()

    /**
     * Points the presenter delegates here before any request can call back. It then builds the
     * dialog, drawer and listeners, restores the saved step or shows the where-to panel, creates
     * the driver worker, and finally offers to reopen tracking for an unfinished order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)
        // The network country code is only logged. Locale("", cc) builds a region-only locale from
        // it, so no language is set.
        val cc = (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkCountryIso
        if (cc != null) {
            val l = Locale("", cc)
            Log.d(TAG, "User is from " + l)
        }
        // Both delegates point at this activity, so route, geocoder and nearest-driver results
        // arrive at the did... overrides below.
        mPresenter!!.delegate = this
        mPresenter!!.delegateDriver = this
        val waitingText = resources.getString(R.string.waiting)
        this.dialogSpot = SpotsDialog(this, waitingText)
        initMenu()
        initEvents()
        // A recreated screen (after a rotation, say) goes back to the state it saved.
        interactionState = InteractionState.valueOf(savedInstanceState?.getString("STATE") ?: InteractionState.MAIN.name)
        // The quick-order button and the centre pin start visible. Restored states further down
        // hide the pin again wherever the map is not in pin-picking mode.
        fast.visibility = View.VISIBLE
        pinIcon2.visibility = View.VISIBLE

        // Only a recreated activity has a bundle. The cast assumes onSaveInstanceState stored
        // riderLocations under this key. Each branch rebuilds the panel for the saved step.
        if (savedInstanceState != null) {
            riderLocations = savedInstanceState.getSerializable("riderLocations") as RiderLocations
            when (interactionState) {
                InteractionState.MAIN -> {
                    // MAIN stops any route animation and shows the full-height map with the
                    // where-to panel.
                    mMapAnimator.stopRouteAnim()
                    heightMapTo(1f)
                    showWhereTo(riderLocations!!)
                }
                // The autocomplete steps reopen editing of their end. startEditinglocations also
                // shows the panel and moves the camera to any point already chosen.
                InteractionState.AUTO_COMPLETE_PICKUP -> {
                    pinIcon2.visibility = View.GONE
                    heightMapTo(1f)
                    selectType = LocationSelectType.pickUp
                    startEditinglocations(LocationSelectType.pickUp, interactionState!!)
                }
                InteractionState.AUTO_COMPLETE_DROPOFF -> {
                    pinIcon2.visibility = View.GONE
                    interactionState = InteractionState.AUTO_COMPLETE_DROPOFF
                    selectType = LocationSelectType.dropOff
                    startEditinglocations(LocationSelectType.dropOff, interactionState!!)
                }
                // The route is requested again only when both addresses are non-empty. Reading
                // directionRoad is what sends the request.
                InteractionState.WAITING_TO_CONFIRM -> {
                    pinIcon2.visibility = View.GONE
                    if (riderLocations!!.pickupLocationAddress.isNotEmpty() && riderLocations!!.distinationAddress.isNotEmpty()) {
                        removeAutoCompletefrg()
                        directionRoad
                    }
                }
                // Shows the price panel with the map at 45% height. After 800 ms it clicks
                // currentPosition, whose listener fits the camera to the trip bounds when
                // riderLocations still holds them.
                InteractionState.CONFIRM_REQUEST_SCREEN -> {
                    pinIcon2.visibility = View.GONE
                    showPriceAndInfo(riderLocations!!)
                    heightMapTo(0.45f)
                    Handler().postDelayed({
                        currentPosition.performClick()
                    }, 800)
                }
                // Searching and waiting steps only hide the pin; their panels are not rebuilt
                // here.
                InteractionState.SEARCHING_DRIVER -> {
                    pinIcon2.visibility = View.GONE
                }
                InteractionState.WAITING_DRIVER_TO_ARRIVE -> {
                    pinIcon2.visibility = View.GONE
                }
                else -> {
                }
            }
        } else {
            // Fresh start: full map and where-to panel. riderLocations is forced with !!, so it
            // must already be non-null at this point.
            heightMapTo(1f)
            showWhereTo(riderLocations!!)
        }
        // The list starts empty before the worker exists, so the first car added gets index zero.
        driverMapList = ArrayList()
        driverWorker = DriversWorker(common, geoFireDriver, drivers!!)
        driverWorker!!.delegate = this
        // A true flag means an order is still open. Yes opens TimeLineTracking as a new task; No
        // only shows a toast pointing to the order history.
        if (prefsDao.IS_there_Order == true) {

            val builder = androidx.appcompat.app.AlertDialog.Builder(this)
            builder.setTitle("Transporter")
            builder.setMessage("We have found an incomplete order. Do you want to continue tracking the order?")
            builder.setPositiveButton(android.R.string.yes) { dialog, which ->
                val trackingIntent = Intent(baseContext, TimeLineTracking::class.java)
                trackingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(trackingIntent)
            }
            builder.setNegativeButton(android.R.string.no) { dialog, which ->
                Toast.makeText(applicationContext,
                        "You can track order from order history", Toast.LENGTH_SHORT).show()
            }
            builder.show()
        }
    }

    private fun applyFont(menuItem: MenuItem, font: Typeface) {
    }


    /**
     * Stops the worker's database listening by calling killFirebase with no argument, whereas
     * onDestroy passes false.
     */
    fun resetMap() {
        this.driverWorker!!.killFirebase()
    }


    /**
     * Flips isActivePinGeo. onMapReady calls it once, before the map is stored.
     */
    private fun toggleActivePinGeoCoder() {
        isActivePinGeo = isActivePinGeo == false
    }

    /**
     * A height of 1 shows the full map with the location box, pin and buttons; any other fraction
     * hides them, keeping SetLocationsBox for the bottom panel put into it (price, driver search).
     * Example: 0.45 gives the map 45% of the height.
     */
    fun heightMapTo(constraintheight: Float) {

        // The pin is tinted by the end being edited: kelly green while editing pickup, red in
        // every other case.
        if (interactionStateLocations == InteractionState.AUTO_COMPLETE_PICKUP) {
            pinIcon2.setColorFilter(ContextCompat.getColor(mContext!!, R.color.kellygreen))
        } else {
            pinIcon2.setColorFilter(ContextCompat.getColor(mContext!!, R.color.red))
        }

        val constraintLayout = findViewById<View>(R.id.mainContainer) as ConstraintLayout
        // The transition must begin before the new ConstraintSet is applied; otherwise the height
        // change jumps instead of animating.
        TransitionManager.beginDelayedTransition(findViewById<View>(R.id.mainContainer) as ConstraintLayout)
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<View>(R.id.mainContainer) as ConstraintLayout?)
        // The map's height becomes a fraction of mainContainer's height. With 1 it fills the
        // container; with 0.7 the bottom 30% is left for the panel.
        constraintSet.constrainPercentHeight(R.id.mapContainer, constraintheight)
        constraintSet.applyTo(constraintLayout)

        if (constraintheight == 1f) {
            searchContainer.visibility = View.VISIBLE
            SetLocationsBox.visibility = View.VISIBLE
            pinIcon2.visibility = View.VISIBLE
            nextBtn.visibility = View.VISIBLE
            buttonContainerType.visibility = View.VISIBLE
            // Both branches end by copying the riderLocations addresses into the compact fields,
            // so a new height never shows stale text.
            updateTextBoxLocation()

        } else {
            SetLocationsBox.visibility = View.VISIBLE
            nextBtn.visibility = View.GONE
            buttonContainerType.visibility = View.GONE
            pinIcon2.visibility = View.GONE
            updateTextBoxLocation()
        }
    }

    /**
     * An empty address in riderLocations clears its field. resetOrderMap and the quick-order
     * button rely on this after they create a fresh RiderLocations.
     */
    private fun updateTextBoxLocation() {
        place_pickup_search_new.text = riderLocations!!.pickupLocationAddress
        place_dropoff_search_new.text = riderLocations!!.distinationAddress
    }


    /**
     * With both addresses set, this hides the quick button, closes autocomplete, enters
     * WAITING_TO_CONFIRM and requests the route. Otherwise the click on the pickup field runs that
     * field's listener, which opens pickup editing, and an error asks the user to set the pickup.
     */
    fun confirmAndDrawDirection() {
        if (riderLocations!!.pickupLocationAddress.isNotEmpty() && riderLocations!!.distinationAddress.isNotEmpty()) {
            fast.visibility = View.GONE
            removeAutoCompletefrg()
            interactionState = InteractionState.WAITING_TO_CONFIRM
            directionRoad
        } else {
            place_pickup_search_new.performClick()
            Alert.getInstance().showMessageError(this, translate(R.string.SetPickup))
        }
    }

    /**
     * A property getter used as a command: every read shows the dialog and asks the presenter for
     * a driving route from pickup to destination. Both points must be non-null. Each one is sent
     * as "lat , lng" text, for example "30.1 , 31.2". The answer reaches didGetDirectionSuccess.
     */
    private val directionRoad: Unit
        get() {
            dialogSpot!!.show()
            // currentposition is set to the pickup point before the request goes out.
            currentposition = riderLocations!!.pickupLocation
            val params = LinkedHashMap<String, String?>()
            params["mode"] = "driving"
            params["transit_routing_preference"] = "less_driving"
            params["origin"] = riderLocations!!.pickupLocation!!.latitude.toString() + " , " + riderLocations!!.pickupLocation!!.longitude
            params["destination"] = riderLocations!!.distinationLocation!!.latitude.toString() + " , " + riderLocations!!.distinationLocation!!.longitude
            params["key"] = resources.getString(R.string.google_diection_api)
            mPresenter!!.getDirectionPath(params)
        }

    /**
     * Runs after getMapAsync in initEvents, so it comes after onCreate and driverWorker already
     * exists for resetOrderMap. It stores the map, resets the order in MAIN, turns off extra
     * layers and buttons, registers listeners and a style, and then sets up location if a provider
     * is on.
     */
    override fun onMapReady(googleMap: GoogleMap) {


        toggleActivePinGeoCoder()
        mMap = googleMap
        // A screen restored in a later state keeps its panel and order.
        if (interactionState == InteractionState.MAIN) {
            heightMapTo(1f)

            // Drop-off is set as the edited end before the reset, so resetOrderMap clicks
            // droporder rather than sendorder.
            interactionStateLocations = InteractionState.AUTO_COMPLETE_DROPOFF
            resetOrderMap()
        }
        mMap.mapType = GoogleMap.MAP_TYPE_NORMAL

        mMap.isTrafficEnabled = false;
        mMap.isIndoorEnabled = false;
        mMap.isBuildingsEnabled = false;
        mMap.uiSettings.isCompassEnabled = false
        mMap.uiSettings.isMapToolbarEnabled = false
        mMap.uiSettings.isZoomControlsEnabled = false
        mMap.uiSettings.isMyLocationButtonEnabled = false
        // This activity receives the map's click, long-click, camera and marker events.
        // onCameraIdle is what turns pin moves into reverse-geocoding requests.
        mMap.setOnMapClickListener(this)
        mMap.setOnMapLongClickListener(this)
        mMap.setOnCameraMoveCanceledListener(this)
        mMap.setOnCameraMoveListener(this)
        mMap.setOnCameraMoveCanceledListener(this)
        mMap.setOnCameraIdleListener(this)
        mMap.setOnMarkerClickListener(this)

        // The map style is read from the second raw resource in rawArray.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, this.rawArray[1]))
        val manager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either the GPS or the network provider is enough to set up location. With both off,
        // gpsDisabled is set false so that onProviderEnabled can run initilizeMap later.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            initilizeMap()
        } else {
            Log.d("GPS Enable", "Yout GPS seems to be disabled, do you want to enable it?")
            // onResume, which runs first, has already shown it unless isAlert was still false.
            if (!isAlert) buildAlertMessageNoGps()
            gpsDisabled = false
        }


    }

    /**
     * Sets gpsDisabled true first so that onProviderEnabled will not repeat the setup. The
     * my-location layer is turned on only when fine location permission is granted, but
     * setupLocation runs in both cases.
     */
    override fun initilizeMap() {
        gpsDisabled = true;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.isMyLocationEnabled = true
        }

        setupLocation()

    }


    /**
     * Fades the currentPosition button to the given alpha over 200 ms, drawn on a hardware layer.
     * AnticipateInterpolator first moves slightly backward before heading to the target.
     */
    fun animiateCurrentPositionIconScaleTo(value: Float) {
        ViewPropertyObjectAnimator.animate(currentPosition)
                .withLayer()
                .alpha(value)
                .setDuration(200)
                .setInterpolator(AnticipateInterpolator())
                .get()
                .start()
    }

    /**
     * Outside driver search, tapping the pickup or drop-off marker reopens editing of that end at
     * full map height. Returning true in every case consumes the tap, so the map does not run its
     * default marker handling (camera move, info window).
     */
    override fun onMarkerClick(marker: Marker?): Boolean {


        if (interactionState != InteractionState.SEARCHING_DRIVER) {
            if (marker!!.equals(riderLocations!!.pickupMarker)) {
                interactionState = InteractionState.AUTO_COMPLETE_PICKUP
                interactionStateLocations = InteractionState.AUTO_COMPLETE_PICKUP
                heightMapTo(1f)
                selectType = LocationSelectType.pickUp
                startEditinglocations(LocationSelectType.pickUp, interactionState!!)
            }
            if (marker.equals(riderLocations!!.dropOffMarker)) {
                heightMapTo(1f)
                interactionState = InteractionState.AUTO_COMPLETE_DROPOFF
                interactionStateLocations = InteractionState.AUTO_COMPLETE_DROPOFF
                selectType = LocationSelectType.dropOff
                startEditinglocations(LocationSelectType.dropOff, interactionState!!)
            }
        }



        return true
    }

    /**
     * A map tap hides the soft keyboard, except on the confirm-request screen.
     */
    override fun onMapClick(p0: LatLng?) {
        if (interactionState != InteractionState.CONFIRM_REQUEST_SCREEN) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }

    override fun onConnected(connectionHint: Bundle?) {
        super.onConnected(connectionHint)
    }

    /**
     * After the base class handles the fix, only the MAIN step records it in mLocation,
     * userCurrentLocation and riderLocations.currentLocation. The first recorded fix also calls
     * getCurrentLocation, once, because of isGetFirstTime.
     */
    override fun onLocationChanged(location: Location?) {
        super<BaseActivityMap>.onLocationChanged(location)
        Timber.d("location changes")
        if (interactionState == InteractionState.MAIN) {
            val latitude = location!!.latitude
            val longitude = location.longitude
            Timber.i(latitude.toString())
            Timber.i(longitude.toString())
            mLocation = location
            userCurrentLocation = location
            riderLocations!!.currentLocation = LatLng(latitude, longitude)
            if (!isGetFirstTime) {
                getCurrentLocation()
                isGetFirstTime = true
            }
        }
    }

    /**
     * When the camera stops, the camera target is reverse-geocoded for the end named by
     * interactionStateLocations, and a short animation plays on that end's icon and the pin. The
     * result arrives at didGetGeocoderSuccess. The interactionState branches run only when
     * interactionStateLocations names neither end.
     */
    override fun onCameraIdle() {
        Timber.d("status InteractionState -> $interactionStateLocations")

        val target = mMap.cameraPosition.target
        isActivePinGeo = true
        if (interactionStateLocations == InteractionState.AUTO_COMPLETE_PICKUP) {
            if (isActivePinGeo) {
                YoYo.with(Techniques.Flash).duration(1000).playOn(pickIcon)
                YoYo.with(Techniques.StandUp).duration(1000).playOn(pinIcon2)
                mPresenter!!.getAddressFromLocation(target.latitude, target.longitude, LocationSelectType.pickUp)
            }
        } else if (interactionStateLocations == InteractionState.AUTO_COMPLETE_DROPOFF) {
            if (isActivePinGeo) {
                YoYo.with(Techniques.Flash).duration(1000).playOn(dropicon)
                YoYo.with(Techniques.StandUp).duration(1000).playOn(pinIcon2)
                mPresenter!!.getAddressFromLocation(target.latitude, target.longitude, LocationSelectType.dropOff)
            }
        } else {

            when (interactionState) {
                InteractionState.AUTO_COMPLETE_PICKUP -> {
                    if (isActivePinGeo) {
                        YoYo.with(Techniques.FlipInX).duration(1000).playOn(pickIcon)
                        YoYo.with(Techniques.StandUp).duration(1000).playOn(pinIcon2)
                        mPresenter!!.getAddressFromLocation(target.latitude, target.longitude, LocationSelectType.pickUp)

                    }
                }
                InteractionState.AUTO_COMPLETE_DROPOFF -> {
                    if (isActivePinGeo) {
                        mPresenter!!.getAddressFromLocation(target.latitude, target.longitude, LocationSelectType.dropOff)
                    }
                }
                // Worked example of the anchor choice: a pickup drawn 150 dp from the left edge
                // and 300 dp from the top gets anchor (0, 1.2), while one at 250 dp and 50 dp gets
                // (1, 0.2). Cars are redrawn afterwards.
                InteractionState.WAITING_TO_CONFIRM, InteractionState.CONFIRM_REQUEST_SCREEN -> {
                    // Anchor the markers away from the screen edges so their info stays visible
                    isActivePinGeo = false
                    if (riderLocations!!.pickupMarker != null) {
                        riderLocations!!.pickupMarker!!.setAnchor(if (mMap.projection.toScreenLocation(riderLocations!!.pickupLocation!!).x < Utilites.getInstance().dpToPx(mContext!!, 200f)) 0f else 1f, if (mMap.projection.toScreenLocation(riderLocations!!.pickupLocation!!).y < Utilites.getInstance().dpToPx(mContext!!, 100f)) 0.2f else 1.2f)
                    }
                    if (riderLocations!!.dropOffMarker != null) {
                        riderLocations!!.dropOffMarker!!.setAnchor(if (mMap.projection.toScreenLocation(riderLocations!!.distinationLocation!!).x < Utilites.getInstance().dpToPx(mContext!!, 200f)) 0f else 1f, if (mMap.projection.toScreenLocation(riderLocations!!.distinationLocation!!).y < Utilites.getInstance().dpToPx(mContext!!, 100f)) 0.2f else 1.2f)
                    }

                    driverWorker!!.refreshCarMarker()
                }
                else -> {}


            }

        }

    }


    /**
     * Tapping where-to opens drop-off editing at full map height.
     */
    override fun onFragmentInteractionWhereToSelectWhereTo() {

        heightMapTo(1f)
        interactionState = InteractionState.AUTO_COMPLETE_DROPOFF
        interactionStateLocations = InteractionState.AUTO_COMPLETE_DROPOFF
        selectType = LocationSelectType.dropOff
        startEditinglocations(LocationSelectType.dropOff, interactionState!!)
    }

    /**
     * A saved place is treated like a picked drop-off: setDropOffLocation stores it and goes
     * straight on to confirming and drawing the route.
     */
    override fun onFragmentInteractionSelectSavedLocation(loc: LocationPlace) {
        setDropOffLocation(loc)
    }

    /**
     * Takes the start of the first leg of the first route and hands it, with the routes, to
     * DirectionSuccessRunnable on the UI thread. A response with no route or leg throws at the !!
     * chain; the error is only logged and nothing is drawn.
     */
    override fun didGetDirectionSuccess(response: Direction, isPickup: Boolean) {
        try {
            Log.d("Done driection", "")
            val routes = response.routes
            val routeStart = LatLng(routes!![0]!!.legs!![0]!!.startLocation!!.lat!!, routes[0]!!.legs!![0]!!.startLocation!!.lng!!)
            runOnUiThread(DirectionSuccessRunnable(this, routeStart, routes, response))
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    /**
     * Asks the presenter for the locality of loc and compares its lower-cased form with each
     * region's location as stored. The first equal region sets patternid to that region's id and
     * reports SUCCESS("true"); no match reports ERROR(""). Example: "Cairo" becomes "cairo" and
     * matches only a region whose location is exactly "cairo".
     */
    fun isInServiceArea(loc: LatLng, callBack: CallBack) {
        mPresenter!!.getLocaliyFromLocation(loc.latitude, loc.longitude, object : CallBack {
            override fun SUCCESS(jsonObject: String) {
                Timber.d("isInServiceArea Geo " + jsonObject.toLowerCase())
                for (i in common.regions!!.indices) {
                    Timber.d("Geo " + common.regions!![i].location)
                    if (jsonObject.toLowerCase() == common.regions!![i].location) {
                        riderLocations!!.patternid = common.regions!![i].id
                        callBack.SUCCESS(("true"))
                        return
                    }
                }
                Timber.e("Pickup not in range")
                callBack.ERROR("")
            }

            override fun ERROR(msg: String) {
                callBack.ERROR(msg)
                Timber.e(msg)
            }
        })
    }

    /**
     * The result is applied to the end named by interactionStateLocations, not by the type
     * argument. For pickup it stores the address and point, the name with spaces turned to "+"
     * (for example "Main St 5" becomes "Main+St+5"), and reloads drivers around the point. Other
     * steps only refresh the text fields.
     */
    override fun didGetGeocoderSuccess(adress: Address, strAddress: String, loc: LatLng, type: LocationSelectType) {
        Timber.d("didGetGeocoderSuccess $type")
        when (interactionStateLocations) {
            InteractionState.AUTO_COMPLETE_PICKUP -> {

                Timber.d("IDLE $loc")
                Timber.d("IDLE $strAddress")
                riderLocations!!.pickupLocationAddress = strAddress
                riderLocations!!.pickupLocation = loc
                pickupPlace = LocationPlace(loc, strAddress)
                pickup = strAddress
                riderLocations!!.pickupLocationName = strAddress.replace(" ", "+")
                mDelegatePin?.updatePickUp(strAddress, adress)
                driverWorker!!.startLoadDriversAt(pickupPlace!!.loc)
            }

            InteractionState.AUTO_COMPLETE_DROPOFF -> {
                destination = strAddress
                riderLocations!!.distinationName = destination!!.replace(" ", "+")
                dropOffPlace = LocationPlace(loc, strAddress)
                riderLocations!!.distinationAddress = strAddress
                riderLocations!!.distinationLocation = loc
                mDelegatePin?.updateDropOff(strAddress, adress)
            }

            else -> {
            }
        }
        updateTextBoxLocation()

    }

    /**
     * A failed lookup leaves both ends as they were; neither branch does anything.
     */
    override fun didGetGeocoderFail(msg: String, type: LocationSelectType) {
        when (type) {
            LocationSelectType.pickUp -> {
            }
            LocationSelectType.dropOff -> {
            }
        }
    }

    /**
     * While a lookup runs, the old search field and the pin delegate both show the loading text.
     * The safe call skips the delegate when mDelegatePin is null.
     */
    override fun didGetGeocoderSearching(type: LocationSelectType) {

        when (type) {
            LocationSelectType.pickUp -> {
                place_pickup_search.setText(translate(R.string.loadingGeo))
                mDelegatePin?.updatePickUp(translate(R.string.loadingGeo), null)
            }
            LocationSelectType.dropOff -> {
                place_dropoff_search.setText(translate(R.string.loadingGeo))
                mDelegatePin?.updateDropOff(translate(R.string.loadingGeo), null)
            }
        }
    }


    /**
     * Once the request panel has loaded, the camera is fitted to the trip.
     */
    override fun onFragmentInteractionRequestloadingDone() {
        getCurrentBoundTrip()
    }

    override fun startTrackingDrivers() {

    }

    override fun clearMapFromDriver() {

    }

    override fun setUp() {}

    override fun listeners() {}

    override fun onFragmentInteractionFoundDriver() {}

    /**
     * Request tapped: shows the dialog, closes autocomplete, shrinks the map to 70% and shows the
     * searching panel. The dialog is dismissed later by startSearchDriver or by the outcome
     * callbacks.
     */
    override fun onFragmentInteractionRequestClick() {
        dialogSpot!!.show()
        removeAutoCompletefrg()
        heightMapTo(0.7f)
        showSearching(riderLocations!!)

    }

    /**
     * Clearing mLatLngBounds makes the current-position button centre on the user again instead of
     * fitting the trip. resetOrderMap then clears the map and starts a new, empty RiderLocations.
     */
    override fun onFragmentInteractionRequestCancelClick() {
        riderLocations!!.mLatLngBounds = null
        pinIcon2.visibility = View.VISIBLE
        interactionState = InteractionState.MAIN
        heightMapTo(1f)
        showWhereTo(riderLocations!!)
        resetOrderMap()
        fast.visibility = View.VISIBLE

    }

    /**
     * Runs on the UI thread. It clears the map, shows the error for 10000 ms, returns to the price
     * panel at 45% height and dismisses the dialog. Any exception here is swallowed.
     */
    override fun onFragmentInteractionNotFoundDriver() {
        runOnUiThread {
            try {
                mMap.clear()
                Alert.getInstance().showMessageError(this, resources.getString(R.string.driverno), 10000)
                pinIcon2.visibility = View.GONE
                showPriceAndInfo(riderLocations!!)
                heightMapTo(0.45f)
                this.dialogSpot!!.dismiss()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Handles the route between pickup and the closest driver, but only while a pickup marker
     * exists. It stores the first leg's duration and distance, both as text and as value, refits
     * the trip and redraws the pickup marker's icon with the time.
     */
    override fun didGetNearestDriverDirectionSuccess(response: Direction, isDraw: Boolean) {
        try {
            runOnUiThread {
                if (riderLocations!!.pickupMarker != null) {
                    val routes = response.routes!!
                    val distanceText = routes[0]!!.legs!![0]!!.distance!!.text
                    val distanceValue = routes[0]!!.legs!![0]!!.distance!!.value
                    val durationText = routes[0]!!.legs!![0]!!.duration!!.text
                    val durationValue = routes[0]!!.legs!![0]!!.duration!!.value
                    riderLocations!!.calculatedTime = durationText
                    // Keep only the digits of the duration text, e.g. "12 mins" -> 12
                    val minutes = Regex("\\D+").replace(durationText!!, "").toInt()
                    // calculatedTime ends up as the digits only, while calculatedTimeValue keeps
                    // the raw duration value from the leg.
                    riderLocations!!.calculatedTime = minutes.toString()
                    riderLocations!!.calculatedTimeValue = durationValue.toString()
                    riderLocations!!.calculatedKM = distanceText
                    riderLocations!!.calculatedKMValue = distanceValue.toString()
                    Timber.d("calculatedKMValue $distanceValue")
                    Timber.d("calculatedTimeValue $durationValue")
                    getCurrentBoundTrip()
                    // The info view is inflated with no parent and turned into a bitmap, so the
                    // marker shows a snapshot; later changes to the view do not reach the icon.
                    val myView = LayoutInflater.from(this).inflate(R.layout.custome_rider_info_window, null)
                    val txtPickupInfo: TextView = myView.findViewById(R.id.txtPickupInfo)
                    val timerContainer: LinearLayout = myView.findViewById(R.id.timerContainer)
                    val timeTxt: TextView = myView.findViewById(R.id.timeTxt)
                    timeTxt.text = durationText
                    txtPickupInfo.text = translate(R.string.pickup)
                    if (riderLocations!!.pickupMarker != null) {
                        riderLocations!!.pickupMarker!!.setIcon(BitmapDescriptorFactory.fromBitmap(Utilites.getInstance().loadBitmapFromView(myView)))
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e.toString())
        }
    }

    /**
     * The camera is fitted to the trip 500 ms after the found-driver panel starts.
     */
    override fun onFragmentInteractionStartFoundDriver() {
        Handler().postDelayed({ getCurrentBoundTrip() }, 500)
    }

    /**
     * Driver accepted: clears the map and returns to MAIN at full height. After 200 ms it
     * recentres, redraws cars and shows where-to. It then dismisses the dialog and opens
     * TimeLineTracking as a new task, passing bookingValue as an extra.
     */
    override fun onFragmentInteractionDriverAccept(bookingValue: String) {

        mMap.clear()

        interactionState = InteractionState.MAIN
        pinIcon2.visibility = View.VISIBLE
        heightMapTo(1f)
        interactionState = InteractionState.MAIN


        Handler().postDelayed({
            getCurrentLocation()
            driverWorker!!.refreshCarMarker()
            showWhereTo(riderLocations!!)
        }, 200)

        dialogSpot!!.dismiss()
        val trackingIntent = Intent(baseContext, TimeLineTracking::class.java)
        val bundle1 = Bundle()
        bundle1.putString("bookingValue", bookingValue)

        trackingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        trackingIntent.putExtras(bundle1)
        startActivity(trackingIntent)
    }

    /**
     * Driver cancelled: returns to the price panel at 45% height, shows the quick button, refits
     * the trip after 500 ms and shows the cancel error.
     */
    override fun onFragmentInteractionDriverCancelOrder(bookingValue: String) {
        dialogSpot!!.dismiss()

        showPriceAndInfo(riderLocations!!)
        heightMapTo(0.45f)

        fast.visibility = View.VISIBLE
        Handler().postDelayed({
            getCurrentBoundTrip()
        }, 500)

        Alert.getInstance().showMessageError(this, resources.getString(R.string.drivercancel))

    }

    /**
     * Autocomplete closed without a choice: pin geocoding is turned off, and the full map and
     * where-to panel return.
     */
    override fun onDismiss() {

        isActivePinGeo = false
        removeAutoCompletefrg()
        heightMapTo(1f)
        showWhereTo(riderLocations!!)

    }

    /**
     * Pin geocoding is turned back on and autocomplete is closed. confirmAndDrawDirection then
     * decides between drawing the route and asking for a pickup.
     */
    override fun onConfirmLocation() {
        isActivePinGeo = true
        removeAutoCompletefrg()
        confirmAndDrawDirection()
    }

    /**
     * Turns pin geocoding back on once the autocomplete panel is shown, so later camera stops
     * update the chosen end.
     */
    override fun onAutoCompleteLoaded() {
        isActivePinGeo = true
    }

    /**
     * Animates over 2000 ms to the place at zoom 15, facing north with a near-flat tilt.
     */
    override fun moveMapToLocation(place: LocationPlace, type: LocationSelectType) {
        val position = CameraPosition.Builder()
                .target(place.loc)
                .zoom(15f)
                .bearing(0f) // orientation
                .tilt(1f) // viewing angle
                .build()
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 2000, null)

    }

    /**
     * A null place means the user wants to pick on the map, so editing of that end opens. A real
     * place is stored: a pickup moves on to drop-off editing, and a drop-off goes on to confirm
     * the route.
     */
    override fun onLocationSelected(place: LocationPlace?, type: LocationSelectType) {
        isActivePinGeo = false
        when (type) {
            LocationSelectType.pickUp -> if (place == null) {
                interactionState = InteractionState.AUTO_COMPLETE_PICKUP
                interactionStateLocations = InteractionState.AUTO_COMPLETE_PICKUP
                selectType = LocationSelectType.pickUp
                startEditinglocations(LocationSelectType.pickUp, interactionState!!)
            } else {
                setPickuplocation(place)
            }
            LocationSelectType.dropOff -> if (place == null) {
                interactionState = InteractionState.AUTO_COMPLETE_DROPOFF
                interactionStateLocations = InteractionState.AUTO_COMPLETE_DROPOFF
                selectType = LocationSelectType.dropOff
                startEditinglocations(LocationSelectType.dropOff, interactionState!!)
            } else {
                setDropOffLocation(place)
            }
        }
    }

    /**
     * Cancels any pending drawPathRunnable so an earlier route draw cannot run after the
     * destination changes. It then stores the place in every field, marks drop-off as the edited
     * end and confirms.
     */
    private fun setDropOffLocation(place: LocationPlace) {
        if (handler != null) {
            handler!!.removeCallbacks(drawPathRunnable)
        }
        dropOffPlace = place
        destination = place.address.toString()
        riderLocations!!.distinationName = destination!!.replace(" ", "+")
        riderLocations!!.distinationAddress = place.address.toString()
        riderLocations!!.distinationLocation = place.loc
        place_dropoff_search.text = place.address.toString()

        interactionState = InteractionState.AUTO_COMPLETE_DROPOFF
        interactionStateLocations = InteractionState.AUTO_COMPLETE_DROPOFF

        confirmAndDrawDirection()
    }

    /**
     * Moves the camera to the place and zooms to 16.5 over 2000 ms. It stores the place as pickup,
     * then switches to drop-off editing so the user continues with the second end.
     */
    private fun setPickuplocation(place: LocationPlace) {
        mMap.moveCamera(CameraUpdateFactory.newLatLng(place.loc))
        mMap.animateCamera(CameraUpdateFactory.newLatLng(place.loc))
        mMap.animateCamera(CameraUpdateFactory.zoomTo(16.5f), 2000, null)

        pickupPlace = place
        riderLocations!!.pickupLocationAddress = place.address.toString()
        riderLocations!!.pickupLocation = place.loc
        pickup = place.address.toString()
        riderLocations!!.pickupLocationName = pickup!!.replace(" ", "+")
        place_pickup_search.text = place.address.toString()
        interactionState = InteractionState.AUTO_COMPLETE_DROPOFF
        interactionStateLocations = InteractionState.AUTO_COMPLETE_DROPOFF
        selectType = LocationSelectType.dropOff
        startEditinglocations(LocationSelectType.dropOff, interactionState!!)
    }

    /**
     * Clears every marker and route from the map and redraws cars, cancels pending path drawing,
     * shows the autocomplete panel and hides the pin. The camera then flies to the end being
     * edited, if that end already has a point.
     */
    private fun startEditinglocations(type: LocationSelectType, state: InteractionState) {
        isActivePinGeo = true
        if (mMap != null) {
            mMap.clear()
            driverWorker!!.refreshCarMarker()
        }
        if (handler != null) {
            handler!!.removeCallbacks(drawPathRunnable)
        }

        interactionState = state
        showAutoCompletefrg(pickupPlace, dropOffPlace, type)
        pinIcon2.visibility = View.GONE
        when (type) {
            LocationSelectType.dropOff -> {
                // The return inside the inline run leaves startEditinglocations itself, so an end
                // with no point keeps the camera where it is.
                run { if (riderLocations!!.distinationLocation == null) return }
                val position = CameraPosition.Builder()
                        .target(riderLocations!!.distinationLocation)
                        .zoom(15f)
                        .bearing(0f) // orientation
                        .tilt(1f) // viewing angle
                        .build()
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 2000, null)
            }
            LocationSelectType.pickUp -> {
                run { if (riderLocations!!.pickupLocation == null) return }
                val position = CameraPosition.Builder()
                        .target(riderLocations!!.pickupLocation)
                        .zoom(15f)
                        .bearing(0f) // orientation
                        .tilt(1f) // viewing angle
                        .build()
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 2000, null)
            }
        }

    }

    /**
     * After 300 ms, if setup was skipped because location was off (gpsDisabled false),
     * initilizeMap runs and sets the flag true. A second provider coming on therefore does nothing
     * more.
     */
    override fun onProviderEnabled(provider: String?) {
        Log.d("GPS Enable", "Your GPS seems to be disabled, do you want to enable it?")
        Handler().postDelayed({
            if (!gpsDisabled) {

                Log.d("GPS Enable", "Your GPS seems to be disabled, do you want to enable it?")
                initilizeMap()
                gpsDisabled = true
            }
        }, 300)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        Log.d("Location GPS status", status.toString())
    }


    override fun onPromoCodeAccepted(promoResonse: PromoResonse) {
    }

    override fun onPromoCodeRejected(msg: String) {
    }

    override fun onPromoCodeCanceled() {
    }


    /**
     * When a pickup marker exists, builds the same driving-route parameters as directionRoad but
     * from pickup to the driver's point. It asks the presenter with two extra flags, on the UI
     * thread.
     */
    override fun didFindClosestDriverSuccess(driverKey: String, latLng: LatLng) {
        runOnUiThread {
            if (riderLocations!!.pickupMarker != null) {
                val params = LinkedHashMap<String, String?>()
                params["mode"] = "driving"
                params["transit_routing_preference"] = "less_driving"
                params["origin"] = riderLocations!!.pickupLocation!!.latitude.toString() + " , " + riderLocations!!.pickupLocation!!.longitude
                params["destination"] = latLng.latitude.toString() + " , " + latLng.longitude
                params["key"] = resources.getString(R.string.google_diection_api)
                mPresenter!!.getDirectionPath(params, false, true)

            }
        }
    }

    override fun didFindClosestDriverFail() {
    }

    override fun didDirectionEmpty() {}


    /**
     * Hides every car marker without removing it. A null marker throws at !!, which stops the loop
     * at that entry; the error is logged.
     */
    override fun didHideAllCars() {
        try {
            for (i in driverMapList.indices) {
                driverMapList[i].marker!!.isVisible = false
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun didGetDirectionFail(msg: String) {

    }

    /**
     * Rebuilds each car marker: the old one is removed and a new flat car marker is added at the
     * entry's stored latLng. The position used is the last one saved when a rotation finished.
     */
    override fun didNeedToRefreshingDrivers(drivers: ArrayList<DriverMap>) {
        try {
            for (j in driverMapList.indices) {
                driverMapList[j].marker!!.isVisible = true
                driverMapList[j].marker!!.remove()
                driverMapList[j].marker = mMap.addMarker(MarkerOptions().position(driverMapList[j].latLng))
                driverMapList[j].marker!!.isFlat = true
                driverMapList[j].marker!!.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.carmap))
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * The driver search has started, so the dialog is dismissed on the UI thread.
     */
    override fun startSearchDriver() {
        runOnUiThread { this.dialogSpot!!.dismiss() }
    }

    /**
     * Adds a flat car marker at the driver's point and appends its entry. The entry's list
     * position is its index from then on.
     */
    override fun addSingleDriver(key: String, index: Int, driverLoc: LatLng) {


        val marker: Marker = mMap.addMarker(MarkerOptions().position(driverLoc))
        marker.isFlat = true

        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.carmap))
        val driverMap = DriverMap(key, driverLoc, marker)
        driverMapList.add(driverMap)
    }

    /**
     * Moves the car with moveVechile and, unless a rotation is already running for it, turns it
     * from its current rotation toward the heading from its stored point. The turn lasts 1000 ms
     * in 16 ms frames. While isRotate is true, further updates move the car but skip the turn.
     */
    override fun updateSingleDriver(index: Int, driverLoc: LatLng) {
        try {
            Timber.d("Updating")
            driverMapList[index].marker!!.isVisible = true
            val newPos = Location("")
            newPos.latitude = driverLoc.latitude
            newPos.longitude = driverLoc.longitude
            // computeHeading gives degrees clockwise from north; a point due east of the stored
            // point gives 90.
            val bearing = SphericalUtil.computeHeading(driverMapList[index].latLng, driverLoc).toFloat()
            moveVechile(driverMapList[index].marker!!, newPos)
            if (driverMapList[index].isRotate == false) {
                val handler = Handler()
                val start = SystemClock.uptimeMillis()
                val start_rotation = driverMapList[index].marker!!.rotation
                val duration: Long = 1000
                val interpolator = LinearInterpolator()
                handler.post(object : Runnable {
                    override fun run() {
                        try {
                            driverMapList[index].isRotate = true
                            val elapsed = SystemClock.uptimeMillis() - start
                            val t =
                                    interpolator.getInterpolation(elapsed.toFloat() / duration)
                            // Linear blend of start and target: with a start of 0, a bearing of 90
                            // and 500 ms elapsed, t is 0.5 and rot is 45.
                            var rot = t * bearing + (1 - t) * start_rotation
                            if (-rot > 180) {
                                rot /= 2.toFloat()
                            }
                            driverMapList[index].marker!!.rotation = rot
                            if (t < 1.0) {
                                handler.postDelayed(this, 16)
                            } else {

                                // Only when the turn finishes are the new point and bearing
                                // stored, so the next heading is measured from here.
                                driverMapList[index].latLng = driverLoc
                                driverMapList[index].start_rotation = bearing
                                driverMapList[index].isRotate = false
                            }
                        } catch (e: Exception) {
                            Timber.e(e)

                        }
                    }
                })
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Hides the marker, removes it from the map and drops its entry. Every later entry shifts down
     * one index. Errors are only logged.
     */
    override fun removeSingleDriver(index: Int, key: String) {
        Timber.d("removeDiver")
        try {
            driverMapList[index].marker!!.isVisible = false
            driverMapList[index].marker!!.remove()
            driverMapList[index].marker = null
            driverMapList.remove(driverMapList[index])
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Clears the map, starts a new empty list and a new worker pointed at this activity, then has
     * it redraw cars.
     */
    override fun didKillTrackingDriver() {
        mMap.clear()
        driverMapList = ArrayList()
        driverWorker = DriversWorker(common, geoFireDriver, drivers!!)
        driverWorker!!.delegate = this
        driverWorker!!.refreshCarMarker()
    }

    /**
     * Back steps up one level from the current step. MAIN needs two presses within 2000 ms to
     * exit, the autocomplete steps return to MAIN, and the waiting and confirm steps reset the
     * whole order.
     */
    override fun onBackPressed() {
        when (interactionState) {
            InteractionState.MAIN -> {
                mMapAnimator.stopRouteAnim()
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed()
                    return
                }
                doubleBackToExitPressedOnce = true
                Toast.makeText(this, "Please tap BACK again to exit", Toast.LENGTH_SHORT).show()
                Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            }
            InteractionState.AUTO_COMPLETE_PICKUP -> {
                heightMapTo(1f)
                interactionState = InteractionState.MAIN
                pinIcon2.visibility = View.VISIBLE
                fast.visibility = View.VISIBLE
                removeAutoCompletefrg()
                showWhereTo(riderLocations!!)
            }
            InteractionState.AUTO_COMPLETE_DROPOFF -> {
                heightMapTo(1f)
                pinIcon2.visibility = View.VISIBLE
                interactionState = InteractionState.MAIN
                fast.visibility = View.VISIBLE
                removeAutoCompletefrg()
                showWhereTo(riderLocations!!)
            }
            InteractionState.EDIT_PICKUP_AFTER_DRAW -> {
                fast.visibility = View.VISIBLE

            }
            InteractionState.EDIT_DROPOFF_AFTER_DRAW -> {
                fast.visibility = View.VISIBLE
            }
            // Dropping mLatLngBounds makes the position button centre on the user again. The map
            // is cleared and cars are redrawn after the reset.
            InteractionState.WAITING_TO_CONFIRM -> {
                pinIcon2.visibility = View.VISIBLE
                resetOrderMap()
                riderLocations!!.mLatLngBounds = null
                getCurrentLocation()
                interactionState = InteractionState.MAIN
                heightMapTo(1f)

                interactionState = InteractionState.MAIN
                showWhereTo(riderLocations!!)
                mMap.clear()
                driverWorker!!.refreshCarMarker()
                fast.visibility = View.VISIBLE
            }
            // Also marks drop-off as the edited end, so the next camera stop geocodes into the
            // destination.
            InteractionState.CONFIRM_REQUEST_SCREEN -> {
                fast.visibility = View.VISIBLE
                pinIcon2.visibility = View.VISIBLE
                resetOrderMap()
                riderLocations!!.mLatLngBounds = null
                getCurrentLocation()
                interactionState = InteractionState.MAIN
                heightMapTo(1f)

                interactionState = InteractionState.MAIN
                showWhereTo(riderLocations!!)
                interactionStateLocations = InteractionState.AUTO_COMPLETE_DROPOFF
            }
            // From searching, back only changes the step and the map height; no panel is swapped
            // here.
            InteractionState.SEARCHING_DRIVER -> {
                interactionState = InteractionState.CONFIRM_REQUEST_SCREEN
                heightMapTo(1f)
            }
            InteractionState.WAITING_DRIVER_TO_ARRIVE -> {
                fast.visibility = View.VISIBLE
                heightMapTo(1f)
                pinIcon2.visibility = View.VISIBLE
                interactionStateLocations = InteractionState.AUTO_COMPLETE_DROPOFF
                interactionState = InteractionState.MAIN
            }
            else -> {}
        }
    }

    /**
     * The worker is stopped with killFirebase(false) and set to null before the activity is torn
     * down.
     */
    override fun onDestroy() {
        if (driverWorker != null) {
            driverWorker!!.killFirebase(false)
            driverWorker = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onRestart() {
        super.onRestart()
        when (interactionState) {
            InteractionState.MAIN -> {
            }
            InteractionState.AUTO_COMPLETE_PICKUP -> {
            }
            InteractionState.AUTO_COMPLETE_DROPOFF -> {
            }
            InteractionState.EDIT_PICKUP_AFTER_DRAW -> {
            }
            InteractionState.EDIT_DROPOFF_AFTER_DRAW -> {
            }
            InteractionState.WAITING_TO_CONFIRM -> {
            }
            InteractionState.CONFIRM_REQUEST_SCREEN -> {
            }
            InteractionState.SEARCHING_DRIVER -> {
            }
            InteractionState.WAITING_DRIVER_TO_ARRIVE -> {
            }
            else -> {}
        }
    }

    /**
     * Stores the step name under "STATE" and riderLocations as a Serializable. onCreate and
     * onRestoreInstanceState read these same keys, so any rename must change all three.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("STATE", interactionState.toString())
        outState.putSerializable("riderLocations", riderLocations)
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs after onStart and sets the same step onCreate already read. The !! relies on
     * onSaveInstanceState having written "STATE".
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        interactionState = InteractionState.valueOf(savedInstanceState.getString("STATE")!!)
        super.onRestoreInstanceState(savedInstanceState)
    }


    /**
     * Returns to MAIN with a new, empty RiderLocations and a cleared map and fields, and stops the
     * worker's listening. It then runs the click listener of sendorder or droporder, depending on
     * which end was last being edited.
     */
    private fun resetOrderMap() {
        interactionState = InteractionState.MAIN
        mMap.clear()
        driverWorker!!.killFirebase()
        riderLocations= RiderLocations()
        place_pickup_search_new.text = ""
        place_dropoff_search_new.text = ""
        if (interactionStateLocations == InteractionState.AUTO_COMPLETE_PICKUP) {
            sendorder.performClick()
        } else {
            droporder.performClick()
        }
    }

    /**
     * Loads Font.otf from assets and passes every top-level item and each submenu item to
     * applyFont.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.navigation_menu, menu)

        val font = Typeface.createFromAsset(assets, "Font.otf")
        val size = menu!!.size()
        for (i in 0 until size) {
            val menuItem = menu.getItem(i)
            val submenu = menuItem.subMenu

            if (submenu != null && submenu.size() > 0) {
                for (j in 0 until submenu.size()) {
                    val subMenuItem = submenu.getItem(j)
                    applyFont(subMenuItem, font)
                }
            }

            applyFont(menuItem, font)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (t!!.onOptionsItemSelected(item)) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Looks up the drawer layout and the navigation view. Item selections go to a
     * NavigationItemListener built with this activity.
     */
    private fun initMenu() {

        dl = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        nv = findViewById<View>(R.id.nv) as NavigationView
        nv!!.setNavigationItemSelectedListener(NavigationItemListener(this))
    }

    fun animiateSearchContainerMarginTo(valueTop: Int, i: Int) {

    }


    /**
     * Attaches every click, text and place listener and requests the map asynchronously. It must
     * run in onCreate before any of these views is used.
     */
    private fun initEvents() {

        // Quick order: uses the current fix as both pickup and destination and keeps the last
        // known address for both. Example: with pickup "A" and destination "B", both ends become
        // "A"; with no pickup address, both become "B".
        fast.setOnClickListener { view ->
            // Without a location fix only an error is shown, as for the current-position button.
            if (userCurrentLocation == null) {
                Alert.getInstance().showMessageError(this, "Check your GPS Locations")
                return@setOnClickListener
            }
            val lastKnownAddress = if (riderLocations!!.pickupLocationAddress.isNotEmpty()) {
                riderLocations!!.pickupLocationAddress
            } else {
                riderLocations!!.distinationAddress
            }
            // A new RiderLocations drops the markers, bounds and figures of the previous trip.
            riderLocations = null
            riderLocations = RiderLocations()

            place_pickup_search_new.text=""
            place_dropoff_search_new.text=""
            // userCurrentLocation holds a fix here, checked above.
            val latLng = LatLng(userCurrentLocation!!.latitude, userCurrentLocation!!.longitude)
            riderLocations!!.pickupLocation = latLng
            riderLocations!!.distinationLocation = latLng
            riderLocations!!.pickupLocationAddress = lastKnownAddress
            riderLocations!!.distinationAddress = lastKnownAddress

            fast.visibility = View.GONE
             // Both addresses equal lastKnownAddress, so when it is empty confirmAndDrawDirection
             // takes its error path instead of drawing a route.
             onConfirmLocation()
        }

        droporder.setOnClickListener(DropOrderClickListener(this))
        sendorder.setOnClickListener(SendOrderClickListener(this))
        if (interactionStateLocations == InteractionState.AUTO_COMPLETE_PICKUP) {
            pinIcon2.setColorFilter(ContextCompat.getColor(mContext!!, R.color.kellygreen))
        } else {
            pinIcon2.setColorFilter(ContextCompat.getColor(mContext!!, R.color.red))
        }


        // Tapping the pickup icon makes pickup the edited end and tints the pin green. The address
        // updates on the next camera stop.
        pickIcon.setOnClickListener { view ->
            YoYo.with(Techniques.Bounce)
                    .duration(1000)
                    .playOn(pickIcon)
            interactionStateLocations = InteractionState.AUTO_COMPLETE_PICKUP
            pinIcon2.setColorFilter(ContextCompat.getColor(mContext!!, R.color.kellygreen))


        }

        // The drop-off counterpart: makes drop-off the edited end and tints the pin red.
        dropicon.setOnClickListener { view ->
            YoYo.with(Techniques.Bounce)
                    .duration(1000)
                    .playOn(dropicon)
            interactionStateLocations = InteractionState.AUTO_COMPLETE_DROPOFF
            pinIcon2.setColorFilter(ContextCompat.getColor(mContext!!, R.color.red))


        }

        // The menu button opens the start-side drawer, or closes it when it is already open.
        menu.setOnClickListener(View.OnClickListener { if (dl!!.isDrawerOpen(Gravity.START)) dl!!.closeDrawer(Gravity.START) else dl!!.openDrawer(Gravity.START) })

        // getMapAsync delivers onMapReady later. mMap is assigned only there, so nothing before
        // that callback may use it.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragmentContainer) as SupportMapFragment
        mapFragment.getMapAsync(this)
        backBar.visibility = View.VISIBLE




        places = supportFragmentManager.findFragmentById(R.id.place_autocomplete_pickup) as AutocompleteSupportFragment
        Distinationplaces = supportFragmentManager.findFragmentById(R.id.place_autocomplete_distination) as AutocompleteSupportFragment

        // Limits the data returned for a chosen place to address, name, coordinates and address
        // components.
        places!!.setPlaceFields( Arrays.asList(Place.Field.ADDRESS, Place.Field.NAME, Place.Field.LAT_LNG,Place.Field.ADDRESS_COMPONENTS))
        Distinationplaces!!.setPlaceFields(Arrays.asList(Place.Field.ADDRESS, Place.Field.NAME, Place.Field.LAT_LNG,Place.Field.ADDRESS_COMPONENTS))
        Distinationplaces!!.setMenuVisibility(false)

        // A pickup place picked in this fragment is only logged. An error shows its status in a
        // snackbar.
        places!!.setOnPlaceSelectedListener(object : PlaceSelectionListener {
            override fun onPlaceSelected(place: Place) {
                Log.d("places_jdoe", "" + place)
            }

            override fun onError(status: Status) {
                Snackbar.make(findViewById(android.R.id.content), "" + status, Snackbar.LENGTH_SHORT).show()
                Log.d("places jdoe", "" + status)
            }
        })

        // Drop-off selections are handled by a PlaceListener.
        Distinationplaces!!.setOnPlaceSelectedListener(PlaceListener())

        // With trip bounds set, the button fits the trip. Otherwise it needs a known current
        // location, then recentres and loads drivers around it. Exceptions are logged.
        currentPosition.setOnClickListener { v ->
            try {
                if (riderLocations!!.mLatLngBounds != null) {
                    getCurrentBoundTrip()
                } else {

                    if (riderLocations!!.currentLocation == null) {
                        Alert.getInstance().showMessageError(this, "Check your GPS Locations")
                        return@setOnClickListener
                    }
                    getCurrentLocation()
                    driverWorker!!.startLoadDriversAt(riderLocations!!.currentLocation!!)

                }
            } catch (e: Exception) {
                Timber.e(e)
            }

        }
        // Opens pickup editing at full height. confirmAndDrawDirection also triggers this listener
        // through performClick.
        place_pickup_search_new.setOnClickListener { view: View? ->
            interactionState = InteractionState.AUTO_COMPLETE_PICKUP
            interactionStateLocations = InteractionState.AUTO_COMPLETE_PICKUP
            heightMapTo(1f)
            selectType = LocationSelectType.pickUp
            startEditinglocations(LocationSelectType.pickUp, interactionState!!)

        }

        // Opens drop-off editing at full height, like the pickup field does for pickup.
        place_dropoff_search_new.setOnClickListener { view: View? ->
            heightMapTo(1f)
            interactionState = InteractionState.AUTO_COMPLETE_DROPOFF
            interactionStateLocations = InteractionState.AUTO_COMPLETE_DROPOFF
            selectType = LocationSelectType.dropOff
            startEditinglocations(LocationSelectType.dropOff, interactionState!!)



        }

        place_dropoff_search_new.addTextChangedListener(filterTextWatcher)
        place_pickup_search_new.addTextChangedListener(filterTextWatcher)
        backButtonSearchLayout.setOnClickListener(BackButtonClickListener)

        // Needs a drop-off address to go on. The pickup address is checked afterwards in
        // confirmAndDrawDirection.
        nextBtn.setOnClickListener { view ->
            if (riderLocations!!.distinationAddress == "") {
                Alert.getInstance().showMessageError(this, this.resources.getString(R.string.msgdrop))

            } else {
                onConfirmLocation()
            }
        }


        // Toggles between normal and satellite maps, tinting the icon orange for satellite and
        // white for normal. Any other map type is left unchanged.
        sataliteView.setOnClickListener {
            when (mMap.mapType) {
                GoogleMap.MAP_TYPE_NORMAL -> {
                    mMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
                    sataliteViewIcon.setColorFilter(ContextCompat.getColor(mContext!!, R.color.quantum_orange))

                }
                GoogleMap.MAP_TYPE_SATELLITE -> {
                    mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                    sataliteViewIcon.setColorFilter(ContextCompat.getColor(mContext!!, R.color.white))
                }
            }


        }

    }
}
