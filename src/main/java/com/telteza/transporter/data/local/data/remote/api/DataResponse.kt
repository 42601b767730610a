/*
 * Result wrapper holding a success flag, message text and an optional typed item.
 */
package com.telteza.transporter.data.local.data.remote.api

data class DataResponse<T> (
    var success: Boolean = false,
    var message: String = "",
    var item: T? = null
)
