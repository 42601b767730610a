/*
 * Holds one lazily built Gson Retrofit for file download calls.
 */
package com.telteza.transporter.data.local.data.remote.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object FireStoreClient {
    private var retrofit: Retrofit? = null
    fun getClient(baseURL: String): Retrofit {
        // Built once, so later calls get the cached instance and their baseURL is ignored.
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(baseURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

        return retrofit!!
    }
}
