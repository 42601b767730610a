package com.telteza.transporter.data.local.data.FcmModel

/**
 * A device's push token, stored under Tokens/<uid>; the defaults give the no-argument
 * constructor the database needs to read it back.
 */
class Tolken(var token: String = "")
