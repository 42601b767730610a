/*
 * Coordinates a booking map screen: it requests directions from the server API, turns coordinates
 * into addresses with the Android Geocoder, searches GeoFire for the nearest available driver, and
 * sends that driver a booking by push notification. Results go back through two delegates, so
 * delegate or delegateDriver must be set before the matching call. The driver search keeps its
 * state in geoQuerySearchDriver, isDriverFound and common.radius, which grows by one per empty
 * round. sendReuestToDriver is normally called with the key that didFindDriverSuccess delivers.
 */
package com.telteza.transporter.ui.map

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.util.Log

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.Booking
import com.telteza.transporter.data.local.data.BookingSerial
import com.telteza.transporter.data.local.data.FcmModel.Details
import com.telteza.transporter.data.local.data.FcmModel.Tolken
import com.telteza.transporter.data.local.data.User
import com.telteza.transporter.data.local.data.mapModel.Direction
import com.telteza.transporter.data.local.data.remote.api.ApiModel
import com.telteza.transporter.data.local.data.remote.api.CallBack
import com.telteza.transporter.data.local.data.remote.api.HttpMethod
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.remote.api.UrlAPIs
import com.telteza.transporter.data.local.data.remote.api.callBackApi
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common
import com.telteza.transporter.helper.extentions.toStringJson
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQuery
import com.firebase.geofire.GeoQueryEventListener
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.dallatro.uber.driver.app.Helper.NotificatinLisiner
import com.dallatro.uber.driver.app.Helper.pushNotification

import java.io.IOException
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * Holds no screen state of its own beyond the driver search fields and the two delegates; all
 * network, parsing and settings access goes through the injected collaborators.
 */
