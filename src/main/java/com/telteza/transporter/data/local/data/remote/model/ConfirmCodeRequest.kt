/*
 * Holds a phone number and one-time code; otp has a default when not passed.
 */
package com.telteza.transporter.data.local.data.remote.model

data class ConfirmCodeRequest(
    var phone: String,
    var otp: String = "1"
)
