/*
 * Shows a place passed in through the intent on a fixed, non-interactive map with one pickup
 * marker, and lets the user name and save it. onCreate reads the place, wires the buttons and
 * registers this screen as the presenter's add delegate; onMapReady later draws the marker from
 * that place. Saving sends a field map to the presenter and hides the save button. The presenter's
 * success callback writes a row through locationDao on a background thread and closes the screen a
 * second later, while the failure callback shows an error and brings the button back.
 */
package com.telteza.transporter.ui.map

import android.os.Bundle
import android.os.Handler
import android.view.View

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.roomLocation.LocationSaved
import com.telteza.transporter.helper.Alert
import com.telteza.transporter.ui.base.BaseActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions

import kotlinx.android.synthetic.main.activity_savelocation.*

import timber.log.Timber

class savelocation : BaseActivity(), OnMapReadyCallback ,addLocationUserListener {
    lateinit var mMap: GoogleMap

    var mapFragment: SupportMapFragment? = null
    var place: LocationSaved? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_savelocation)
        // Registering before any save lets the presenter's add result reach didAddLocationSuccess
        // or didAddLocationFail on this screen.
        userLocationPresnter!!.delegateAdd = this
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment)
            .getMapAsync(this)
        // If the extra is absent or of another type, the cast throws, the error is only logged,
        // and place stays null, so the save handler's null check shows "Location unit is empty".
        try {
            place = intent!!.getSerializableExtra("savedLocation") as LocationSaved
            addressTxt.text = place!!.address
            areaTxt.text = place!!.name
        } catch (ex: Exception) {
            Timber.e(ex.toString())
        }

        cancel.setOnClickListener { onBackPressed() }
        save.setOnClickListener {
            hideKeyboard()
            // The name is checked before the place, so with both missing only the name error
            // appears.
            if (Uname.text.isNullOrEmpty()) {
                Alert.getInstance().showMessageError(
                    this@savelocation,
                    resources.getString(R.string.locadd)
                )

                return@setOnClickListener
            }
            if (place == null) {
                Alert.getInstance().showMessageError(
                    this@savelocation,
                    "Location unit is empty"
                )


                return@setOnClickListener
            }
            // LinkedHashMap keeps keys in insertion order; the longitude goes under the key
            // "lang", and fields this screen does not collect are sent as empty strings, with
            // floor as 0.
            val data: HashMap<String, Any> = LinkedHashMap()
            data["name"] = Uname.text.toString()
            data["lat"] = place!!.lat.toString()
            data["lang"] = place!!.lng.toString()
            data["address"] = place!!.address.toString()
            data["city"] = ""
            data["country"] = ""
            data["area_name"] = ""
            data["building_num"] = ""
            data["apr_num"] = ""
            data["floor"] = 0
            userLocationPresnter!!.addUserLocations(data)

            // Hiding the button blocks repeat taps while the request is pending; only
            // didAddLocationFail makes it visible again.
            save.visibility = View.INVISIBLE
        }
    }

    /**
     * Every gesture and control is turned off, so the map serves only as a static preview of the
     * saved point.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap;
        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        mMap.isTrafficEnabled = false
        mMap.isIndoorEnabled =false
        mMap.isBuildingsEnabled = false
        mMap.uiSettings.isCompassEnabled = false
        mMap.uiSettings.isZoomControlsEnabled = false
        mMap.uiSettings.isZoomGesturesEnabled = false
        mMap.uiSettings.isMapToolbarEnabled = false
        mMap.uiSettings.isScrollGesturesEnabled = false
        mMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                this@savelocation,
                R.raw.uber_style
            )
        )


        this.initilizeMap()
    }

    private fun initilizeMap() {

        addMarker()

    }

    fun addMarker() {
        mMap.clear()
        // Both lat and lng must be non-null here, or the !! throws.
        var latLng = LatLng(place!!.lat!!, place!!.lng!!)

        val markerOptions = MarkerOptions().icon(
            BitmapDescriptorFactory.fromResource(
                R.drawable.ic_pickup
            )
        ).position(latLng)
        mMap.addMarker(markerOptions)
        val cameraPosition = CameraPosition.Builder()
            .target(latLng) // Sets the center of the map to the saved location
            .zoom(14f)
            .bearing(0f) // Sets the orientation of the camera to north
            .tilt(1f) // Sets the tilt of the camera to 1 degree
            .build() // Creates a CameraPosition from the builder
        // A 1 ms duration with no callback makes the move effectively an instant jump to the
        // marker.
        mMap.animateCamera(
            CameraUpdateFactory
                .newCameraPosition(cameraPosition),
            1,
            null
        );


    }

    override fun setUp() {

    }
    override fun listeners() {

    }

    override fun didAddLocationSuccess() {
        object:Thread(){
            override fun run() {
                // The insert runs off the main thread; the row takes 0 first, then the typed name,
                // then the place's own name, address and coordinates.
                dbLocations!!.locationDao().insert(
                    LocationSaved(
                        0,
                          Uname.text.toString(),
                        place!!.name.toString(),
                        place!!.address,
                        place!!.lat,
                        place!!.lng
                    )
                )
            }
        }.start()
        // The message and the delayed close run right away, without waiting for the insert thread
        // to finish.
        Alert.getInstance().showMessageCorrect(
            this@savelocation,
            resources.getString(R.string.saveloc)
        )
        // The Handler is bound to the calling thread's looper, so onBackPressed runs there after
        // 1000 ms, leaving the message visible for about a second.
        Handler().postDelayed(
            object : Runnable {
                override fun run() {

                    onBackPressed()


                }
            }, 1000
        )
    }

    override fun didAddLocationFail(msg: String) {
        Alert.getInstance().showMessageError(
            this@savelocation,
            resources.getString(R.string.savelocno)
        )
        save.visibility = View.VISIBLE
    }


}
