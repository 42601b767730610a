package com.telteza.transporter.data.local.data.remote.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object FCMClient {
        private var retrofit: Retrofit? = null
    /**
     * Builds the Retrofit once. Later calls return the cached instance and ignore their baseURL.
     */
    fun getClient(baseURL: String): Retrofit {
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(serverUrl(baseURL))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

        return retrofit!!
    }



}
