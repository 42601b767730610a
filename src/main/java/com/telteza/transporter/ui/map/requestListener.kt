/*
 * Callbacks for booking-related server results: request, order list, booking info, cancel, cash
 * collection, rating, price and amount due. Each has a success and a failure method, and the order
 * list also has an empty case. Every method has an empty default body, so an implementer overrides
 * only the results it needs. requestBooking, for example, handles only the request and price
 * pairs.
 */
package com.telteza.transporter.ui.map

import com.telteza.transporter.data.local.data.remote.model.AcceptBookingResponse
import com.telteza.transporter.data.local.data.remote.model.AmountDueResponse
import com.telteza.transporter.data.local.data.remote.model.CalculatePriceResponse
import com.telteza.transporter.data.local.data.remote.model.CashCollectionConfirmResponse
import com.telteza.transporter.data.local.data.remote.model.MyOrderResponse
import com.telteza.transporter.data.local.data.remote.model.OrderInfoResponse
import com.telteza.transporter.data.local.data.remote.model.OrderRequestRespnse
import com.telteza.transporter.data.local.data.remote.model.RatingResponse

interface requestListener {

    fun didRequestSuccess(requestOrderResponse: OrderRequestRespnse) {}
    fun didRequestFail(msg: String) {}
    fun didGetMyOrderSuccess(response: MyOrderResponse) {}
    fun didGetMyOrderFail(msg: String) {}
    fun didGetMyOrderEmpty() {}
    fun didGetInfoBookingSuccess(response: OrderInfoResponse) {}
    fun didGetInfoBookingFail(msg: String) {}
    fun didRequestCancelSuccess(requestOrderResponse: AcceptBookingResponse) {}
    fun didRequestCancelFail(msg: String) {}

    fun didCollectCashSuccess(response: CashCollectionConfirmResponse) {}
    fun didCollectCashFail(msg: String) {}

    fun didRatingSuccess(response: RatingResponse) {}
    fun didRatingFail(msg: String) {}

    fun didGetPriceResponseSuccess(response: CalculatePriceResponse) {}
    fun didGetPriceResponseFail(msg: String) {}

    fun didGetAmountDueSuccess(response: AmountDueResponse) {}
    fun didGetAmountDueFail(msg: String) {}



}
