/*
 * Maps a rating notification whose JSON nests details two levels deep, so the order id is read at
 * details.details.orderid.
 */
package com.telteza.transporter.data.local.data.FcmModel

import com.google.gson.annotations.SerializedName

data class RatingResonseNotification(
    @SerializedName(value = "details") var details: Details,
    @SerializedName(value = "title") var title: String
) {
    /**
     * Its details field names the innermost class fully qualified, since both nested classes are
     * called Details.
     */
    data class Details(
        @SerializedName(value = "details") var details: RatingResonseNotification.Details.Details,
        @SerializedName(value = "title") var title: String
    ) {
        // Innermost payload holding the order id
        data class Details(
            @SerializedName(value = "orderid") var orderid: String
        )
    }
}
