/*
 * Holds app-wide settings and session state in one shared object from getInstance: the signed-in
 * user, phone-auth verification data, ride locations, collection names, request codes,
 * location-update tuning and fare rates. Fields marked @Transient are skipped by Java
 * serialization, so a deserialized copy keeps only the constants and plain settings. getPrice
 * combines the three rate fields into a fare. The two service getters build API interfaces from
 * the client FCMClient returns for fcmURL.
 */
package com.telteza.transporter.helper

import android.location.Location

import com.telteza.transporter.data.local.data.User
import com.telteza.transporter.data.local.data.remote.api.FCMClient
import com.telteza.transporter.data.local.data.remote.api.FireStoreService
import com.telteza.transporter.data.local.data.remote.api.IFCMService
import com.telteza.transporter.data.local.data.remote.model.PatternResponse
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.PhoneAuthProvider
import com.google.gson.Gson

import java.io.Serializable
import java.util.ArrayList

class Common : Serializable {
    companion object {
        private val  instance =
         Common()

        fun getInstance() = instance
        /**
         * Returns a fresh object that is separate from the shared instance, so state set on one is
         * not seen through the other.
         */
        fun createCommon(): Common {
            return Common()
        }
    }
    @Transient
    var currentUser: User?=null
    @Transient
    var regions: ArrayList<PatternResponse.Data>?=null

    /**
     * Gson is not Serializable, which is why this field is marked transient along with the other
     * runtime objects.
     */
    @Transient
    var parserJson= Gson()
    var langUI="ar"
    val COUNTRY_CODE="JO"


    //PRICES
    val base_fare=0.5 ; //(this value to pickup the customer)
    val time_rate=0.06; //(0.06/min?)
    val distance_rate=0.14; //(0.14/Km)
    @Transient
    var tokenID=""

    //TABLES NAMES
    val driver_tbl="Drivers";
    val user_driver_tbl="UsersDriverInformation";
    val user_rider_tbl="RiderInformation";
    val chatting_tbl="Chatting";
    val booking_tbl="Booking";
    val pickup_request_tbl="PickupRequest";
    val token_tbl="Tokens";

    //URLS REQUEST
    var baseURL="https://maps.googleapis.com";
    var fcmURL="https://fcm.googleapis.com";

    //CLIENT DATA (Customer app) TO BOOKING RIDE
    @Transient
    var clientToken: String = ""
    @Transient
    var clientLocation: LatLng?=null ;
    @Transient
    var driverLocation: LatLng? =LatLng(32.078, 35.359) ;
    @Transient
    var dropoffLocation: LatLng? =LatLng(32.079, 35.310) ;

    //MAP (Driver App) PERMISSSION
    var MY_PERMISSSION_RQUEST_CODE=7000;
    var PLAY_SERVICSE_RES_RQUEST=7001;

    //MAP (driver app) realtime run
    var minTime: Long = 500
    var minDistance = 500f

    var UPDATE_INTERVAL=5000   //5 SECONDS
    var FATEST_INTERVAL=3000   //3 SECONDS
    var DISPLACMENT=10;
    var radius=5;
    var driverDistance=5;
    val RESULT_LOAD_IMAGE_GALLERY=121
    val RELOAD_PROFILE=555
    val RESULT_LOAD_IMAGE_CAMERA=122
    val RESULT_RECORD_AUDIO=123
    val RESULT_STORAGE=124
    val REQUEST_CHECK_SETTINGS=777
    val REQUEST_GPS_PERMISSSION =5550


    var limitRadius=3
    /**
     * Fare is base fare plus per-minute and per-km charges, e.g. 10 min and 5 km gives 0.5 + 0.6 +
     * 0.7 = 1.8.
     */
    fun getPrice(min:Int,km:Double):Double{
         return base_fare+(time_rate*min)+(distance_rate*km);
    }
    fun getFCMService(): IFCMService{
        return FCMClient.getClient(fcmURL).create(IFCMService::class.java);
    }
    @Transient
     var resendToken: PhoneAuthProvider.ForceResendingToken?=null
    @Transient
    var storedVerificationId:String?=null
    @Transient
    var mLocation: Location?=null
    /**
     * Builds its interface on the same fcmURL client as getFCMService, so both services share that
     * base address.
     */
    fun FireStoreService(): FireStoreService{
        return FCMClient.getClient(fcmURL).create(FireStoreService::class.java);
    }

}
