/*
 * Typed success and failure callbacks, each given the raw Response and its RequestType.
 */
package com.telteza.transporter.data.local.data.remote.api

import retrofit2.Response

interface ResponseCallbacks<T> {

    fun onSuccess(call: Response<T>, response: T, requestType: RequestType)
    fun onFailure(call: Response<T>, requestType: RequestType)
}
