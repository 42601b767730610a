/*
 * Builds an OkHttp client and an RxJava2 Retrofit that converts bodies with Gson for direction
 * requests. The Retrofit uses whatever client is passed in, such as the one from
 * createOkHttpClient.
 */
package com.telteza.transporter.data.local.data.remote.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object IGoogleMapServiceDirection {
    fun createOkHttpClient(authInterceptor: AuthInterceptor): OkHttpClient {
        // authInterceptor is added before the logging interceptor, so it handles each request
        // first.
        return OkHttpClient().newBuilder()
                .addInterceptor(authInterceptor)
                .addInterceptor(
                        HttpLoggingInterceptor().apply {
                            // NONE, as in the other clients: nothing of the request, its
                            // credentials included, reaches the device log.
                            level = HttpLoggingInterceptor.Level.NONE
                        }).build()
    }
        /**
         * Gson converts the bodies here rather than Moshi, and the RxJava2 adapter lets services
         * built on this Retrofit return Single.
         */
        fun createMapServiceDirectionCirent(okHttpClient: OkHttpClient): Retrofit {
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            return Retrofit.Builder().baseUrl("https://maps.googleapis.com/maps/api/directions/json")
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        }
}
