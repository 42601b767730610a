/*
 * Reports a promo-code check's outcome: a parsed response, or a failure message.
 */
package com.telteza.transporter.ui.map.promoCode

import com.telteza.transporter.data.local.data.remote.model.PromoResonse

public interface PromoCodeDelegate {
    fun didGetPromoCodeSuccess(promoResonse: PromoResonse)
    fun didGetPromoCodeFail(msg: String)
}
