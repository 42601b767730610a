/*
 * Holds a Gson-parsed JSON reply whose "data" key carries a list of location records.
 * SerializedName maps each snake_case JSON key onto a camelCase Kotlin property.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.google.gson.annotations.SerializedName

data class UserLocationResponse(
    @SerializedName("data")
    var data: List<Data>?
) {
    /**
     * Every field, coordinates included, is a nullable String, so callers must turn lat and lang
     * into numbers themselves and must handle keys the JSON leaves out.
     */
    data class Data(
        @SerializedName("address")
        var address: String?,
        @SerializedName("apr_num")
        var aprNum: String?,
        @SerializedName("area_name")
        var areaName: String?,
        @SerializedName("building_num")
        var buildingNum: String?,
        @SerializedName("city")
        var city: String?,
        @SerializedName("country")
        var country: String?,
        @SerializedName("cust_id")
        var custId: String?,
        @SerializedName("floor")
        var floor: String?,
        @SerializedName("id")
        var id: String?,
        @SerializedName("lang")
        var lang: String?,
        @SerializedName("lat")
        var lat: String?,
        @SerializedName("name")
        var name: String?
    )
}
