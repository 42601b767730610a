package com.telteza.transporter.ui.trip

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telteza.transporter.AppTest
import com.telteza.transporter.data.local.data.UserConfig
import com.telteza.transporter.ui.splash.userConfig
import org.robolectric.Robolectric
import java.net.HttpURLConnection
import java.net.URL

/**
 * What the rider did before the screens under test: signed in (do_login; the splash then holds the session
 * in userConfig) and booked trips through request_booking, both at the backend replacement.
 */
fun AppTest.signInRider(phone: String = "+962791112233", name: String = "Rana Saleh") {
    backend.addUser(phone, name)
    val data = rest("do_login", JsonObject().apply { addProperty("phone", phone) }).getAsJsonObject("data")
    userConfig = UserConfig(fullname = name, uname = name, userid = data.get("user_id").asString, auth_token = data.get("auth_token").asString, phone = phone)
}

/** A booking from Amman's 7th circle to Abdali, paid cash; returns its booking_id. */
fun AppTest.bookTrip(from: String = "7th Circle, Amman", to: String = "Abdali, Amman"): String {
    val body = JsonObject()
    for ((k, v) in listOf("pattern_id" to "1", "calculated_km" to "6.2", "calculated_time" to "14", "payment_method_id" to "2",
            "source_lat" to "31.9602", "source_lng" to "35.8579", "destination_lat" to "31.9634", "destination_lng" to "35.9106",
            "source_address" to from, "destination_address" to to)) body.addProperty(k, v)
    return rest("request_booking", body).getAsJsonObject("data").get("booking_id").asString
}

private fun AppTest.rest(endpoint: String, body: JsonObject): JsonObject {
    backend // started, the URL setting points at it
    val c = URL(System.getProperty("transporter.server") + "/transporter/jo/$endpoint").openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json")
    c.setRequestProperty("Auth", userConfig.auth_token)
    c.outputStream.use { it.write(body.toString().toByteArray()) }
    return JsonParser().parse(c.inputStream.reader().readText()).asJsonObject.also { check(it.get("result").asInt == 1) { it } }
}

/** Every text on the window, banners laid over the decor view included. */
fun Activity.shownTexts(): List<String> {
    val out = ArrayList<String>()
    fun walk(v: View) {
        if (v is TextView && v.isShown) out += v.text.toString()
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(window.decorView)
    return out
}

/**
 * await with frames going on (16 ms of clock a turn), as on a device: a shown window or dialog waiting for its
 * layout holds the main looper's other messages back until a frame runs.
 */
