package com.telteza.transporter.data.local.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Response for cash collection confirmation
 */
data class CashCollectionConfirmResponse(
    @SerializedName("cash_collection")
    var cashCollection: Boolean?,
    @SerializedName("payout")
    var payout: Double?,
    @SerializedName("status")
    var status: String?
)
