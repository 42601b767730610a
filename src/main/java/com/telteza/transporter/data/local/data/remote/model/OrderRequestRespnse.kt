/*
 * Describes one booking record read from JSON by Gson, whose @SerializedName keys are mostly
 * snake_case and map onto camelCase properties. The one exception is customerName, whose key is
 * already camelCase. Every property is a nullable var, so callers must null-check each field
 * before use.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Prices, distances, fees, tax and coordinates are kept as strings, so callers must parse them
 * before doing arithmetic. Discount, status, payment status, cash flag and request id are Int.
 * Destination, pickup and dropoff times are Any?, so Gson fills them with whatever JSON shape
 * arrives, such as a String, a Double or a map.
 */
data class OrderRequestRespnse(
    @SerializedName("book_date")
    var bookDate: String?,
    @SerializedName("booking_id")
    var bookingId: String?,
    @SerializedName("calculated_km")
    var calculatedKm: String?,
    @SerializedName("calculated_price")
    var calculatedPrice: String?,
    @SerializedName("calculated_time")
    var calculatedTime: String?,
    @SerializedName("car_type")
    var carType: String?,
    @SerializedName("cust_id")
    var custId: String?,
    @SerializedName("customerName")
    var customerName: String?,
    @SerializedName("destination")
    var destination: Any?,
    @SerializedName("destination_lat")
    var destinationLat: String?,
    @SerializedName("destination_lng")
    var destinationLng: String?,
    @SerializedName("discount")
    var discount: Int?,
    @SerializedName("driver_id")
    var driverId: String?,
    @SerializedName("dropoff_time")
    var dropoffTime: Any?,
    @SerializedName("end_time")
    var endTime: String?,
    @SerializedName("fee")
    var fee: String?,
    @SerializedName("fee_driver")
    var feeDriver: String?,
    @SerializedName("is_cash_collection")
    var isCashCollection: Int?,
    @SerializedName("payment_method_id")
    var paymentMethodId: String?,
    @SerializedName("payment_status")
    var paymentStatus: Int?,
    @SerializedName("pickup_time")
    var pickupTime: Any?,
    @SerializedName("promo_id")
    var promoId: String?,
    @SerializedName("req_id")
    var reqId: Int?,
    @SerializedName("source_address")
    var sourceAddress: String?,
    @SerializedName("source_lat")
    var sourceLat: String?,
    @SerializedName("source_lng")
    var sourceLng: String?,
    @SerializedName("start_time")
    var startTime: String?,
    @SerializedName("status")
    var status: Int?,
    @SerializedName("tax")
    var tax: String?,
    @SerializedName("trip_path")
    var tripPath: String?
)
