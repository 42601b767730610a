/*
 * Holds one non-null OTP string, which Moshi reads from the "otp" key.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.squareup.moshi.Json

data class OtpData(
	@Json(name = "otp") val otp: String,
)
