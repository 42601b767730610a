/*
 * Gson fills the two nullable properties from the JSON keys "g" and "l"; either stays null when
 * its key is absent.
 */
package com.telteza.transporter.data.local.data.mapModel

import com.google.gson.annotations.SerializedName

data class DriverLocationTrackModel (
    @SerializedName("g")
    var g: String?,
    @SerializedName("l")
    var l: MutableList<Double>?
)
