package com.telteza.transporter.data.local.data.FcmModel

/**
 * The body of fcm/send: {"data": {...}, "to": "<device token>"}.
 */
class Sender(var data: NotificationService, var to: String?)
