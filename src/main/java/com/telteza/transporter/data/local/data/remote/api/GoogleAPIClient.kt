/*
 * Builds an OkHttp client and an RxJava2 Retrofit for requests to the Maps host, and
 * createGoogleAPI sends its calls through whatever client is passed in, such as the one from
 * createOkHttpClient.
 */
package com.telteza.transporter.data.local.data.remote.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

object GoogleAPIClient {

    fun createOkHttpClient(authInterceptor: AuthInterceptor): OkHttpClient {
        // Interceptors run in the order they are added, so authInterceptor sees each request
        // before the logging one.
        return OkHttpClient().newBuilder()
            .addInterceptor(authInterceptor)
            .addInterceptor(
                HttpLoggingInterceptor().apply {
                        // NONE means nothing of requests or responses is logged.
                        level = HttpLoggingInterceptor.Level.NONE
                }).build()
    }

    fun createGoogleAPI(okHttpClient: OkHttpClient): Retrofit {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        return Retrofit.Builder().baseUrl("https://maps.googleapis.com")
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }
}
