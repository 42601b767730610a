/*
 * Builds the OkHttp client and the Moshi-based RxJava2 Retrofit for the main API. The client
 * passes each request's URL through serverUrl before sending it, and createRetrofit takes that
 * client as its HTTP layer.
 */
package com.telteza.transporter.data.local.data.remote.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

object RetroClient {

    fun createOkHttpClient(authInterceptor: AuthInterceptor): OkHttpClient {
        return OkHttpClient().newBuilder()
            .addInterceptor(authInterceptor)
            .addInterceptor { it.proceed(it.request().newBuilder().url(serverUrl(it.request().url().toString())).build()) }
            .addInterceptor(
                HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.NONE
                }).build()
    }


    fun createRetrofit(okHttpClient: OkHttpClient): Retrofit {
        // The Kotlin adapter lets Moshi build Kotlin classes by reflection, honouring defaults and
        // nullability.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        return Retrofit.Builder().baseUrl("https://api.example/transporter/jo/")
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }
}
