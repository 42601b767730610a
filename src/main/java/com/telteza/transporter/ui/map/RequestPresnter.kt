/*
 * Sends seven booking-related requests to the server and reports each outcome to one listener:
 * booking a request, cancelling, fetching order info, calculating a price, loading order history,
 * rating a driver and getting the amount due on a cash trip. Each method adds a language entry to
 * the caller's map and passes it to ServerManager.callApi with an HTTP method and a URL from
 * UrlAPIs.instance. An anonymous callBackApi then routes the result: SUCCESS is parsed into that
 * method's response model and sent to a success method of delegate. JSON is ignored, and every
 * other outcome goes to a matching failure method. The only shared state is delegate, which must
 * be set before any callback fires.
 */
package com.telteza.transporter.ui.map

import android.content.Context
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.remote.api.ApiModel
import com.telteza.transporter.data.local.data.remote.api.HttpMethod
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.remote.api.UrlAPIs
import com.telteza.transporter.data.local.data.remote.api.callBackApi
import com.telteza.transporter.data.local.data.remote.model.AcceptBookingResponse
import com.telteza.transporter.data.local.data.remote.model.AmountDueResponse
import com.telteza.transporter.data.local.data.remote.model.CalculatePriceResponse
import com.telteza.transporter.data.local.data.remote.model.MyOrderResponse
import com.telteza.transporter.data.local.data.remote.model.OrderInfoResponse
import com.telteza.transporter.data.local.data.remote.model.OrderRequestRespnse
import com.telteza.transporter.data.local.data.remote.model.RatingResponse
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common
import org.json.JSONObject

/**
 * The constructor parameters are held as public properties. The context serves both as the first
 * callApi argument and as the source of the no-connection message.
 */
