/*
 * Callback contract for API outcomes. Implementers must supply the five abstract handlers, while
 * JSON, NoMore and ERROR_MSG default to doing nothing.
 */
package com.telteza.transporter.data.local.data.remote.api

import org.json.JSONException
import org.json.JSONObject

interface callBackApi {
    @Throws(JSONException::class)
    fun  SUCCESS(jsonObject: String)
    fun  EMPTY(StatusError: Boolean)
    fun  ERROR(jsonObject: String)
    fun  FAILER(jsonObject: String)
    fun  NO_INTERNET()
    fun JSON(jsonObject: JSONObject, api: ApiModel) {}
    fun NoMore(msg: String) {}
    fun ERROR_MSG(msg: String) {}
}
