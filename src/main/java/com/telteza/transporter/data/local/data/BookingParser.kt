/*
 * Holds one booking as read from JSON by Moshi, with each @Json name giving the key that a
 * property is filled from; the nested classes hold three coordinate pairs.
 */
package com.telteza.transporter.data.local.data

import com.squareup.moshi.Json

/**
 * Every property is non-null and has no default. Progress appears both as the boolean flags and as
 * the order_status text, while timestamp, the four event times and cantrack stay Strings that are
 * not parsed here.
 */
data class BookingParser(
    @Json(name = "accepted") val accepted: Boolean,
    @Json(name = "droppedoff") val droppedoff: Boolean,
    @Json(name = "arrived") val arrived: Boolean,
    @Json(name = "canceled") val canceled: Boolean,
    @Json(name = "driver_key") val driver_key: String,
    @Json(name = "driver_name") val driver_name: String,
    @Json(name = "driverlocation") val driverlocation: Driverlocation,
    @Json(name = "dropofflocation") val dropofflocation: Dropofflocation,
    @Json(name = "order_id") val order_id: String,
    @Json(name = "order_status") val order_status: String,
    @Json(name = "pickuped") val pickuped: Boolean,
    @Json(name = "pickuplocation") val pickuplocation: Pickuplocation,
    @Json(name = "timestamp") val timestamp: String,
    @Json(name = "user_id") val user_id: String,
    @Json(name = "user_key") val user_key: String,
    @Json(name = "user_name") val user_name: String,
    @Json(name = "pickupaddress") val pickupaddress: String,
    @Json(name = "dropoffaddress") val dropoffaddress: String,
    @Json(name = "arrivetime") val arrivetime: String,
    @Json(name = "pickuptime") val pickuptime: String,
    @Json(name = "dropofftime") val dropofftime: String,
    @Json(name = "completetime") val completetime: String,
    @Json(name = "cantrack") val cantrack: String
) {
    /**
     * Driver position as latitude and longitude Doubles.
     */
    data class Driverlocation(
        @Json(name = "latitude") val latitude: Double,
        @Json(name = "longitude") val longitude: Double
    )

    /**
     * Same shape as the other two location classes but a distinct type, so a value of one cannot
     * be passed where another is expected.
     */
    data class Dropofflocation(
        @Json(name = "latitude") val latitude: Double,
        @Json(name = "longitude") val longitude: Double
    )

    /**
     * Pick-up point coordinates.
     */
    data class Pickuplocation(
        @Json(name = "latitude") val latitude: Double,
        @Json(name = "longitude") val longitude: Double
    )
}
