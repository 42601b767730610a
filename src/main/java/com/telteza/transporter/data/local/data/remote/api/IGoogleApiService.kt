package com.telteza.transporter.data.local.data.remote.api

import android.os.Handler
import android.os.Looper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import java.lang.reflect.Type

/**
 * contains the various api calls to let retrofit handle.
 */
interface IGoogleApiService {

    @GET
    fun getPath(@Url url: String): Call<String>
    companion object {
        fun createGoogleervice(retrofit: Retrofit): IGoogleApiService {
            // The answer is handed on as text, so a String reader goes before the JSON converter.
            val text = object : Converter.Factory() {
                override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit) =
                    if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null
            }
            // answers on the main thread, as Retrofit gives them on a device
            return retrofit.newBuilder().apply { converterFactories().add(0, text) }
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build().create(IGoogleApiService::class.java)
        }
    }
}
