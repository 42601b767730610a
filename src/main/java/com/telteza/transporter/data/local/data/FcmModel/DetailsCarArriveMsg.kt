/*
 * Mutable holder for a single message string, which is empty if none is given.
 */
package com.telteza.transporter.data.local.data.FcmModel

class DetailsCarArriveMsg(
    var msg: String = ""
)
