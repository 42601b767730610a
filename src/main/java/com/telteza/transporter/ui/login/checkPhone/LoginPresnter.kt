/*
 * Sends a login request and reports its outcome to a listener. doLoginNow adds the saved language
 * to the caller's parameters and posts them through ServerManager; the anonymous callBackApi
 * parses a successful body into LoginResponse with common's parser, while every other reporting
 * callback turns into a failure message. The delegate must be set before results arrive.
 */
package com.telteza.transporter.ui.login.checkPhone

import android.content.Context

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.remote.api.ApiModel
import com.telteza.transporter.data.local.data.remote.api.HttpMethod
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.remote.api.UrlAPIs
import com.telteza.transporter.data.local.data.remote.api.callBackApi
import com.telteza.transporter.data.local.data.remote.model.LoginResponse
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common

import org.json.JSONObject

class LoginPresnter(val mContext: Context, val common: Common,val mServerManager: ServerManager,val prefsDao: PrefsDao) {

    /**
     * Set by the screen; each reporting callback dereferences it with !!, so a null delegate when
     * the result arrives throws.
     */
    var delegate: LoginListener?=null

    /**
     * Mutates the passed map, so the caller also sees the added language keys.
     */
    fun doLoginNow( paramsDictionary: MutableMap<String, Any>) {
        //Add Language
        paramsDictionary["lang"] = prefsDao.language.toString()
        paramsDictionary["language"] = prefsDao.language.toString()
        // JSON is left empty, so only the other callbacks report back.
        mServerManager.callApi(mContext,HttpMethod.POST,UrlAPIs.instance.do_login, paramsDictionary,object:callBackApi{
            override fun JSON(jsonObject: JSONObject, api: ApiModel) {
            }

            override fun SUCCESS(jsonObject: String) {
                val jsonObj = JSONObject(jsonObject.toString())
                val responseJson: LoginResponse =common.parserJson.fromJson(jsonObj.toString(), LoginResponse::class.java)
                delegate!!.didLoginSuccess(responseJson)
            }

            override fun ERROR(msg: String) {
                delegate!!.didLoginFail(msg)
            }

            override fun FAILER(msg: String) {
                delegate!!.didLoginFail(msg)
            }

            override fun EMPTY(result: Boolean) {
                // An empty result is reported as the fixed text "Empty", whatever the flag holds.
                delegate!!.didLoginFail("Empty")
            }

            override fun NO_INTERNET() {
                // A missing connection maps to the localized connection_error string.
                delegate!!.didLoginFail(mContext.resources.getString(R.string.connection_error))
            }

            override fun ERROR_MSG(msg: String) {
                delegate!!.didLoginFail(msg)
            }

            override fun NoMore(msg: String) {
                delegate!!.didLoginFail(msg)
            }



        })
    }
}
