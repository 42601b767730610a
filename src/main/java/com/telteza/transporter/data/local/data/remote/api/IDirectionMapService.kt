/*
 * Retrofit interface sending direction queries as RxJava Single calls.
 */
package com.telteza.transporter.data.local.data.remote.api

import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface IDirectionMapService {
    /**
     * A path of "." targets the base URL itself, and params become its query string.
     */
    @GET(".")
    fun getPath(@QueryMap params: Map<String, String>): Single<String>

    companion object {

        fun createDirectionMapservice(retrofit: Retrofit): IDirectionMapService {
            return retrofit.create(IDirectionMapService::class.java)
        }
    }
}
