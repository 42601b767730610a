/*
 * Callback pair for handing a string result or error message.
 */
package com.telteza.transporter.data.local.data.remote.api

interface  CallBack {

    fun SUCCESS(jsonObject: String)
    fun ERROR(msg : String)
}
