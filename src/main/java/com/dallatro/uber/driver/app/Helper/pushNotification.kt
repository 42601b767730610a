/*
 * Builds a push message from the instance's title and payloadData plus a device token, and sends
 * it through the FCM service that Common supplies. The caller sets title and payloadData first,
 * because send reads them only when it runs. The request is enqueued rather than executed in
 * place, so send returns at once and the outcome arrives later through the given
 * NotificatinLisiner.
 */
package com.dallatro.uber.driver.app.Helper

import android.util.Log
import com.telteza.transporter.data.local.data.FcmModel.NotificationService
import com.telteza.transporter.data.local.data.FcmModel.Sender
import com.telteza.transporter.data.local.data.remote.model.FCMResponse
import com.telteza.transporter.helper.Common
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class pushNotification(var common: Common) {


    var title: String = ""
    var payloadData: String = ""

    companion object {
        fun createNotificaionCustom(common: Common): pushNotification {
            return pushNotification(common)
        }
    }


    fun send(token: String?, notificatinLisiner: NotificatinLisiner) {


        val dataSend = NotificationService(title, payloadData)
        // The token may be null and is passed into Sender unchanged.
        val content = Sender(dataSend, token)

        Log.d("NotificationJson", Gson().toJson(content));

        common.getFCMService().sendMessage(content)

            .enqueue(object : Callback<FCMResponse?> {
                override fun onFailure(call: Call<FCMResponse?>, t: Throwable) {

                    Log.d("ReuestDone", "Request fail!" + t.message)
                    // Falls back to the throwable's string form when it carries no message.
                    notificatinLisiner.fail(t.message ?: t.toString())
                }

                override fun onResponse(
                    call: Call<FCMResponse?>,
                    response: Response<FCMResponse?>
                ) {
                    Log.d("ReuestDoneMessage", Gson().toJson(response.body()));
                    // No body on a refused request (e.g. an auth error): that is a failure too
                    val result: FCMResponse? = response.body()
                    // The FCM response reports 1 when the message was delivered
                    if (result?.success == 1) {
                        Log.d("ReuestDone", "Request done!")
                        // Listeners get only "1" on success and "0" for any other response, so
                        // these codes carry no detail about why a send failed.
                        notificatinLisiner.success("1")
                    } else {
                        Log.d("ReuestDone", "Request fail!")
                        notificatinLisiner.fail("0")
                    }


                }


            })


    }

}
