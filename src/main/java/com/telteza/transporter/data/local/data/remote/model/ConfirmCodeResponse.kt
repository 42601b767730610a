/*
 * Moshi maps the snake_case status keys of this reply onto nullable fields, so missing keys become
 * null.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.squareup.moshi.Json

data class ConfirmCodeResponse(
    @Json(name = "status_code")
    var statusCode: Boolean?,
    @Json(name = "status_message")
    var statusMessage: Boolean?,
    @Json(name = "status_value")
    var statusValue: Any?,
    @Json(name = "success")
    var success: Boolean?
)
