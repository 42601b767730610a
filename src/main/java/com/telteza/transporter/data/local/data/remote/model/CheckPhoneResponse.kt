/*
 * Moshi-mapped phone check reply, in which data may be null.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.squareup.moshi.Json

data class CheckPhoneResponse(
    @param:Json(name = "success") val success: Boolean,
    @param:Json(name = "data") val data: Data?
)
