package com.telteza.transporter.data.local.data.remote.model

/**
 * Answer of customer_rate_driver; no field is read.
 */
class RatingResponse(var message: String? = null)
