/*
 * Request with a phone number, where userType defaults to "1" when it is left out.
 */
package com.telteza.transporter.data.local.data.remote.model

data class CheckUserRequest(
    val phone: String,
    val userType: String = "1"
)
