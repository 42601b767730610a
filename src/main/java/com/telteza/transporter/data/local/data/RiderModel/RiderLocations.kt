/*
 * Gathers one ride's state: order and pattern ids, pickup and drop-off positions, names and
 * addresses, route, driver, promo, car type, payment and fare fields. Java serialization writes
 * only the non-transient fields, which are mostly strings. Map objects, Places, markers, routes,
 * amounts and status are @Transient, so they come back as null after deserialization, not as their
 * declared defaults. The two methods are independent: getTripInfo formats a price string for
 * display, and getPrice computes a fare from the rates held in common.
 */
package com.telteza.transporter.data.local.data.RiderModel

import com.telteza.transporter.data.local.data.mapModel.Direction
import com.telteza.transporter.data.local.data.remote.model.PromoResonse
import com.telteza.transporter.helper.Common
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.libraries.places.api.model.Place

import java.io.Serializable

import timber.log.Timber

class RiderLocations : Serializable {
    var common: Common = Common.getInstance()
    var   orderID :String? = ""
        get() = field
        set(value) {
            field = value
        }
    var   patternid :String? = ""
        get() = field
        set(value) {
            field = value
        }
    @Transient
    var   pickupLocation :LatLng? = null
        get() = field
        set(value) {
            field = value
        }
    var   pickupLocationName :String = ""
        get() = field
        set(value) {
            field = value
        }
     @Transient
     var pickupMarker: Marker? = null

    @Transient
    var pickupPlace: Place? = null

    @Transient
    var dropOffMarker: Marker? = null

    @Transient
    var dropOffPlace: Place? = null

    @Transient
    var   distinationLocation :LatLng? = null
        get() = field
        set(value) {
            field = value
        }
    var   distinationName :String = ""
        get() = field
        set(value) {
            field = value
        }
    var pickupLocationAddress :String = ""
        get() = field
        set(value) {
            field = value
        }
     /**
      * Only a getter is customised here, so assignment uses the default setter.
      */
     var distinationAddress :String = ""
        get() = field
     @Transient
     var centerMap:LatLng? = null
     set(value) {
         field = value
        }





    @Transient
    var route:List<Direction.Route>? = null
        get() = field
        set(value) {
            field = value
        }
    @Transient
    var currentLocation:LatLng? = null
        get() = field
        set(value) {
            field = value
        }
    /**
     * Starts as an empty Driver, but because it is transient, a deserialized copy holds null here.
     */
    @Transient
    var driver:Driver? = Driver()
        get() = field
        set(value) {
            field = value
        }

    @Transient
    var driverLocation:LatLng? = null
        get() = field
        set(value) {
            field = value
        }


    @Transient
    var promo: PromoResonse? = null
        get() = field
        set(value) {
            field = value
        }


    @Transient
    var carType:Car? = Car()
        get() = field
        set(value) {
            field = value
        }
@Transient
    var status :Int? = 0
        get() = field
        set(value) {
            field = value
        }
    var bookData:String? = ""
        get() = field
        set(value) {
            field = value
        }
    /**
     * Defaults to "cash" until another method is chosen.
     */
    var paymentMethod:String? = "cash"
        get() = field
        set(value) {
            field = value
        }
    var paymentMethodID:String? = ""

    // trip time calculated before trip start
    var calculatedTime:String? = ""
    var calculatedTimeValue:String? = ""

    /**
     * Distance counterpart of the calculated time pair above. Both pairs are kept as strings and
     * are not parsed anywhere in this class.
     */
    var calculatedKM:String? = ""
    var calculatedKMValue:String? = ""

    var calculatedPrice:String? = ""


    /**
     * Measured figures, kept apart from the calculated estimates.
     */
    var realKM:String? = ""

    var realTripPeriod:String? = ""

    var startTimeBooking:String? = ""

    var endtTimeBooking:String? = ""
    /**
     * Fee, tax, cash flag, payout and discount are transient, so after deserialization they read
     * null rather than 0 or 0.0.
     */
    @Transient
    var feeChargeCompany:Double? = 0.0
        get() = field
        set(value) {
            field = value
        }
    @Transient
    var tax:Double? = 0.0
        get() = field
        set(value) {
            field = value
        }

    @Transient
    var isCashCollection:Int? = 0
        get() = field
        set(value) {
            field = value
        }
    @Transient
    var payout:Double? = 0.0
        get() = field
        set(value) {
            field = value
        }
    @Transient
    var disount:Double? = 0.0
        get() = field
        set(value) {
            field = value
        }
    @Transient
    var isDriverArriveToPickup:Boolean? = false
        get() = field
        set(value) {
            field = value
        }
    @Transient
    var isDriverArriveToDropOff:Boolean? = false
        get() = field
        set(value) {
            field = value
        }

    @Transient
    var mLatLngBounds: LatLngBounds? = null
        get() = field
        set(value) {
            field = value
        }
    @Transient
    var tripPathJson:String? = ""
        get() = field
        set(value) {
            field = value
        }

    /**
     * Parses price as a Float and formats it with two decimals and a " JD" suffix, for example
     * "3.456" becomes "3.46 JD". Any parse failure, such as "" or "abc", is logged through Timber
     * and yields "-- JD". String.format uses the default locale, so the decimal separator can be a
     * comma.
     */
    fun getTripInfo(price:String):String{

        // The local copy shadows the parameter so it can be reassigned with the formatted result.
        var price:String = price
        try {
           var  priceD:Float = price.toFloat()
            price = String.format("%.2f JD",priceD)
        }catch (e:Exception){
            Timber.e(e)
            price = "-- JD"
        }
        return  price
    }
    /**
     * Linear fare: base_fare + time_rate × minutes + distance_rate × km. For example, base 1, time
     * rate 0.1 and distance rate 0.5 with 10 minutes and 4 km give 1 + 1 + 2 = 4. No rounding,
     * minimum or input check is applied, so negative inputs lower the fare.
     */
    fun getPrice( min_value:Int , km_value: Double  ):Double{

        return common.base_fare  + common.time_rate  * min_value  + common.distance_rate  * km_value
    }

}
