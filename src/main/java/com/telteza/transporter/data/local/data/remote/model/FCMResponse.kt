package com.telteza.transporter.data.local.data.remote.model

/**
 * Answer of fcm/send; success is 1 when the message was accepted for the token.
 */
class FCMResponse(var success: Int = 0)