class mapPresenter(
    val mContext: Context,
    val common: Common,
    val mServerManager: ServerManager,
    val prefsDao: PrefsDao
) {


    /**
     * The query of the current search round; each round replaces it, and stopSearchingDriver
     * detaches its listeners.
     */
    var geoQuerySearchDriver: GeoQuery? = null
    /**
     * Reset to false when each round starts and set by the first available driver, after which new
     * keys are ignored and decide stops widening the radius.
     */
    var isDriverFound = false


    /**
     * Force-unwrapped in the direction and geocoder callbacks, so a null value throws
     * NullPointerException there.
     */
    var delegate: DirectionDelegate? = null
    /**
     * Force-unwrapped in every driver search and driver request callback.
     */
    var delegateDriver: DriverDelegate? = null








    // Get Map Direction Between 2 Locations
    fun getDirectionPath(
        paramsDictionary: MutableMap<String, String?>, isPickup: Boolean = true,
        isForDriver: Boolean = false
    ) {
        // Writes both keys into the caller's map, overwriting any values it already had for them.
        paramsDictionary["lang"] = prefsDao.language.toString()
        paramsDictionary["language"] = prefsDao.language.toString()
        mServerManager.callApi(
            mContext, HttpMethod.GET,
            UrlAPIs.instance.Direction, paramsDictionary,
            object : callBackApi {
                @Throws(JSONException::class)
                override fun SUCCESS(jsonObject: String) {
                    // Invalid JSON makes the JSONObject constructor throw JSONException out of
                    // SUCCESS, as @Throws declares; otherwise Gson maps the text onto Direction.
                    val jsonObj = JSONObject(jsonObject.toString())
                    val direction = common.parserJson
                        .fromJson(jsonObj.toString(), Direction::class.java)
                    // isForDriver picks the receiving delegate, and isPickup is passed through
                    // unchanged.
                    if (!isForDriver)
                        delegate!!.didGetDirectionSuccess(direction, isPickup)
                    else
                        delegateDriver!!.didGetNearestDriverDirectionSuccess(direction, isPickup)
                }

                // Every failure path reports to delegate, whatever isForDriver is, so delegate
                // must be non-null even for driver directions.
                override fun ERROR(msg: String) {
                    delegate!!.didGetDirectionFail(msg)
                }

                override fun FAILER(msg: String) {
                    delegate!!.didGetDirectionFail(msg)
                }

                override fun EMPTY(result: Boolean) {
                    // The boolean result is ignored; the literal "Empty" is reported.
                    delegate!!.didGetDirectionFail("Empty")
                }

                override fun NO_INTERNET() {
                    // The message comes from the app's string resources, so it follows the
                    // resource locale.
                    val msg = mContext.getResources()
                        .getString(R.string.connection_error)
                    delegate!!.didGetDirectionFail(msg)
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didGetDirectionFail(msg)
                }

                // Reports the failure first, then didDirectionEmpty, in that order.
                override fun NoMore(msg: String) {
                    delegate!!.didGetDirectionFail(msg)
                    delegate!!.didDirectionEmpty()
                }

                override fun JSON(jsonObject: JSONObject, api: ApiModel) {

                }
            }, true, false
        )
    }


    // Get Address From Location
    fun getAddressFromLocation(
        latitude: Double,
        longitude: Double,
        type: LocationSelectType
    ) {

        // Fires before the geocoder lookup, which blocks the calling thread until it returns.
        delegate!!.didGetGeocoderSearching(type)

        val geocoder: Geocoder
        val addresses: List<Address>

        // The English locale keeps address text in English whatever the device language is.
        geocoder = Geocoder(mContext, Locale.ENGLISH)

        try {

            // Asks for up to five results, but only the first is used.
            addresses = geocoder.getFromLocation(
                latitude, longitude,
                5
            )

            if (addresses.isNotEmpty()) {
                if (addresses.size >= 0) {
                    val address = addresses[0].getAddressLine(0) // If any additional address line present than only, check with max available address lines by getMaxAddressLineIndex()
                    val city = addresses[0].locality
                    val state = addresses[0].adminArea
                    val zip = addresses[0].postalCode
                    val country = addresses[0].countryName
                    val buffer = StringBuilder()
                    val max = addresses[0].maxAddressLineIndex.toInt()
                    if (max >= 0) {
                        for (i in 0..max) {
                            buffer.append(addresses[0].getAddressLine(i))
                            buffer.append("\n")
                            Timber.d("IDLE " + addresses[0].getAddressLine(0 + i))
                        }
                    }
                    val fullAddress = buffer.toString()

                    // Passes the first Address, the joined lines, the input coordinates as a
                    // LatLng and the unchanged type.
                    delegate!!.didGetGeocoderSuccess(
                        addresses[0],
                        fullAddress, LatLng(latitude, longitude), type
                    )
                }

            } else {
                // An empty result and an IOException give the same message to didGetGeocoderFail.
                delegate!!.didGetGeocoderFail("Could not get address..!", type)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            delegate!!.didGetGeocoderFail("Could not get address..!", type)
        }

    }

    /**
     * Reports at most one place name through callBack, either SUCCESS or ERROR, never both.
     */
    fun getLocaliyFromLocation(latitude: Double, longitude: Double, callBack: CallBack) {

        val geocoder: Geocoder = Geocoder(mContext, Locale.ENGLISH)

        try {

            val addresses = geocoder.getFromLocation(
                latitude, longitude,
                50
            )
            // Scans up to 50 results in order. Within each address, locality is checked before
            // admin area, so an earlier address's admin area beats a later address's locality. If
            // no result has either, ERROR is called as for no address.
            if (addresses.isNotEmpty()) {
                val addressCount = addresses.size
                for (i in 0 until addressCount) {

                    val address =
                        addresses[i].getAddressLine(0)
                    val city1 = addresses[0].getAddressLine(1)
                    val locality = addresses[i].locality
                    val administrativeArea = addresses[i].adminArea
                    val stateCode = addresses[i].postalCode
                    val countryName = addresses[i].countryName
                    if (locality != null) {

                        callBack.SUCCESS(locality)

                        return

                    }
                    if (administrativeArea != null) {
                        // Only the first space-separated word is kept, so an admin area of "New
                        // South Wales" is reported as "New".
                        callBack.SUCCESS(administrativeArea.split(" ")[0])
                        return
                    }

                }
            }
            // Reached when the list is empty or when no address has a locality or an admin area.
            callBack.ERROR("error")
        } catch (e: IOException) {
            e.printStackTrace()
            callBack.ERROR("error")

        }

    }


    /**
     * Each call is one search round at common.radius, in kilometres for GeoFire, around location.
     * The radius is not reset here, so a later search starts from the last radius reached.
     */
    fun findNearestDriver(location: LatLng, geoFireDriver: GeoFire) {
        isDriverFound = false
        geoQuerySearchDriver = geoFireDriver.queryAtLocation(
            GeoLocation(
                location.latitude,
                location.longitude
            ), common.radius.toDouble()
        )

        Log.d("FindDriver", "LDriver " + location.toString())

        // The query is ready before the availability reads of its drivers answer: the radius is
        // widened (or the search given up) only once it is ready and every read has answered.
        var pending = 0
        var ready = false
        // Example: with radius 1, limitRadius 3 and no available driver, rounds run at 1, 2 and 3,
        // then didGetNearestDriverDirectionFail is called because 3 < 3 is false.
        fun decide() {
            if (!ready || pending > 0 || isDriverFound) return
            if (common.radius < common.limitRadius) {
                common.radius = common.radius + 1
                // The next round's query replaces this one.
                geoQuerySearchDriver!!.removeAllListeners()
                // The recursive call builds a new query with its own pending and ready, and clears
                // isDriverFound again.
                findNearestDriver(location, geoFireDriver)
            } else {
                Log.d("FindDriver", "No driver")
                delegateDriver!!.didGetNearestDriverDirectionFail()
            }
        }

        geoQuerySearchDriver!!.removeAllListeners()
        geoQuerySearchDriver!!.addGeoQueryEventListener(object : GeoQueryEventListener {
            override fun onKeyEntered(key: String?, driverlocation: GeoLocation?) {
                if (!isDriverFound) {
                    // Counted before the read starts, so decide cannot give up while this driver's
                    // answer is outstanding.
                    pending++
                    val userReference = FirebaseDatabase.getInstance()
                        .getReference(common.user_driver_tbl)
                    // Reads the driver's record under common.user_driver_tbl once, keyed by the
                    // GeoFire key.
                    userReference.child(key!!)
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onCancelled(p0: DatabaseError) {
                                pending--
                                decide()
                            }

                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                try {
                                    Timber.d("isDriverAvailble /" + dataSnapshot.toString())
                                    // A missing or non-boolean "avalible" value makes the cast
                                    // throw; the empty catch treats that driver as unavailable,
                                    // and pending is still decremented after it.
                                    val isavailble =
                                        dataSnapshot.child("avalible").value as Boolean
                                    // Only the first available driver gets the request.
                                    if (isavailble && !isDriverFound) {


                                        isDriverFound = true
                                        delegateDriver!!
                                            .didFindDriverSuccess(key, driverlocation!!)
                                    }
                                } catch (ex: Exception) {
                                }
                                // Also runs after a driver is found; decide then returns at once
                                // because isDriverFound is true.
                                pending--
                                decide()
                            }
                        })
                }

            }

            // Exits and moves are ignored, so a driver who leaves the area after being read can
            // still be chosen.
            override fun onKeyExited(key: String?) {

            }

            override fun onKeyMoved(key: String?, location: GeoLocation?) {

            }

            override fun onGeoQueryReady() {
                // Keys already inside the radius are reported before this callback, so their reads
                // are counted by the time ready is set.
                ready = true
                decide()
            }

            override fun onGeoQueryError(error: DatabaseError?) {
                // A query error ends the search without widening the radius.
                delegateDriver!!.didFindDriverFail()
            }
        })
    }

    /**
     * Does nothing if no search has started. Driver reads already sent are database listeners
     * rather than query listeners, so their callbacks still arrive.
     */
    fun stopSearchingDriver() {
        if (geoQuerySearchDriver != null)
            geoQuerySearchDriver!!.removeAllListeners()
    }

    /**
     * Starts two independent single reads: the driver record, used to store driver_name on the
     * booking, and the driver's token, used to store driver_key and to send the push. They may
     * finish in either order.
     */
    fun sendReuestToDriver(
        driverID: String,
        db: FirebaseDatabase,
        bookValue: Booking,
        mCustomeNotfications: pushNotification,
        bookingDB: DatabaseReference
    ) {

        val tokenOrder = db.getReference(common.token_tbl)

        db.getReference(common.user_driver_tbl).child(driverID)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(datasnapshot: DataSnapshot) {
                    // The snapshot value is turned into JSON text, then Gson maps it onto User;
                    // model is force-unwrapped, as is order_id.
                    val userJson: String =
                        datasnapshot.value.toStringJson()
                    Timber.d("userJson " + userJson)
                    var model: User? =
                        common.parserJson.fromJson(userJson, User::class.java)
                    bookingDB.child(bookValue.order_id!!).child("driver_name")
                        .setValue(model!!.name)
                        .addOnSuccessListener {

                        }
                        .addOnFailureListener {

                        }
                }

                override fun onCancelled(databaseError: DatabaseError) {

                }
            })

        // Keys are unique, so this matches at most one token; if none matches, nothing is written
        // or sent and no delegate is called.
        tokenOrder.orderByKey().equalTo(driverID)
            .addListenerForSingleValueEvent(object : ValueEventListener {

                override fun onDataChange(dataSnapShot: DataSnapshot) {

                    dataSnapShot
                        .children
                        .forEach {
                            // A child that cannot be mapped to Tolken gives null, and the !! then
                            // throws.
                            val tokenKey: Tolken? = it.getValue(Tolken::class.java)
                            val token = tokenKey!!.token
                            Log.d("tokenReq_gett", tokenKey.token)
                            bookingDB.child(bookValue.order_id!!)
                                .child("driver_key")
                                .setValue(driverID).addOnSuccessListener {

                                }
                                .addOnFailureListener {

                                }

                            // The payload is Gson JSON of Details, holding a Tolken built from
                            // common.tokenID and the booking serialized through BookingSerial.
                            val bookingSerial = BookingSerial()
                            bookingSerial.setData(bookValue)
                            val gson = Gson()
                            val tolken =
                                gson.toJson(Tolken(common.tokenID))
                            val bookingjson: String =
                                bookingSerial.toStringJson()
                            val notification = Details(tolken, bookingjson)
                            val content =
                                Gson().toJson(notification)
                            // Title and payload are set on the shared pushNotification object just
                            // before send, so each send uses whatever they hold at that moment.
                            mCustomeNotfications.title = "bookingCar"
                            mCustomeNotfications.payloadData = content
                            // Sends to the driver's token; the outcome reaches delegateDriver as
                            // didSendDriverSuccess or didSendDriverFail.
                            mCustomeNotfications
                                .send(token, object : NotificatinLisiner {
                                    override fun success(string: String) {
                                        delegateDriver!!.didSendDriverSuccess()
                                        Timber.d("Your request to driver completed")
                                    }

                                    override fun fail(string: String) {
                                        Timber.d("Your request to driver not complete!!" + tokenKey.token)
                                        delegateDriver!!.didSendDriverFail()
                                    }
                                })


                        }


                }

                // A cancelled token read reports nothing to either delegate.
                override fun onCancelled(dataSnapShoterror: DatabaseError) {
                }

            })

    }

}
