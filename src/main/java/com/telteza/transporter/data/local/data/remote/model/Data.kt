/*
 * Moshi model; userId may be absent, but status must be present and non-null.
 */
package com.telteza.transporter.data.local.data.remote.model

import com.squareup.moshi.Json

data class Data(
    @Json(name = "userId")
   val userId:String?,
    @Json(name = "status")
    val status:String
)
