/*
 * Wraps OtpData and a success flag; both are non-null, so both keys must be present.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.squareup.moshi.Json

data class ForgotPasswordResponse(
    @Json(name = "data")
    val `data`: OtpData,
    @Json(name = "success")
    val success: Boolean
)
