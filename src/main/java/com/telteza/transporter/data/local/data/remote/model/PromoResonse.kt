package com.telteza.transporter.data.local.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A promo code: promoType "1" means off is a percentage, otherwise an amount.
 */
data class PromoResonse(
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("off")
    var off: String? = "",
    @SerializedName("code")
    var code: String? = "",
    @SerializedName("promo_type")
    var promoType: String? = ""
)
