/*
 * Turns a Retrofit `Response` into a `DataResponse` holding a success flag and, on success, the
 * body, and logs out through the context on a 401 status.
 */
package com.telteza.transporter.helper.extentions

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.telteza.transporter.data.local.data.remote.api.DataResponse
import com.telteza.transporter.data.local.data.remote.api.RequestType

import retrofit2.Response

fun <T> Response<T>.handleApiResponse(
        context: Context,
        requestType: RequestType
): DataResponse<T?> {
    val responseData = MutableLiveData<DataResponse<T?>>()
    raw().request().url()

    // A 401 logs the user out, but a failed result is still returned.
    if (this.code() == 401) {
        context.logout()
    }
    // Setting `value` on LiveData needs the main thread.
    responseData.value = if (isSuccessful) {
        DataResponse(
                success = true,
                item = body()
        )
    } else {
        DataResponse(
                success = false
        )
    }

    return responseData.value!!
}
