/*
 * One latitude/longitude point of a trip, read by Gson from keys lat and lng.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.google.gson.annotations.SerializedName

data class TripPath(
    @SerializedName("lat")
    val lat: Double,
    @SerializedName("lng")
    val lng: Double
)
