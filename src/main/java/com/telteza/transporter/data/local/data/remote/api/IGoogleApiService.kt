package com.telteza.transporter.data.local.data.remote.api

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * contains the various api calls to let retrofit handle.
 */
interface IGoogleApiService {

    @GET
    fun getPath(@Url url: String): Call<String>
    companion object {
        fun createGoogleervice(retrofit: Retrofit): IGoogleApiService {
            return retrofit.create(IGoogleApiService::class.java)
        }
    }
}
