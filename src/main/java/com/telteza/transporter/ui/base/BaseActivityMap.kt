/*
 * Serves as the abstract base for map screens: it sets up locale and layout direction, Firebase
 * and GeoFire references, location tracking and the fragments used to plan a trip, and subclasses
 * supply setUp, listeners and initilizeMap. onCreate builds the presenters and one shared
 * RiderLocations, which most methods then read and write through riderLocations!!. Location
 * arrives on two paths: fused updates started by setupLocation after permission and Play services
 * checks, and LocationManager callbacks registered by getLastKnownLocation. Both paths feed
 * mLocation, userCurrentLocation and riderLocations.currentLocation, and getCurrentLocation turns
 * that into a camera move and an address lookup. The show* methods swap fragments into
 * SetLocationsBox and move interactionState, which decides whether fused fixes are applied at all.
 */
package com.telteza.transporter.ui.base

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate
import com.akexorcist.localizationactivity.core.OnLocaleChangedListener
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.FcmModel.Tolken
import com.telteza.transporter.data.local.data.RiderModel.RiderLocations
import com.telteza.transporter.data.local.data.SessionManager
import com.telteza.transporter.data.local.data.mapModel.Direction
import com.telteza.transporter.data.local.data.mapModel.LocationPlace
import com.telteza.transporter.data.local.data.remote.api.IDirectionMapService
import com.telteza.transporter.data.local.data.remote.api.IFCMService
import com.telteza.transporter.data.local.data.remote.api.IGoogleApiService
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.di.contextModule
import com.telteza.transporter.helper.Common
import com.telteza.transporter.helper.LocaleHelper
import com.telteza.transporter.helper.MapAnimator
import com.telteza.transporter.helper.Utilites
import com.telteza.transporter.helper.extentions.translate
import com.telteza.transporter.ui.map.InteractionState
import com.telteza.transporter.ui.map.LocationSelectType
import com.telteza.transporter.ui.map.UserLocationPresnter
import com.telteza.transporter.ui.map.auto_complete
import com.telteza.transporter.ui.map.mapPresenter
import com.telteza.transporter.ui.map.requestBooking
import com.telteza.transporter.ui.map.searching_driver
import com.telteza.transporter.ui.map.where_to_init
import com.telteza.transporter.ui.splash.SplashActivity
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoQuery
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.libraries.places.api.Places
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.google.maps.android.SphericalUtil
import com.dallatro.uber.driver.app.Helper.pushNotification
import com.tapadoo.alerter.Alerter

import java.io.IOException
import java.util.ArrayList
import java.util.Locale

import okhttp3.RequestBody

import okio.Buffer

import org.koin.android.ext.android.inject
import org.koin.core.context.loadKoinModules

import timber.log.Timber

import uk.co.chrisjenx.calligraphy.CalligraphyConfig

/**
 * The map-camera, connection and fragment callbacks are overridden here, most with empty bodies,
 * so each subclass overrides only the ones it needs.
 */
