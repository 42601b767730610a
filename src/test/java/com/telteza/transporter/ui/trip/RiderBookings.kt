package com.telteza.transporter.ui.trip

import com.telteza.transporter.AppTest
import com.telteza.transporter.data.local.data.UserConfig
import com.telteza.transporter.ui.splash.userConfig

/**
 * What the rider did before the screens under test: signed in (do_login; the splash then holds the session
 * in userConfig) and booked trips through request_booking, both at the backend replacement.
 */
fun AppTest.signInRider(phone: String = "+962791112233", name: String = "Rana Saleh") {
    backend.addUser(phone, name)
    val data = post("do_login", mapOf("phone" to phone))
    userConfig = UserConfig(fullname = name, uname = name, userid = data.getString("user_id"), auth_token = data.getString("auth_token"), phone = phone)
}

/** A booking from Amman's 7th circle to Abdali, paid cash; returns its booking_id. */
fun AppTest.bookTrip(from: String = "7th Circle, Amman", to: String = "Abdali, Amman"): String {
    return post("request_booking", mapOf("pattern_id" to "1", "calculated_km" to "6.2", "calculated_time" to "14", "payment_method_id" to "2",
        "source_lat" to "31.9602", "source_lng" to "35.8579", "destination_lat" to "31.9634", "destination_lng" to "35.9106",
        "source_address" to from, "destination_address" to to)).getString("booking_id")
}



/**
 * await with frames going on (16 ms of clock a turn), as on a device: a shown window or dialog waiting for its
 * layout holds the main looper's other messages back until a frame runs.
 */