class RequestPresnter(
    val mContext: Context,
    val common: Common,
    val mServerManager: ServerManager,
    val prefsDao: PrefsDao
) {

    /**
     * This is the single receiver for all seven requests. Every callback dereferences it with !!,
     * so a null value at callback time throws NullPointerException. It is read when the callback
     * fires, not when the request starts, so replacing it mid-flight redirects pending results.
     */
    var delegate: requestListener? = null
    /**
     * Uses GET, unlike the other six methods, which use POST. It writes the key "language" from
     * prefsDao.language through toString(); the others write "lang" from common.langUI. The
     * caller's map is changed in place, so a two-entry map holds three entries afterwards, or
     * still two if "language" was already present, because put replaces it.
     */
    fun requestBooking(paramsDictionary: MutableMap<String, Any>) {
        val lang = prefsDao.language;
        paramsDictionary.put("language",lang.toString())

        mServerManager.callApi(
            mContext,
            HttpMethod.GET,
            UrlAPIs.instance.request_booking,
            paramsDictionary, object : callBackApi {
                // The response string is parsed into a JSONObject and serialized again before
                // being handed to common.parserJson. A body that is not a JSON object makes
                // JSONObject throw JSONException inside this callback, so delegate is never
                // reached.
                override fun SUCCESS(response: String) {

                    val jsonObject = JSONObject(response.toString())
                    delegate!!.didRequestSuccess(
                        common.parserJson.fromJson(
                            jsonObject.toString(),
                            OrderRequestRespnse::class.java
                        )
                    )
                }

                override fun ERROR(error: String) {
                    delegate!!.didRequestFail(error)
                }

                override fun FAILER(error: String) {
                    delegate!!.didRequestFail(error)
                }

                // This outcome is dropped in each method here, so a result delivered only through
                // JSON produces no listener call.
                override fun JSON(response: JSONObject, errors: ApiModel) {

                }

                // An empty result for a booking request is signalled through didGetMyOrderEmpty
                // rather than didRequestFail. A listener that only handles failures will therefore
                // see nothing for this case. The empty flag itself is not examined.
                override fun EMPTY(empty: Boolean) {
                    delegate!!.didGetMyOrderEmpty()
                }

                // The message comes from the string resource connection_error, so it follows the
                // device locale rather than the language value sent to the server.
                override fun NO_INTERNET() {
                    delegate!!.didRequestFail(mContext.resources.getString(R.string.connection_error))
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didRequestFail(msg)
                }

                // NoMore is treated like an error here, with its message passed through unchanged.
                override fun NoMore(msg: String) {
                    delegate!!.didRequestFail(msg)
                }


            }
        )
    }

    /**
     * POSTs to canceled_booking. The map accepts nullable values, and the "lang" key is
     * overwritten if the caller already set it. All outcomes end in either didRequestCancelSuccess
     * or didRequestCancelFail.
     */
    fun canceleOrderBooking(paramsDictionary: MutableMap<String, Any?>) {

        paramsDictionary.put("lang", common.langUI)
        mServerManager.callApi(
            mContext,
            HttpMethod.POST,
            UrlAPIs.instance.canceled_booking,
            paramsDictionary, object : callBackApi {
                override fun SUCCESS(response: String) {

                    val jsonObject = JSONObject(response.toString())
                    val responseJson = common.parserJson.fromJson(
                        jsonObject.toString(),
                        AcceptBookingResponse::class.java
                    )
                    // The parsed body is delivered as an AcceptBookingResponse.
                    delegate!!.didRequestCancelSuccess(responseJson)
                }

                override fun ERROR(error: String) {
                    delegate!!.didRequestCancelFail(error)
                }

                override fun FAILER(error: String) {
                    delegate!!.didRequestCancelFail(error)
                }

                override fun JSON(response: JSONObject, errors: ApiModel) {

                }

                // The fixed text "Empty" is not a localized resource, unlike the no-connection
                // message. The later methods use the same literal for their empty case.
                override fun EMPTY(empty: Boolean) {
                    delegate!!.didRequestCancelFail("Empty")
                }

                override fun NO_INTERNET() {
                    delegate!!.didRequestCancelFail(mContext.resources.getString(R.string.connection_error))
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didRequestCancelFail(msg)
                }

                override fun NoMore(msg: String) {
                    delegate!!.didRequestCancelFail(msg)
                }


            }
        )
    }

    /**
     * POSTs to get_booking_info with the same "lang" handling. The outcome is reported through the
     * didGetInfoBooking pair.
     */
    fun getOrderInfo(paramsDictionary: MutableMap<String, Any?>) {

        paramsDictionary.put("lang", common.langUI)
        mServerManager.callApi(
            mContext,
            HttpMethod.POST,
            UrlAPIs.instance.get_booking_info,
            paramsDictionary, object : callBackApi {
                override fun SUCCESS(response: String) {

                    val jsonObject = JSONObject(response.toString())
                    val responseJson = common.parserJson.fromJson(
                        jsonObject.toString(),
                        OrderInfoResponse::class.java
                    )
                    // OrderInfoResponse is built from the reserialized JSON text and passed on
                    // directly, with no check of its fields.
                    delegate!!.didGetInfoBookingSuccess(responseJson)
                }

                override fun ERROR(error: String) {
                    delegate!!.didGetInfoBookingFail(error)
                }

                override fun FAILER(error: String) {
                    delegate!!.didGetInfoBookingFail(error)
                }

                override fun JSON(response: JSONObject, errors: ApiModel) {

                }

                override fun EMPTY(empty: Boolean) {
                    delegate!!.didGetInfoBookingFail("Empty")
                }

                override fun NO_INTERNET() {
                    delegate!!.didGetInfoBookingFail(mContext.resources.getString(R.string.connection_error))
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didGetInfoBookingFail(msg)
                }

                override fun NoMore(msg: String) {
                    delegate!!.didGetInfoBookingFail(msg)
                }


            }
        )
    }

    /**
     * POSTs to calculate_Suggest_price. The map type is non-null MutableMap<String, Any>, but
     * "lang" is still added the same way as in the nullable-map methods.
     */
    fun calculatePrice(paramsDictionary: MutableMap<String, Any>) {

        paramsDictionary.put("lang", common.langUI)
        mServerManager.callApi(
            mContext,
            HttpMethod.POST,
            UrlAPIs.instance.calculate_Suggest_price,
            paramsDictionary, object : callBackApi {
                override fun SUCCESS(response: String) {

                    val jsonObject = JSONObject(response.toString())

                    val responseJson = common.parserJson.fromJson(
                        jsonObject.toString(),
                        CalculatePriceResponse::class.java
                    )
                    // The price result goes to didGetPriceResponseSuccess. Any parse failure in
                    // the lines above throws before this call.
                    delegate!!.didGetPriceResponseSuccess(responseJson)
                }

                override fun ERROR(error: String) {
                    delegate!!.didGetPriceResponseFail(error)
                }

                override fun FAILER(error: String) {
                    delegate!!.didGetPriceResponseFail(error)
                }

                override fun JSON(response: JSONObject, errors: ApiModel) {

                }

                override fun EMPTY(empty: Boolean) {
                    delegate!!.didGetPriceResponseFail("Empty")
                }

                override fun NO_INTERNET() {
                    delegate!!.didGetPriceResponseFail(mContext.resources.getString(R.string.connection_error))
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didGetPriceResponseFail(msg)
                }

                override fun NoMore(msg: String) {
                    delegate!!.didGetPriceResponseFail(msg)
                }

            }
        )

    }

    /**
     * POSTs to user_order_history. Here an empty result becomes didGetMyOrderFail("Empty"), while
     * an empty booking request from requestBooking goes to didGetMyOrderEmpty, so the listener
     * receives both signals for different requests.
     */
    fun getMyOrder(paramsDictionary: MutableMap<String, Any>) {

        paramsDictionary.put("lang", common.langUI)
        mServerManager.callApi(
            mContext,
            HttpMethod.POST,
            UrlAPIs.instance.user_order_history,
            paramsDictionary, object : callBackApi {
                override fun SUCCESS(response: String) {

                    val jsonObject = JSONObject(response.toString())

                    val responseJson = common.parserJson.fromJson(
                        jsonObject.toString(),
                        MyOrderResponse::class.java
                    )
                    // MyOrderResponse is delivered as one object.
                    delegate!!.didGetMyOrderSuccess(responseJson)
                }

                override fun ERROR(error: String) {
                    delegate!!.didGetMyOrderFail(error)
                }

                override fun FAILER(error: String) {
                    delegate!!.didGetMyOrderFail(error)
                }

                override fun JSON(response: JSONObject, errors: ApiModel) {

                }

                override fun EMPTY(empty: Boolean) {
                    delegate!!.didGetMyOrderFail("Empty")
                }

                override fun NO_INTERNET() {
                    delegate!!.didGetMyOrderFail(mContext.resources.getString(R.string.connection_error))
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didGetMyOrderFail(msg)
                }

                override fun NoMore(msg: String) {
                    delegate!!.didGetMyOrderFail(msg)
                }

            }
        )

    }

    /**
     * POSTs to customer_rate_driver. Results arrive at didRatingSuccess or didRatingFail.
     */
    fun ratingOrder(paramsDictionary: MutableMap<String, Any>) {

        paramsDictionary.put("lang", common.langUI)
        mServerManager.callApi(
            mContext,
            HttpMethod.POST,
            UrlAPIs.instance.customer_rate_driver,
            paramsDictionary, object : callBackApi {
                override fun SUCCESS(response: String) {

                    val jsonObject = JSONObject(response.toString())

                    val responseJson = common.parserJson.fromJson(
                        jsonObject.toString(),
                        RatingResponse::class.java
                    )
                    // The RatingResponse is passed as parsed, and its content is not inspected
                    // here.
                    delegate!!.didRatingSuccess(responseJson)
                }

                override fun ERROR(error: String) {
                    delegate!!.didRatingFail(error)
                }

                override fun FAILER(error: String) {
                    delegate!!.didRatingFail(error)
                }

                override fun JSON(response: JSONObject, errors: ApiModel) {

                }

                // An empty reply counts as a rating failure, so callers cannot tell it apart from
                // a server error by the method called, only by the "Empty" text.
                override fun EMPTY(empty: Boolean) {
                    delegate!!.didRatingFail("Empty")
                }

                override fun NO_INTERNET() {
                    delegate!!.didRatingFail(mContext.resources.getString(R.string.connection_error))
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didRatingFail(msg)
                }

                override fun NoMore(msg: String) {
                    delegate!!.didRatingFail(msg)
                }

            }
        )

    }

    /**
     * POSTs to amount_due_cash with a nullable-valued map. The outcome is reported through the
     * didGetAmountDue pair.
     */
    fun amountDueCashTrip(paramsDictionary: MutableMap<String, Any?>) {

        paramsDictionary.put("lang", common.langUI)
        mServerManager.callApi(
            mContext,
            HttpMethod.POST,
            UrlAPIs.instance.amount_due_cash,
            paramsDictionary, object : callBackApi {
                override fun SUCCESS(response: String) {

                    val jsonObject = JSONObject(response.toString())

                    val responseJson = common.parserJson.fromJson(
                        jsonObject.toString(),
                        AmountDueResponse::class.java
                    )
                    // AmountDueResponse goes straight to the listener.
                    delegate!!.didGetAmountDueSuccess(responseJson)
                }

                override fun ERROR(error: String) {
                    delegate!!.didGetAmountDueFail(error)
                }

                override fun FAILER(error: String) {
                    delegate!!.didGetAmountDueFail(error)
                }

                override fun JSON(response: JSONObject, errors: ApiModel) {

                }

                override fun EMPTY(empty: Boolean) {
                    delegate!!.didGetAmountDueFail("Empty")
                }

                override fun NO_INTERNET() {
                    delegate!!.didGetAmountDueFail(mContext.resources.getString(R.string.connection_error))
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didGetAmountDueFail(msg)
                }

                // The last callback of the last request follows the same pattern as the others:
                // the NoMore message is forwarded as a failure.
                override fun NoMore(msg: String) {
                    delegate!!.didGetAmountDueFail(msg)
                }

            }
        )

    }



}
