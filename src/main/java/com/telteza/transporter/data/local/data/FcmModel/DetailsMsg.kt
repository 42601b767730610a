/*
 * Holds the same token and payload pair as Details, but both default to empty strings, so it can
 * be built with no arguments.
 */
package com.telteza.transporter.data.local.data.FcmModel

class DetailsMsg(
    var token: String = "",
    var payload: String = ""
)
