/*
 * Holds a user-details reply parsed from JSON with Gson. The outer object carries the result code,
 * status and message, and its data array holds one Data record per user. Each SerializedName ties
 * a property to the snake_case JSON key it reads.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Users arrive as a JSON array, so callers index into data, and an empty array gives an empty
 * list.
 */
data class UserDetailsResponse(
    @SerializedName("data")
    var `data`: List<Data>,
    @SerializedName("message")
    var message: String,
    @SerializedName("result")
    var result: Int,
    @SerializedName("status")
    var status: String
) {
    /**
     * Fields typed Any? keep whatever JSON value Gson finds, such as a String, a Double for a
     * number or a map for an object, so callers must check the runtime type before use.
     */
    data class Data(
        @SerializedName("avatar")
        var avatar: Any?,
        @SerializedName("birthday")
        var birthday: String = "",
        @SerializedName("country_code")
        var countryCode: String,
        @SerializedName("device_type")
        var deviceType: String,
        @SerializedName("email")
        var email: String,
        @SerializedName("fcm_token")
        var fcmToken: String,
        @SerializedName("fire_id")
        var fireId: String,
        @SerializedName("fullname")
        var fullname: String,
        @SerializedName("id")
        var id: String,
        @SerializedName("orders_num")
        var ordersNum: String,
        @SerializedName("otp")
        var otp: String,
        @SerializedName("password")
        var password: String,
        @SerializedName("phone")
        var phone: String,
        @SerializedName("promocode")
        var promocode: Any?,
        @SerializedName("rating")
        var rating: String,
        @SerializedName("status")
        var status: String,
        @SerializedName("user_code")
        var userCode: Any?,
        @SerializedName("gender")
        var gender: String?
    )
}
