/*
 * Holds a sign-up reply as Gson reads it from JSON, each property bound to the snake_case key in
 * its @SerializedName.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var, so a missing key leaves null; avatar and email are Any?,
 * accepting any JSON value type.
 */
data class SignUpResponse(
    @SerializedName("auth_token")
    var authToken: String?,
    @SerializedName("avatar")
    var avatar: Any?,
    @SerializedName("country_code")
    var countryCode: String?,
    @SerializedName("device_type")
    var deviceType: String?,
    @SerializedName("email")
    var email: Any?,
    @SerializedName("fire_id")
    var fireId: String?,
    @SerializedName("status")
    var status: String?,
    @SerializedName("user_code")
    var userCode: String?,
    @SerializedName("user_id")
    var userId: String?
)
