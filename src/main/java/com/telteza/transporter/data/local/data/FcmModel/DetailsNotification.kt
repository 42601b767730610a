/*
 * Mutable holder for a title and a details text, both empty if none is given.
 */
package com.telteza.transporter.data.local.data.FcmModel

class DetailsNotification(
    var title: String = "",
    var details: String = ""
)
