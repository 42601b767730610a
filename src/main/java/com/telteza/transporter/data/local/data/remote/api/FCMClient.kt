package com.telteza.transporter.data.local.data.remote.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object FCMClient {
        private var retrofit: Retrofit? = null
    /**
     * Builds the Retrofit once per server: later calls return the cached instance while the URL
     * setting still resolves baseURL to the same server.
     */
    fun getClient(baseURL: String): Retrofit {
        if (retrofit?.baseUrl()?.toString() != serverUrl(baseURL)) {
            retrofit = Retrofit.Builder()
                .baseUrl(serverUrl(baseURL))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

        return retrofit!!
    }



}