abstract class BaseActivityMap : AppCompatActivity(), OnMapReadyCallback,

	GoogleApiClient.ConnectionCallbacks,

	GoogleApiClient.OnConnectionFailedListener,

	LocationListener, GoogleMap.OnMapLongClickListener,
	GoogleMap.OnMapClickListener, GoogleMap.OnCameraIdleListener,
	GoogleMap.OnCameraMoveStartedListener,
	GoogleMap.OnCameraMoveListener,
	GoogleMap.OnCameraMoveCanceledListener,
	auto_complete.OnFragmentAutoCompleteInteractionListener,
	where_to_init.OnFragmentInteractionWhereToListener,
	searching_driver.OnFragmentInteractionSearchDriverListener, OnLocaleChangedListener{

	/**
	 * Built at construction time with this activity, before onCreate has run.
	 */
	var drawPathRunnable: Runnable = DrawPathRunnable(this)
	/**
	 * Latest applied fix from either location path; getCurrentLocation returns early while it is
	 * null.
	 */
	var userCurrentLocation: Location? = null
	/**
	 * Chosen in getCurrentLocation from interactionStateLocations and passed to the address
	 * lookup; in any other state it keeps its previous value.
	 */
	var  selectType : LocationSelectType = LocationSelectType.pickUp
	var  dl: DrawerLayout? = null
	var  t: ActionBarDrawerToggle? = null
	var  nv: NavigationView? = null
	var  prefs: SharedPreferences? = null
	var  userLocationPresnter: UserLocationPresnter? = null
	/**
	 * Filled in onCreate with four raw resource ids; this class never reads the list.
	 */
	var  rawArray = ArrayList<Int>()
	var  mPresenter: mapPresenter? = null
	/**
	 * Fused fixes are applied only while this is MAIN; showConfirmButton, showPriceAndInfo and
	 * showSearching move it to WAITING_TO_CONFIRM, CONFIRM_REQUEST_SCREEN and SEARCHING_DRIVER.
	 */
	var  interactionState : InteractionState? = InteractionState.MAIN
	/**
	 * Says which field auto-complete fills; showWhereTo resets it to drop-off, and once it is
	 * CONFIRM_REQUEST_SCREEN, getCurrentLocation leaves selectType unchanged.
	 */
	var  interactionStateLocations :InteractionState? = InteractionState.AUTO_COMPLETE_DROPOFF
	/**
	 * This is a delegate for activity behavior. Everything is done through `localizationDelegate` instance.
	 * It allows adding Localization ability to the activity without breaking original lifecycle of it.
	 * From outside of activity, there is no way to distinguish delegate is working or not.
	 */
	private val localizationDelegate = LocalizationActivityDelegate(this)
	/**
	 * Koin injects these lazily, so the first access happens during onCreate, after the super call
	 * has not yet run.
	 */
	protected val localeHelper: LocaleHelper by inject()
	protected val prefsDao: PrefsDao by inject()
	/**
	 * Nothing in this class assigns the map, so a subclass must set it before the map-using
	 * methods run; getCurrentBoundTrip and onResume check isInitialized first, and the others
	 * access it directly.
	 */
	lateinit var mMap: GoogleMap
	var  mapFragment: SupportMapFragment? = null
	var  locationManager: LocationManager? = null
	var  geoFireDriver: GeoFire? = null
	var  geoQueryLoadAllDriver: GeoQuery? = null
	var  mGoogleApiClient: GoogleApiClient? = null
	var  provider: String? = null
	var  handler: Handler? = null
	var  mLocationRequest: LocationRequest? = null
	/**
	 * Created in onCreate and replaced by a fresh instance in the lastLocation success handler,
	 * which drops any pickup, drop-off, markers and bounds held by the old one.
	 */
	var  riderLocations: RiderLocations? = null
	var  mLocation: Location? = null
	var  mUserMarker: Marker? = null
	var  gpsDisabled: Boolean = false
	/**
	 * Points at the auto-complete fragment while it is shown; removeAutoCompletefrg clears it.
	 */
	var  mDelegatePin: UpdateFromPin? = null
	var  mContext: Context? = null
	var  currentposition: LatLng? = null
	/**
	 * Holds the decoded points of the route most recently handled by drawDirectionpathLine.
	 */
	var  polyLineList: List<LatLng>? = null
	var  polyLineOption: PolygonOptions? = null
	var  blackPolyline: Polyline? = null
	var  greyPolyLine: Polyline? = null
	var  blackPolyLine: Polyline? = null
	var  startPosition: LatLng? = null
	var endPosition: LatLng? = null
	var carMarker: Marker? = null
	/**
	 * drawDirectionpathLine resets index to -1 and next to 1; nothing in this class reads them
	 * afterwards.
	 */
	var index: Int? = null
	var next: Int? = null
	var isActivePinGeo: Boolean =false
	var auth: FirebaseAuth? = null
	val progressDialog: ProgressDialog by inject()
	var db: FirebaseDatabase? = null
	var users: DatabaseReference? = null
	var drivers: DatabaseReference? = null
	var  user_driver_tbl: DatabaseReference? = null
	protected val mServerManager: ServerManager by inject()
	protected val mService: IGoogleApiService by inject()
	protected val mMapAnimator: MapAnimator by inject()
	protected val mFCMService:IFCMService by inject()
	protected val mCustomeNotfications: pushNotification by inject()
	protected val mDirectionMapService: IDirectionMapService by inject()
	protected val common: Common by inject()
	/**
	 * setTagName replaces this with the calling activity's local class name.
	 */
	var TAG = "BaseActivity"
	val session: SessionManager by inject()

	abstract fun setUp()
	abstract fun listeners()
	/**
	 * onResume calls this only when there is no current location yet, a location provider is
	 * enabled and the map is already initialized.
	 */
	protected abstract fun initilizeMap()

	override fun onCreate(savedInstanceState: Bundle?) {

		// The delegate is registered and started before super.onCreate, so the stored locale is in
		// place before any view is inflated.
		localizationDelegate.addOnLocaleChangedListener(this)

		localizationDelegate.onCreate()

		mContext = this
		prefs = getSharedPreferences("com.virdim.app", Context.MODE_PRIVATE)
		val configuration = resources.configuration
		// common.langUI is refreshed from the delegate in onResume, so on the very first create it
		// holds whatever value Common started with.
		configuration.setLayoutDirection(Locale(common.langUI))

		resources.updateConfiguration(configuration, resources.displayMetrics)

		// set view direction
		if (currentLanguage.language == "ar")
			// Only the language code ar gives right-to-left; every other code gives left-to-right.
			window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
		else
			window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR

		// The full-screen flag and action-bar hiding are set on the window before the super call
		// and before any content view exists.
		window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
		this.actionBar?.hide()
		super.onCreate(savedInstanceState)
		rawArray.add(R.raw.assasin_creed)
		rawArray.add(R.raw.uber_style)
		rawArray.add(R.raw.game_style)
		rawArray.add(R.raw.vintage_style)
		mContext = this
		// Runs asynchronously; the token is stored later in the completion listener.
		initFireBaseToken()
		// Both presenters take this activity, so they are created only after mContext is assigned.
		mPresenter = mapPresenter(mContext!!, common, mServerManager, prefsDao)
		userLocationPresnter = UserLocationPresnter(mContext!!, common, mServerManager, prefsDao)
		// onResume reads riderLocations!!.currentLocation, so this object must exist before the
		// first resume.
		riderLocations = RiderLocations()
		polyLineList = ArrayList()
		// Sets the process-wide default font again on every create.
		CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
				.setDefaultFontPath("Arkhip_font.ttf")
				.build()

		)
		locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
		val mFirebaseMessaging: FirebaseMessaging =  FirebaseMessaging.getInstance()
		mFirebaseMessaging.setAutoInitEnabled(true)
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
		// Registers a Koin module built from this activity's context; this happens on each
		// onCreate.
		loadKoinModules(contextModule(this))
		mContext = this
		auth = FirebaseAuth.getInstance()
		db = FirebaseDatabase.getInstance()
		// Table names come from Common; these references do not read or write anything until used.
		users = db!!.getReference(common.user_rider_tbl)
		user_driver_tbl= db!!.getReference(common.user_driver_tbl)

		// Places holds process-wide state, so it is initialized only on the first activity that
		// gets here.
		if (!Places.isInitialized()) {
			Places.initialize(applicationContext, resources.getString(R.string.google_diection_api))
		}

		drivers = FirebaseDatabase.getInstance().getReference(common.driver_tbl)
		// GeoFire stores and queries driver positions under the drivers reference.
		geoFireDriver = GeoFire(drivers)

	}

	/**
	 * Shows the auto-complete fragment for the given select type, passing the old pickup and
	 * drop-off addresses only when those places are non-null. The fragment becomes both the pin
	 * delegate and the listener. The search bar, locations box, next button and type buttons are
	 * hidden; removeAutoCompletefrg does not show them again, so whoever closes the fragment must
	 * restore them.
	 */
	fun showAutoCompletefrg(placePickup: LocationPlace?, placeDropOff: LocationPlace?, type: LocationSelectType) {
		val frgment = auto_complete.newInstance()
		mDelegatePin = frgment
		frgment.listener = this
		val args = Bundle()
		placePickup?.let {
			args.putString("ARG_LOCATION_OLD_PICKUP", placePickup.address)
		}
		placeDropOff?.let {
			args.putString("ARG_LOCATION_OLD_DROP_OFF", placeDropOff.address)
		}
		args.putSerializable("ARG_LOC_TYPE", type)
		frgment.arguments = args
		// commitAllowingStateLoss does not throw after onSaveInstanceState, but such a transaction
		// can be lost if the activity is restored.
		supportFragmentManager.beginTransaction().replace(R.id.autoCompleteContainer, frgment, "autoFragment").commitAllowingStateLoss()
		findViewById<ConstraintLayout>(R.id.autoCompleteContainer).bringToFront()

		findViewById<RelativeLayout>(R.id.searchContainer).visibility = View.GONE

		findViewById<LinearLayout>(R.id.SetLocationsBox).visibility = View.GONE

		findViewById<AppCompatButton>(R.id.nextBtn).visibility = View.GONE

		findViewById<LinearLayout>(R.id.buttonContainerType).visibility = View.GONE



	}

	/**
	 * Clears the child views of both containers directly, without a fragment transaction, and
	 * drops the pin delegate.
	 */
	fun removeAutoCompletefrg() {
		findViewById<ConstraintLayout>(R.id.autoCompleteContainer).removeAllViews()
		findViewById<ConstraintLayout>(R.id.bottomControSetlocation).removeAllViews()
		mDelegatePin = null
	}

	/**
	 * Only the state changes, but leaving MAIN also stops fused fixes from moving the current
	 * location.
	 */
	fun showConfirmButton() {
		interactionState = InteractionState.WAITING_TO_CONFIRM
	}

	/**
	 * Every fragment method here reuses the autoFragment tag and replaces whatever SetLocationsBox
	 * held, so only one of these panels can be present at a time.
	 */
	fun showPriceAndInfo(rider: RiderLocations, is_Found_driver: Boolean = false) {
		removeAutoCompletefrg()
		interactionStateLocations = InteractionState.CONFIRM_REQUEST_SCREEN
		interactionState = InteractionState.CONFIRM_REQUEST_SCREEN
		val bookingFrg = requestBooking.newInstance()
		val bundle = Bundle()
		bundle.putSerializable("Riderlocation", rider)
		bundle.putBoolean("is_Found_driver", is_Found_driver)
		bookingFrg.setArguments(bundle)
		supportFragmentManager.beginTransaction().replace(R.id.SetLocationsBox, bookingFrg, "autoFragment").commitAllowingStateLoss()
	}

	/**
	 * Stops the route animation and clears the auto-complete views at once, but commits the
	 * where-to fragment 50 ms later. That delayed block runs after this method has returned, so it
	 * is outside the try.
	 */
	fun showWhereTo(rider: RiderLocations, is_Found_driver: Boolean = false) {
		try {
			mMapAnimator.stopRouteAnim()
			removeAutoCompletefrg()
			interactionStateLocations = InteractionState.AUTO_COMPLETE_DROPOFF
			val whereToFragment = where_to_init.newInstance()
			whereToFragment.listener = this
		    // A Handler built with no arguments posts to the looper of the thread that creates it.
		    Handler().postDelayed(
				{
					var bundle = Bundle()
					bundle.putSerializable("Riderlocation", rider)
					bundle.putBoolean("is_Found_driver", is_Found_driver)
					whereToFragment.setArguments(bundle)

					supportFragmentManager.beginTransaction()
						.replace(R.id.SetLocationsBox, whereToFragment, "autoFragment")
						.commitAllowingStateLoss()

			    },
			    50
		   )

		} catch (e: Exception) {

		}
	}

    override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
    }

    /**
     * Enters the SEARCHING_DRIVER state, which stops fused fixes from updating the location, and
     * shows the searching fragment with the rider data.
     */
    fun showSearching(rider: RiderLocations, is_Found_driver: Boolean = false) {
		removeAutoCompletefrg()
		interactionState = InteractionState.SEARCHING_DRIVER
		val frgment = searching_driver.newInstance()
		frgment.setListener(this)
		val args = Bundle()
		args.putSerializable("Riderlocation", rider)
		args.putBoolean("is_Found_driver", is_Found_driver)
		frgment.arguments = args
		supportFragmentManager.beginTransaction().replace(R.id.SetLocationsBox, frgment, "autoFragment").commitAllowingStateLoss()
	}

	fun getCurrentBoundTrip() {
		if (riderLocations!!.mLatLngBounds != null && this::mMap.isInitialized) {
			val mWidth = resources.displayMetrics.widthPixels
			// The padding is 12% of screen width, e.g. 1080 px gives 129 px on each side. The call
			// does nothing while no route bounds are stored or before the map is ready.
			var zoomCameraUpdate  = CameraUpdateFactory.newLatLngBounds(riderLocations!!.mLatLngBounds, (mWidth * 0.12).toInt())
			mMap.animateCamera(zoomCameraUpdate)
		}

	}

	/**
	 * Bounds are cleared first, so getCurrentBoundTrip does nothing until a route is drawn again;
	 * this happens even when there is no fix and the method returns early. The camera then
	 * animates over durationShow ms, 1000 by default, to zoom 15 with bearing 0 and tilt 1, and
	 * the presenter looks up the address for the chosen select type.
	 */
	fun getCurrentLocation(durationShow:Int = 1000) {
		riderLocations!!.mLatLngBounds = null
		val loc = userCurrentLocation ?: return
		val currentLocation = LatLng(loc.latitude, loc.longitude)
		riderLocations!!.currentLocation = currentLocation
		mUserMarker?.remove()
		// Animate and zoom camera to user location
		val cameraPosition = CameraPosition.Builder()
				.target(LatLng(currentLocation.latitude, currentLocation.longitude))
				.zoom(15f).bearing(0f).tilt(1f)
				.build()

		// mMap must already be assigned; no callback is passed for when the animation ends.
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), durationShow, null)

		if (interactionStateLocations == InteractionState.AUTO_COMPLETE_PICKUP)
			selectType = LocationSelectType.pickUp
		else if (interactionStateLocations == InteractionState.AUTO_COMPLETE_DROPOFF)
			selectType = LocationSelectType.dropOff

		//Fetch Address from specific Location
		mPresenter!!.getAddressFromLocation(
				currentLocation.latitude,
				currentLocation.longitude,
				selectType)
	}

	fun rotateMarker(mCurrent: Marker, toRotation: Int, mMap: GoogleMap) {

		val handler = Handler()
		val start = SystemClock.uptimeMillis()
		val startRotation = mCurrent.rotation
		val duration = 1000L

		val interpolator = LinearInterpolator()

		// Reposts itself about every 16 ms, so the turn lasts about one second and ends once
		// progress reaches 1.
		var runn = object : Runnable {
			override fun run() {
				val elapsedTime = SystemClock.uptimeMillis() - start
				val progress = interpolator.getInterpolation(elapsedTime.toFloat() / duration)

				var rot = (progress * toRotation + (1 - progress) * startRotation).toFloat()
				val bearing = -rot * 180 / 3.14f

				mCurrent.rotation = bearing

				if (progress < 1) {
					handler.postDelayed(this, 16)
				}

			}
		}
		handler.post(runn)
	}

	/**
	 * Animates the marker from its current position to a new position.
	 * @param myMarker The marker representing the car.
	 * @param finalPosition The new position of the car.
	 */
	fun moveVechile(myMarker: Marker, finalPosition: Location) {

		// The start is captured once, so each frame blends linearly from start to target. For
		// example, from (10, 20) to (12, 24) at t = 0.5 the marker is at (11, 22).
		val startPosition = myMarker.position

		val handler = Handler()
		val start = SystemClock.uptimeMillis()
		val interpolator = AccelerateDecelerateInterpolator()
		val durationInMs = 1000f
		handler.post(object : Runnable {
			override fun run() {
				var elapsed = SystemClock.uptimeMillis() - start
				// Past the duration the interpolator would turn back, so the input stops at 1.
				var t = interpolator.getInterpolation(Math.min(1f, elapsed / durationInMs))
				var lng = t * finalPosition.longitude + (1 - t) * startPosition.longitude
				var lat = t * finalPosition.latitude + (1 - t) * startPosition.latitude
				var newPosition = LatLng(lat, lng)
				myMarker.position = (newPosition)
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16)
				} else {
					// The marker is made visible only when the move ends, so a caller can hide it
					// while it travels.
					myMarker.isVisible = true

				}
			}
		})
	}

	/**
	 * computeHeading gives degrees clockwise from north in the range -180 to 180; from (0, 0) to
	 * (0, 1) it gives 90.
	 */
	fun calculateBearing(latu: Double, lngu: Double, lat2: Double, lng2: Double): Float {
		val person1 = LatLng(latu, lngu)
		val person2 = LatLng(lat2, lng2)
		return SphericalUtil.computeHeading(person1, person2).toFloat()
	}

	fun rotateMarkerNew(marker: Marker, toRotation: Float, startRotation: Float) {
		val duration = 500L
		val handler = Handler()
		val start = SystemClock.uptimeMillis()
		val interpolator = LinearInterpolator()
		var t = 0f
		handler.post(object : Runnable {
			override fun run() {
				val elapsed = (SystemClock.uptimeMillis() - start).toFloat()
				// This is a linear turn over 500 ms; the stored rotation is the negated
				// interpolated value, wrapped by 360 past 180.
				t = interpolator.getInterpolation(elapsed / duration)
				var rot = t * toRotation + (1 - t) * startRotation
				// For example, from 0 to 90 at t = 0.5, rot is 45 and the rotation is -45; if rot
				// is -200, -rot is 200, which is over 180, so the rotation becomes -160.
				marker.rotation = if (-rot > 180) -rot - 360 else -rot
				if (t < 1.0) {
					handler.postDelayed(this, 16)
				}
			}
		})

	}

	open fun startlocationUpdates() {
		// With no permission nothing starts here; checkLocationPermission has already asked, and a
		// grant reaches setupLocation, which calls this again.
		if (checkLocationPermission()) {

			val request = LocationRequest()
			request.interval = common.UPDATE_INTERVAL.toLong()
			request.fastestInterval = common.FATEST_INTERVAL.toLong()
			request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
			request.smallestDisplacement = common.DISPLACMENT.toFloat()

			// Only the newest request stays registered; onDestroy removes it.
			locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
			 // locationCallback becomes non-null only after an earlier call has assigned
			 // fusedLocationClient, so the removal above and the one in onDestroy never read the
			 // lateinit field before it is assigned.
			 fusedLocationClient =  LocationServices.getFusedLocationProviderClient(this)
			fusedLocationClient.requestLocationUpdates(request,object :
				LocationCallback(){
				override fun onLocationResult(locationResult : LocationResult){
					for (location in locationResult.locations){
						Log.i("MainActivityl ", ""+location.getLatitude()) ;
						Log.i("MainActivityg ", ""+location.getLongitude()) ;
						// Fixes are applied only in the MAIN state. Each one updates the current
						// location and keeps the pickup and drop-off chosen so far.
						if(interactionState == InteractionState.MAIN){
							mLocation = location
							common.mLocation = location
							userCurrentLocation = mLocation
							riderLocations!!.currentLocation = LatLng(location.latitude,location.longitude)
							// The camera follows only the first fused fix. The lastLocation result
							// below recentres on every call of this method made in the MAIN state.
							if(!isGetFirstTime){
								getCurrentLocation()
								isGetFirstTime = true
							}
						}
					}
				}
			}.also { locationCallback = it },null)
			// The cached fix can be null when the device has none; the success handler ignores
			// null and ignores any fix that arrives outside the MAIN state.
			fusedLocationClient.lastLocation
					.addOnSuccessListener(object :OnSuccessListener<Location?>{
						override fun onSuccess(location: Location?) {
							if (location != null && interactionState == InteractionState.MAIN){
								Timber.d("/////////////////////location")
								Timber.d("/////////////////////location" + location.latitude + "/location " + location.longitude)
								mLocation = location
								common.mLocation = location
								userCurrentLocation = mLocation
								// Replacing the object here discards route bounds, markers and
								// chosen places held by the previous RiderLocations.
								riderLocations = RiderLocations()
								riderLocations!!.currentLocation = LatLng(mLocation!!.latitude, mLocation!!.longitude)
								getCurrentLocation()
							}
						}
					})
			}
	}

	/**
	 * Returns true only when fine location is already granted. Otherwise it starts a request, with
	 * an explanation dialog first when the system asks for one, and returns false at once; the
	 * answer arrives later in onRequestPermissionsResult.
	 */
	fun checkLocationPermission(): Boolean {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				AlertDialog.Builder(this).setTitle("Allow location")
					.setMessage("Please allow permisssion to access your location")
					.setPositiveButton("OK") { dialogInerface, i ->

						// Request user to Accept or Deny Permission
						ActivityCompat.requestPermissions(this,
								arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
								common.MY_PERMISSSION_RQUEST_CODE)
					}
					.create()
					.show()
			} else {
				ActivityCompat.requestPermissions(this,
						arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
						common.MY_PERMISSSION_RQUEST_CODE)
			}
			return false
		}
		// If all Permission is ok Return True
		return true
	}

	/**
	 * Walks every provider, including disabled ones, registers this activity for updates on each
	 * one and keeps the cached fix with the smallest accuracy radius. For example, GPS at 20 m
	 * beats network at 50 m. With no cached fix at all, bestLocation stays null and the final !!
	 * throws.
	 */
	fun getLastKnownLocation(): Location {
		val providers = locationManager!!.getProviders(false)
		var bestLocation: Location? = null
		for (provider in providers) {
			if (checkLocationPermission()) {
				// Registering here makes onLocationChanged receive these providers' fixes until
				// stopLocationUpdate removes them.
				locationManager!!.requestLocationUpdates(provider, common.minTime, common.minDistance, this)
				val l = locationManager!!.getLastKnownLocation(provider)
				if (l == null) {
					continue
				}
				if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
					bestLocation = l
				}
			}
		}
		return bestLocation!!
	}

	/**
	 * getBestProvider returns null when no enabled provider meets the criteria, and the !! on the
	 * result then throws.
	 */
	fun getProviderName(): String {
		val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
		val criteria = Criteria()
		criteria.powerRequirement = Criteria.NO_REQUIREMENT // Chose your desired power consumption level.
		criteria.accuracy = Criteria.ACCURACY_FINE // Choose your accuracy requirement.
		criteria.isSpeedRequired = true // Chose if speed for first location fix is required.
		criteria.isAltitudeRequired = false // Choose if you use altitude.
		criteria.isBearingRequired = false // Choose if you use bearing.
		criteria.isCostAllowed = true // Choose if this provider can waste money :-)


		// Provide your criteria and flag enabledOnly that tells
		// LocationManager only to return active providers.
		return locationManager.getBestProvider(criteria, true)!!
	}
	/**
	 * When Play services are missing or out of date, a recoverable error shows the system dialog
	 * under the Common request code, and any other error shows a short snackbar; both cases return
	 * false.
	 */
	fun checkPlayServices(): Boolean {
		var resultCode: Int

		resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, common.PLAY_SERVICSE_RES_RQUEST).show()
			else {
				Snackbar.make(findViewById(android.R.id.content), "This device is not supported", Snackbar.LENGTH_SHORT).show()
			}
			return false
		}
		return true

	}

	/**
	 * Once connected, onConnected calls startlocationUpdates, so setupLocation starts fused
	 * updates twice; the second call removes the first callback before registering its own.
	 */
	fun buildGooleApiClient() {

		mGoogleApiClient = GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addConnectionCallbacks(this)
				.addApi(LocationServices.API)
				.build()
		mGoogleApiClient!!.connect()
	}

	/**
	 * Removes only the LocationManager listener that getLastKnownLocation registered; fused
	 * updates are not affected.
	 */
	fun stopLocationUpdate() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationManager!!.removeUpdates(this)
		}
	}

	/**
	 * Writes the body into an Okio buffer and reads it back as UTF-8; a null body gives an empty
	 * string, and an IOException gives a fixed message instead of the body.
	 */
	fun bodyToString(request: RequestBody?): String {
		try {
			val buffer = Buffer()
			if (request != null)
				request.writeTo(buffer)
			else
				return ""
			return buffer.readUtf8()
		} catch (e: IOException) {
			return "did not work"
		}

	}

	/**
	 * Treats latitude and longitude as a flat grid and returns degrees clockwise from north,
	 * choosing the quadrant from the two comparisons. For example, (0, 0) to (1, 1) gives atan(1)
	 * = 45; (1, 0) to (0, 1) gives 90 - 45 + 90 = 135; (0, 0) to (0, 1) has a zero latitude
	 * difference, so atan of infinity is 90 and the result is 90. The four branches cover every
	 * ordering, so -1 comes back only when every comparison fails, as with NaN coordinates.
	 */
	fun getBearing(startPosition: LatLng, newPos: LatLng): Float {

		var latDiffrence = Math.abs(startPosition.latitude - newPos.latitude)
		var lngDiffrence = Math.abs(startPosition.longitude - newPos.longitude)

		if (startPosition.latitude < newPos.latitude && startPosition.longitude < newPos.longitude)
			return Math.toDegrees(Math.atan((lngDiffrence / latDiffrence).toDouble())).toFloat()
		else if (startPosition.latitude >= newPos.latitude
				&& startPosition.longitude < newPos.longitude)
			return (90 - Math.toDegrees(Math.atan((lngDiffrence / latDiffrence).toDouble()))).toFloat() + 90
		else if (startPosition.latitude >= newPos.latitude && startPosition.longitude >= newPos.longitude)
			return (Math.toDegrees(Math.atan((lngDiffrence / latDiffrence).toDouble())) + 180).toFloat()
		else
			if (startPosition.latitude < newPos.latitude && startPosition.longitude >= newPos.longitude)
				return (90 - Math.toDegrees(Math.atan((lngDiffrence / latDiffrence).toDouble()))).toFloat() + 270
		return -1f

	}


	/**
	 * For each route, the overview polyline is decoded, its bounds are stored and fitted with 12%
	 * padding, pickup and drop-off markers are drawn from inflated layouts, and the route is
	 * animated. riderLocations.pickupLocation and distinationLocation must already be set. A null
	 * route or any failure is logged, and the remaining routes are skipped.
	 */
	fun drawDirectionpathLine(route : List<Direction.Route>?) {
		try {
			mMapAnimator.stopRouteAnim()
		// New pickup and drop-off markers are added for every route, and the stored marker fields
		// keep only the last ones.
		for (i in 0 until route!!.size) {
			Log.d("step" , "2")
			val overviewPolylineModel = route[i].overviewPolyline!!
			polyLineList = Utilites.getInstance().DecodePoly(overviewPolylineModel.points!!)
			val builder = LatLngBounds.Builder()
			for (latLngObj in polyLineList!!) {
				builder.include(latLngObj)
			}

			val bounds = builder.build()
			val mWidth = resources.displayMetrics.widthPixels
			riderLocations!!.mLatLngBounds = bounds
			var zoomCameraUpdate  = CameraUpdateFactory.newLatLngBounds(bounds, (mWidth * 0.12).toInt())
			mMap.animateCamera(zoomCameraUpdate)

			var mMyCenter = mMap.cameraPosition.target

			// make custome info window

			val inflater: LayoutInflater = LayoutInflater.from(this)
			val customePickupContainer = inflater.inflate(R.layout.custome_rider_info_window,null)
			val txtPickupInfo = customePickupContainer.findViewById<TextView>(R.id.txtPickupInfo);
			val pickup_time_container = customePickupContainer.findViewById<LinearLayout>(R.id.timerContainer)
			val riderTime = customePickupContainer.findViewById<TextView>(R.id.timeTxt)
			// The time field starts as a placeholder.
			riderTime.setText("--")
			txtPickupInfo.setText(translate(R.string.pickup))
				riderLocations!!.pickupMarker = mMap.addMarker(MarkerOptions().position(riderLocations!!.pickupLocation!!))
				riderLocations!!.pickupMarker!!.isFlat = true
				// The inflated layout becomes the marker icon through Utilites.loadBitmapFromView,
				// so later changes to that view do not change the icon.
				riderLocations!!.pickupMarker!!.setIcon(BitmapDescriptorFactory.fromBitmap(Utilites.getInstance().loadBitmapFromView(customePickupContainer)))
				riderLocations!!.dropOffMarker= mMap.addMarker(MarkerOptions().position(riderLocations!!.distinationLocation!!))
				riderLocations!!.dropOffMarker!!.isFlat = true
				val customeDropoffContainer = inflater.inflate(R.layout.custome_rider_info_window_dropoff ,null)
				val txtDroppupInfo = customeDropoffContainer.findViewById<TextView>(R.id.txtPickupInfo)
				txtDroppupInfo.setText(translate(R.string.dropOff))
				riderLocations!!.dropOffMarker!!.setIcon(BitmapDescriptorFactory.fromBitmap(Utilites.getInstance().loadBitmapFromView(customeDropoffContainer)))

			handler = Handler()
			index = -1
			next = 1
			// adjust anchore

			if (riderLocations!!.pickupMarker != null) {
				val point = mMap.projection.toScreenLocation(riderLocations!!.pickupLocation!!)
				// Anchors depend on where the pickup falls on screen. With x under 200 dp the
				// anchor x is 0, so the icon extends to the right of the point; otherwise it is 1.
				// With y within the top 100 dp the anchor y is 0.2, so the icon hangs below;
				// otherwise it is 1.2, which puts it above the point with a gap.
				riderLocations!!.pickupMarker!!.setAnchor(if (point.x < Utilites.getInstance().dpToPx(mContext!!, 200f)) 0.0f else 1f, if (point.y < Utilites.getInstance().dpToPx(mContext!!, 100f)) 0.2f else 1.2f)
			}
			if (riderLocations!!.dropOffMarker != null) {
				val point1 = mMap.projection.toScreenLocation(riderLocations!!.distinationLocation!!)
				// The same thresholds apply with the comparisons written as >=, so a drop-off at x
				// = 250 dp and y = 50 dp gets anchor (1, 0.2).
				riderLocations!!.dropOffMarker!!.setAnchor(if (point1.x >= Utilites.getInstance().dpToPx(mContext!!, 200f)) 1f else 0f, if (point1.y >= Utilites.getInstance().dpToPx(mContext!!, 100f)) 1.2f else 0.2f)
			}

			// Routes with three or fewer points are drawn only as markers, with no route
			// animation.
			if (polyLineList!!.size > 3) {
				mMapAnimator.animateRoute(mMap,polyLineList,mContext!!)
			}
			// Refits the camera to the bounds stored just above for this route.
			getCurrentBoundTrip()
		}
		}catch (e: Exception){
			Timber.e(e)
		}
	}


	/**
	 * Anchors the marker so its icon extends toward the center. A location north-east of the
	 * center gets (1, 0), for example center (0, 0) and location (1, 1); north-west gets (0, 0),
	 * south-west gets (0, 1) and south-east gets (1, 1). An equal latitude or longitude matches no
	 * branch and keeps (0, 0).
	 */
	fun fixAnchorMarker(center: LatLng, location: LatLng, marker: Marker) {
		var x = 0f
		var y = 0f
		Timber.d("compare " + (center.longitude > location.longitude))
		Timber.d("compare " +(center.latitude > location.latitude))
		if (center.longitude < location.longitude &&
				center.latitude < location.latitude) {
			x = 1f
			y = 0f

		} else if (center.longitude > location.longitude &&
				center.latitude < location.latitude) {
			x = 0f
			y = 0f

		} else if (center.longitude > location.longitude &&
				center.latitude > location.latitude) {
			x = 0f
			y = 1f

		} else if (center.longitude < location.longitude &&
				center.latitude > location.latitude) {
			x = 1f
			y = 1f

		}

		marker.setAnchor(x, y)
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		when (requestCode) {
			common.MY_PERMISSSION_RQUEST_CODE -> {
				// Only this activity's own request code is handled. The first result must be a
				// grant, and the permission is checked again before location setup starts.
				if (grantResults.size > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						setupLocation()
					}
				}
			}
		}
	}

	/**
	 * OK opens the system location settings through mContext, which is this activity; Cancel just
	 * closes the dialog.
	 */
	fun buildAlertMessageNoGps() {
		val builder = AlertDialog.Builder(this)
		builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
				.setPositiveButton("OK", { dialog, which ->
					(mContext as Activity).startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
					dialog.dismiss()
				})
				.setNegativeButton("Cancel", { dialog, which -> dialog.cancel() })
		builder.create().show()
	}

	/**
	 * Order matters: permission, then Play services, then the client, whose connection also
	 * restarts updates, then fused updates right away.
	 */
	fun setupLocation() {
		if (checkLocationPermission()) {
			if (checkPlayServices()) {
				buildGooleApiClient()
				startlocationUpdates()
			}
		}
	}
    /**
     * Keeps onResume from showing the GPS dialog again until a provider is found enabled, which
     * resets it.
     */
    var isAlert = false
	private lateinit var fusedLocationClient : FusedLocationProviderClient
	private var locationCallback: LocationCallback? = null
	/**
	 * Nothing in this class resets this, so the fused callback moves the camera only once per
	 * activity instance.
	 */
	var isGetFirstTime = false

	/**
	 * Fetches the instance token asynchronously; on failure it logs and stops. On success it
	 * stores the token in Common and writes it under the signed-in user's uid in the token table,
	 * skipping the write when no user is signed in.
	 */
	fun initFireBaseToken() {
		FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener { task: Task<InstanceIdResult> ->
			if (!task.isSuccessful) {
				Log.w("getInstanceId", "getInstanceId failed", task.exception)
				return@OnCompleteListener
			}
			val token = task.result?.token
			common.tokenID = token!!
			// Save the FCM token for the signed-in user
			val tokens = FirebaseDatabase.getInstance().getReference(common.token_tbl)
			val tolken = Tolken(token)
			if (FirebaseAuth.getInstance().currentUser != null) {
				tokens.child(FirebaseAuth.getInstance().currentUser!!.uid).setValue(tolken)
			}
			Log.d("getInstanceId", "token received")
		})
	}

	fun setTagName(self: Activity) {
		TAG = self.localClassName
	}

	fun setMirrorRtl(res: Int, img: ImageView) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			TODO("VERSION.SDK_INT < LOLLIPOP")
		}
		// Auto-mirroring flips the drawable when the view's layout direction is right-to-left, as
		// set in onCreate for ar.
		val drawable = getDrawable(res)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			drawable!!.isAutoMirrored = true
			img.setImageDrawable(drawable)
		}
	}

	/**
	 * Shows an Alerter banner with resource text, an optional progress bar and the error icon by
	 * default; the string overloads below differ only in icon and background colour.
	 */
	fun showMessage(baseActivity: Activity, str: Int, isprogress: Boolean = false, icon: Int = R.drawable.ic_error) {
		Alerter.create(baseActivity)
				.setText(str)
				.enableProgress(isprogress)
				.setBackgroundColorRes(R.color.appcolor)
				.setProgressColorRes(R.color.colorAccent)
				.setIcon(icon)
				.show()
	}

	fun showMessage(baseActivity: Activity, str: String) {
		Alerter.create(baseActivity)
				.setText(str)
				.setBackgroundColorRes(R.color.appcolor)
				.setProgressColorRes(R.color.colorAccent)
				.show()
	}

	fun showMessageCorrect(baseActivity: Activity, str: String) {
		Alerter.create(baseActivity)
				.setText(str)
				.setBackgroundColorRes(R.color.appcolor)
				.setProgressColorRes(R.color.colorAccent)
				.setIcon(R.drawable.ic_action_name)
				.show()
	}

	fun showMessageError(baseActivity: Activity, str: String) {
		Alerter.create(baseActivity)
				.setText(str)
				.setBackgroundColorRes(R.color.red)
				.setProgressColorRes(R.color.colorAccent)
				.setIcon(R.drawable.ic_error)
				.show()
	}

	fun hideMessage() {
		Alerter.hide()
	}

	/**
	 * Does nothing when no view has focus, because the window token comes from the focused view.
	 */
	fun hideKeyboard() {
		val view = currentFocus
		if (view != null) {
			val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			imm.hideSoftInputFromWindow(view.windowToken, 0)
		}
	}

	fun restartKeyboard(editText: EditText) {
		val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		imm.restartInput(editText)
	}

	/**
	 * Returns false without any transaction when the fragment is null.
	 */
	fun loadFragment(container: Int, fragment: Fragment?): Boolean {
		if (fragment != null) {
			supportFragmentManager.beginTransaction().replace(container, fragment).commitAllowingStateLoss()
			return true
		}
		return false
	}

	override fun onResume() {
		//set lang default
		common.langUI = currentLanguage.language
		localizationDelegate.onResume(this)

		//check gps

		if (riderLocations!!.currentLocation == null){

			// The GPS check runs only while no current location is known. With both GPS and
			// network providers off, the dialog appears once; otherwise the flag resets and the
			// subclass map setup runs if the map exists.
			val manager: LocationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
			if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				Log.d("GPS Enable", "Yout GPS seems to be disabled, do you want to enable it?")
				if (!isAlert) {
					buildAlertMessageNoGps()
					isAlert = true
				}
				gpsDisabled =  false
			}else{
				isAlert = false

				if (this::mMap.isInitialized){
					initilizeMap()
				}

			}

		}

		super.onResume()
	}
	override fun onDestroy() {
		locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
		super.onDestroy()
	}

	override fun onPause() {
		super.onPause()

		ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
	}



	override fun onProviderEnabled(provider: String?) {

	}
	override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

	}
	/**
	 * Shows the dialog every time a provider this listener uses is disabled, without the isAlert
	 * check used in onResume.
	 */
	override fun onProviderDisabled(provider: String?) {
		buildAlertMessageNoGps()
		gpsDisabled =  false

	}

	override fun onCameraMoveCanceled() {
	}
	override fun onCameraIdle() {
	}
	override fun onCameraMoveStarted(reason: Int) {
	}
	override fun onMapClick(latLng: LatLng?) {
		// Tapping the map clears the auto-complete and bottom containers.
		removeAutoCompletefrg()
	}

	override fun onMapLongClick(latLng: LatLng?) {

	}
	/**
	 * LocationManager fixes are applied in every state, unlike fused fixes, and do not update
	 * common.mLocation; a null location throws at the !!.
	 */
	override fun onLocationChanged(location: Location?) {
		val latitude: Double = location!!.latitude
		val longitude: Double = location.longitude
		Log.i("Location info: Lat", latitude.toString())
		Log.i("Location info: Lng", longitude.toString())
		mLocation = location
		userCurrentLocation = mLocation
		riderLocations!!.currentLocation = LatLng(latitude, longitude)

	}
	override fun onConnectionFailed(p0: ConnectionResult) {

	}

	/**
	 * Each camera move records the map center in RiderLocations for subclasses to read.
	 */
	override fun onCameraMove() {
		//  get currentCenter
		riderLocations!!.centerMap= mMap.cameraPosition.target
	}

	override fun onConnectionSuspended(cause: Int) {
		// The client reconnects immediately, and onConnected then restarts fused updates.
		mGoogleApiClient!!.connect()
	}

	override fun onConnected(connectionHint: Bundle?) {
		startlocationUpdates()
	}
	override fun onConfirmLocation() {
	}

	override fun onFragmentInteractionSelectSavedLocation(locationPlace: LocationPlace) {

	}

	override fun onFragmentInteractionWhereToSelectWhereTo() {

	}

	override fun onFragmentInteractionNotFoundDriver() {
	}
	override fun onDismiss() {
	}

	override fun onFragmentInteractionStartFoundDriver() {
	}

	override fun onFragmentInteractionFoundDriver() {
	}

	override fun onLocationSelected(place: LocationPlace?, type:LocationSelectType) {
	}

	override fun onBeforeLocaleChanged() {
		// This is good point to call some kind of UI update,
		// such as resetting sharedPreferences of ActionBar.
	}

	/**
	 * Uses the delegate's new language directly rather than common.langUI, and changes only the
	 * resource configuration, not the window's layout direction.
	 */
	override fun onAfterLocaleChanged() {
		// This is good point to call some kind of UI update,
		// such as re-setting the title of AppBar or Toolbar.
		val configuration = resources.configuration
		configuration.setLayoutDirection(Locale(currentLanguage.language))
		resources.updateConfiguration(configuration, resources.displayMetrics)

	}

	// Override of delegate
	override fun attachBaseContext(newBase: Context) {
		// Wrapping the base context lets the stored locale apply before any resource is read.
		super.attachBaseContext(localizationDelegate.attachBaseContext(newBase))
	}

	/**
	 * Both overrides route through the delegate so that application context and resources reflect
	 * the chosen locale.
	 */
	override fun getApplicationContext(): Context {
		return localizationDelegate.getApplicationContext(super.getApplicationContext())
	}

	override fun getResources(): Resources {
		return localizationDelegate.getResources(super.getResources())
	}

	/**
	 * All three overloads pass this activity and the requested locale to the delegate.
	 */
	fun setLanguage(language: String) {
		localizationDelegate.setLanguage(this, language)
	}

	fun setLanguage(language: String, country: String) {
		localizationDelegate.setLanguage(this, language, country)
	}

	fun setLanguage(locale: Locale) {
		localizationDelegate.setLanguage(this, locale)
	}

	/**
	 * Read from the delegate on each access, which onCreate relies on before super.onCreate.
	 */
	val currentLanguage: Locale
		get() = localizationDelegate.getLanguage(this)

	/**
	 * Schedules SplashActivity 100 ms ahead with AlarmManager, cancelling any pending intent with
	 * the same request code, then exits the process so the alarm launches a fresh one.
	 */
	private fun restartApp() {
		val i = Intent(applicationContext, SplashActivity::class.java)
		val mPendingIntentId = 123456
		val mPendingIntent = PendingIntent.getActivity(applicationContext, mPendingIntentId, i, PendingIntent.FLAG_CANCEL_CURRENT)
		val mgr = applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent)
		System.exit(0)
	}


	/**
	 * Uses recreate from HONEYCOMB onward; below that it finishes and restarts the same intent
	 * with all transition animations turned off.
	 */
	@SuppressLint("ObsoleteSdkInt")
	fun restartFirstActivity() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			recreate()
		} else {
			val intent = intent
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
			finish()

			overridePendingTransition(0, 0)
			startActivity(intent)
			overridePendingTransition(0, 0)
		}

	}

}
