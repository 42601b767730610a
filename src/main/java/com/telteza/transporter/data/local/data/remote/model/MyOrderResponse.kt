/*
 * Maps a JSON order-list reply onto Kotlin objects through Gson, using the @SerializedName keys.
 * The outer object holds the list together with counters and status text, and each element of the
 * data array becomes one Data record for a single order. Gson fills MyOrderResponse first and then
 * each Data inside it. Every property is a nullable var, so callers must null-check values and can
 * change them after parsing. Only Data implements Serializable, so a single order can be passed
 * along as a Serializable value.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.telteza.transporter.ui.adapters.CellTypeAdpater
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Four constructor parameters have no default, so the JVM gets no no-argument constructor. With
 * Gson's default reflective adapter, the object is then allocated without running the constructor.
 * As a result, message and status stay null rather than "" when their keys are missing. The Int?
 * fields limit, result and start are null when absent. A non-integer number such as 1.5 in any of
 * them makes Gson throw a JsonSyntaxException.
 */
data class MyOrderResponse(
    @SerializedName("data")
    var `data`: ArrayList<Data>?,
    @SerializedName("limit")
    var limit: Int?,
    @SerializedName("message")
    var message: String? = "",
    @SerializedName("result")
    var result: Int?,
    @SerializedName("start")
    var start: Int?,
    @SerializedName("status")
    var status: String? = ""
){
    /**
     * Every parameter has a default, so Kotlin also emits a no-argument constructor. Gson uses it,
     * which means missing keys keep the listed defaults ("" or null, and ITEM for type). A key
     * sent explicitly as JSON null still overwrites its default with null. Fields typed Any?
     * receive whatever JSON shape arrives: a number such as 12 becomes the Double 12.0, text stays
     * a String, and an object becomes a map. String fields also accept JSON numbers, so a price of
     * 12.5 reads as "12.5". A type value that matches no CellTypeAdpater constant parses to null
     * instead of ITEM.
     */
    data class Data(
        @SerializedName("arrived_time")
        var arrivedTime: Any? =null,
        @SerializedName("book_date")
        var bookDate: String? = "",
        @SerializedName("booking_id")
        var bookingId: String? = "",
        @SerializedName("calculated_km")
        var calculatedKm: String? = "",
        @SerializedName("calculated_price")
        var calculatedPrice: String? = "",
        @SerializedName("calculated_time")
        var calculatedTime: String? = "",
        @SerializedName("cancel_driver_time")
        var cancelDriverTime: Any? =null,
        @SerializedName("cancel_user_time")
        var cancelUserTime: Any? =null,
        @SerializedName("car_arrival")
        var carArrival: String? = "",
        @SerializedName("car_type")
        var carType: String? = "",
        @SerializedName("cust_id")
        var custId: String? = "",
        @SerializedName("destination")
        var destination: String? = "",
        @SerializedName("destination_lat")
        var destinationLat: String? = "",
        @SerializedName("destination_lng")
        var destinationLng: String? = "",
        @SerializedName("diff_to_min_price")
        var diffToMinPrice: Any? =null,
        @SerializedName("discount")
        var discount: String? = "",
        @SerializedName("distance")
        var distance: Any? =null,
        @SerializedName("driver_id")
        var driverId: String? = "",
        @SerializedName("dropoff_time")
        var dropoffTime: Any? =null,
        @SerializedName("end_time")
        var endTime: String? = "",
        @SerializedName("fare")
        var fare: String? = "",
        @SerializedName("fee")
        var fee: String? = "",
        @SerializedName("fee_driver")
        var feeDriver: String? = "",
        @SerializedName("id")
        var id: String? = "",
        @SerializedName("is_cash_collection")
        var isCashCollection: String? = "",
        @SerializedName("min_price")
        var minPrice: String? = "",
        @SerializedName("pattern_id")
        var patternId: Any? =null,
        @SerializedName("payment_confirm_id")
        var paymentConfirmId: Any? =null,
        @SerializedName("payment_method_id")
        var paymentMethodId: String? = "",
        @SerializedName("payment_status")
        var paymentStatus: String? = "",
        @SerializedName("payout")
        var payout: String? = "",
        @SerializedName("pickup_time")
        var pickupTime: Any? =null,
        @SerializedName("promo_id")
        var promoId: String? = "",
        @SerializedName("real_km")
        var realKm: Any? =null,
        @SerializedName("real_trip_period_formated")
        var realTripPeriodFormated: String? = "",
        @SerializedName("real_trip_period_minutes")
        var realTripPeriodMinutes: Any? =null,
        @SerializedName("req_id")
        var reqId: String? = "",
        @SerializedName("source_address")
        var sourceAddress: String? = "",
        @SerializedName("source_lat")
        var sourceLat: String? = "",
        @SerializedName("source_lng")
        var sourceLng: String? = "",
        @SerializedName("start_time")
        var startTime: String? = "",
        @SerializedName("status")
        var status: String? = "",
        @SerializedName("tax")
        var tax: String? = "",
        @SerializedName("tax_price")
        var taxPrice: Any? =null,
        @SerializedName("time")
        var time: String? = "",
        @SerializedName("total_km")
        var totalKm: String? = "",
        @SerializedName("trip_end_time")
        var tripEndTime: Any? =null,
        @SerializedName("trip_path")
        var tripPath: String? = "",
        @SerializedName("trip_price_base")
        var tripPriceBase: Any? =null,
        @SerializedName("trip_price_end_with_discount")
        var tripPriceEndWithDiscount: Any? =null,
        @SerializedName("trip_price_end_with_tax")
        var tripPriceEndWithTax: Any? =null,
        @SerializedName("trip_price_end_without_tax")
        var tripPriceEndWithoutTax: Any? =null,
        @SerializedName("trip_start_time")
        var tripStartTime: Any? =null,
        @SerializedName("type")
        var type: CellTypeAdpater?=CellTypeAdpater.ITEM,
        @SerializedName("txt_status")
        var txtStatus: String? = "",
        @SerializedName("driver_name")
        var driverName: String? = "",
        @SerializedName("fare_price")
        var farePrice: String? = "",
        @SerializedName("time_price")
        var timePrice: String? = "",
        @SerializedName("driver_image")
        var driverImage: String? = ""

        ): Serializable
}
