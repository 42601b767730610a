/*
 * Mutable holder that pairs a token string with a payload string; neither has a default, so both
 * must be given.
 */
package com.telteza.transporter.data.local.data.FcmModel

class Details(
    var token: String,
    var payload: String
)
