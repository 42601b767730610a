package com.telteza.transporter.data.local.data.remote.api

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object FCMClient {
        private var retrofit: Retrofit? = null
    /**
     * Builds the Retrofit once per server (the URL setting may change between runs in one process).
     * Later calls for the same server return the cached instance.
     */
    fun getClient(baseURL: String): Retrofit {
        if (retrofit == null || retrofit!!.baseUrl().toString() != serverUrl(baseURL).trimEnd('/') + "/") {
            retrofit = Retrofit.Builder()
                .baseUrl(serverUrl(baseURL))
                .addConverterFactory(GsonConverterFactory.create())
                // answers on the main thread, as Retrofit gives them on a device
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
        }

        return retrofit!!
    }



}
