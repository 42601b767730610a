package com.telteza.transporter.data.local.data.FcmModel

/**
 * The data of a push: the receiver picks its branch by title and parses details.
 */
class NotificationService(var title: String = "", var details: String = "")
