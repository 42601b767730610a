/*
 * Uses Gson's SerializedName, not Moshi's Json, so only Gson maps these snake_case keys onto the
 * fields.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("auth_token")
    var authToken: String?,
    @SerializedName("is_phone_verified")
    var isPhoneVerified: Boolean?,
    @SerializedName("user_id")
    var userId: Int?
)
