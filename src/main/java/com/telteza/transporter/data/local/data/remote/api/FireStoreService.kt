/*
 * Retrofit interface for fetching a file's raw response body from a URL given on each call.
 */
package com.telteza.transporter.data.local.data.remote.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * contains the various api calls to let retrofit handle.
 */
interface FireStoreService {

    @GET
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String): Call<ResponseBody>
    companion object {
        fun createFireStoreService(retrofit: Retrofit): FireStoreService {
            return retrofit.create(FireStoreService::class.java)
        }
    }
}
