/*
 * Request body carrying only the phone number, which must be given.
 */
package com.telteza.transporter.data.local.data.remote.model

data class ForgotPasswordRequest(
    val phone: String,
)
