/*
 * Sends a promo code to the server as a GET request, with the app language added, and turns each
 * outcome it handles into one delegate call. Success text is parsed into a PromoResonse and passed
 * on. Every other callback except JSON, including no connection and an empty result, becomes a
 * message string. The delegate must be set before checkPromoCode is called, since every callback
 * dereferences it with !!.
 */
package com.telteza.transporter.ui.map.promoCode

import android.content.Context

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.remote.api.ApiModel
import com.telteza.transporter.data.local.data.remote.api.HttpMethod
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.remote.api.UrlAPIs
import com.telteza.transporter.data.local.data.remote.api.callBackApi
import com.telteza.transporter.data.local.data.remote.model.PromoResonse
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common

import org.json.JSONObject

class PromoCodePresenter(val mContext: Context, val common: Common, val mServerManager: ServerManager, val prefsDao: PrefsDao) {
    var delegate: PromoCodeDelegate?=null;

    /**
     * Mutates the caller's map: the language keys are added to it in place.
     */
    fun checkPromoCode(paramsDictionary:MutableMap<String,Any>) {
        // Both keys carry the same value, and an existing entry under either name is overwritten.
        paramsDictionary.put("lang",prefsDao.language.toString())
        paramsDictionary.put("language",prefsDao.language.toString())
        mServerManager.callApi(mContext,HttpMethod.GET , UrlAPIs.instance.save_promocode,paramsDictionary, object : callBackApi {
            // Ignored: a JSONObject result produces no delegate call, so the caller gets no
            // outcome from this path.
            override fun JSON(jsonObject: JSONObject, api: ApiModel) {
            }
            override fun SUCCESS(jsonObject: String) {
                    val json = JSONObject(jsonObject.toString())
                    val resonse =common.parserJson.fromJson(json.toString(),PromoResonse::class.java)
                    delegate!!.didGetPromoCodeSuccess(resonse)

            }

            override fun EMPTY(result: Boolean) {
                // Fixed text, not localized, unlike the no-connection message.
                delegate!!.didGetPromoCodeFail("Empty")
            }

            override fun NO_INTERNET() {
                delegate!!.didGetPromoCodeFail(mContext.resources.getString(R.string.connection_error))
            }

            override fun ERROR_MSG(msg: String) {
                delegate!!.didGetPromoCodeFail(msg)
            }

            override fun ERROR(msg: String) {
                delegate!!.didGetPromoCodeFail(msg)
            }

            override fun FAILER(msg: String) {
                delegate!!.didGetPromoCodeFail(msg)
            }

            override fun NoMore(msg: String) {
                delegate!!.didGetPromoCodeFail(msg)
            }

        })

    }

}
