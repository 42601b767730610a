package com.telteza.transporter.data.local.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Response for amount due cash payment
 */
data class AmountDueResponse(
    @SerializedName("booking_id")
    var bookingId: String?,  // ID of the booking
    @SerializedName("payout")
    var payout: Double?
)
