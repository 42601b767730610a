/*
 * Retrofit interface posting a Sender body to fcm/send and reading the answer as FCMResponse.
 */
package com.telteza.transporter.data.local.data.remote.api

import com.telteza.transporter.data.local.data.FcmModel.Sender
import com.telteza.transporter.data.local.data.remote.model.FCMResponse
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface IFCMService {
/**
 * These fixed headers go on every sendMessage request.
 */
@Headers("Content-Type:application/json","Authorization:key=YOUR_FCM_SERVER_KEY")
@POST("fcm/send")
fun sendMessage(@Body body : Sender) : Call<FCMResponse>

    companion object {

        // The Retrofit's base URL must end in a slash so that fcm/send resolves beneath it.
        fun createIFCMService(retrofit: Retrofit): IFCMService {
            return retrofit.create(IFCMService::class.java)
        }

    }
}
