/*
 * Holds the Gson model for one order-info JSON response: a top-level object with nested booking,
 * customer and driver objects. Gson maps each JSON key named in @SerializedName onto the property
 * beside it and builds the nested classes from the matching sub-objects. Every property is a
 * nullable var, so a key that is absent or null in the JSON leaves its property null. Numbers,
 * coordinates and timestamps are typed as String, so callers must parse them before doing
 * arithmetic.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Top-level response object. Besides the three nested objects it carries plain string ids and
 * session fields. The "/Booking_services/get_booking_info" key is matched literally, slashes
 * included, so it must stay in step with the JSON exactly as sent.
 */
data class OrderInfoResponse(
    @SerializedName("auth")
    var auth: String?,
    @SerializedName("booking_id")
    var bookingId: String?,
    @SerializedName("booking_info")
    var bookingInfo: BookingInfo?,
    @SerializedName("/Booking_services/get_booking_info")
    var bookingServicesgetBookingInfo: String?,
    @SerializedName("ci_session")
    var ciSession: String?,
    @SerializedName("customer")
    var customer: Customer?,
    @SerializedName("driver")
    var driver: Driver?,
    @SerializedName("driver_id")
    var driverId: String?,
    @SerializedName("userType")
    var userType: String?
) {


    data class BookingInfo(
        @SerializedName("arrived_time")
        var arrivedTime: String?,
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
        @SerializedName("cancel_driver_time")
        var cancelDriverTime: Any?,
        @SerializedName("cancel_user_time")
        var cancelUserTime: Any?,
        @SerializedName("car_arrival")
        var carArrival: String?,
        @SerializedName("car_type")
        var carType: String?,
        @SerializedName("cust_id")
        var custId: String?,
        @SerializedName("destination")
        var destination: String?,
        @SerializedName("destination_lat")
        var destinationLat: String?,
        @SerializedName("destination_lng")
        var destinationLng: String?,
        @SerializedName("discount")
        var discount: String?,
        @SerializedName("distance")
        var distance: Any?,
        @SerializedName("driver_id")
        var driverId: String?,
        @SerializedName("dropoff_time")
        var dropoffTime: Any?,
        @SerializedName("end_time")
        var endTime: String?,
        @SerializedName("fare")
        var fare: String?,
        @SerializedName("fee")
        var fee: String?,
        @SerializedName("fee_driver")
        var feeDriver: String?,
        @SerializedName("id")
        var id: String?,
        @SerializedName("is_cash_collection")
        var isCashCollection: String?,
        @SerializedName("pattern_id")
        var patternId: Any?,
        @SerializedName("payment_confirm_id")
        var paymentConfirmId: Any?,
        @SerializedName("payment_method_id")
        var paymentMethodId: String?,
        @SerializedName("payment_status")
        var paymentStatus: String?,
        @SerializedName("payout")
        var payout: String?,
        @SerializedName("pickup_time")
        var pickupTime: Any?,
        @SerializedName("promo_id")
        var promoId: String?,
        @SerializedName("real_km")
        var realKm: Any?,
        @SerializedName("real_trip_period")
        var realTripPeriod: Any?,
        @SerializedName("req_id")
        var reqId: String?,
        @SerializedName("source_address")
        var sourceAddress: String?,
        @SerializedName("source_lat")
        var sourceLat: String?,
        @SerializedName("source_lng")
        var sourceLng: String?,
        @SerializedName("start_time")
        var startTime: String?,
        @SerializedName("status")
        var status: String?,
        @SerializedName("tax")
        var tax: String?,
        @SerializedName("time")
        var time: String?,
        @SerializedName("total_km")
        var totalKm: String?,
        @SerializedName("trip_end_time")
        var tripEndTime: Any?,
        @SerializedName("trip_path")
        var tripPath: String?,
        @SerializedName("trip_start_time")
        var tripStartTime: Any?
    )

    /**
     * Customer attached to the order, with the rating summary nested in rate. avatar is Any?, so
     * it holds whatever JSON type the server puts there.
     */
    data class Customer(
        @SerializedName("avatar")
        var avatar: Any?,
        @SerializedName("fcm_token")
        var fcmToken: String?,
        @SerializedName("fire_id")
        var fireId: String?,
        @SerializedName("fullname")
        var fullname: String?,
        @SerializedName("phone")
        var phone: String?,
        @SerializedName("rate")
        var rate: Rate?
    ) {


        // avg is Any?, so a numeric average arrives as Double, while bookingCount stays a String
        // even when it holds digits.
        data class Rate(
            @SerializedName("avg")
            var avg: Any?,
            @SerializedName("booking_count")
            var bookingCount: String?
        )
    }

    /**
     * Driver attached to the order. driverProfilePhoto and driverRating are Any?, so their runtime
     * types follow the JSON; the count in driverNumRides stays a String until a caller parses it.
     */
    data class Driver(
        @SerializedName("car_type")
        var carType: String?,
        @SerializedName("car_type_image")
        var carTypeImage: String?,
        @SerializedName("driver_name")
        var driverName: String?,
        @SerializedName("driver_num_rides")
        var driverNumRides: String?,
        @SerializedName("driver_profile_photo")
        var driverProfilePhoto: Any?,
        @SerializedName("driver_rating")
        var driverRating: Any?,
        @SerializedName("driverphone")
        var driverphone: String?,
        @SerializedName("fcm_token")
        var fcmToken: String?,
        @SerializedName("licence_car")
        var licenceCar: String?
    )
}
