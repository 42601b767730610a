/*
 * Sends a user registration request and reports its outcome to a SignUpListener. doSignUpNow adds
 * the saved language under two keys and posts the map to the registration endpoint; a successful
 * body is parsed into SignUpResponse, and every error, empty or offline outcome becomes a failure
 * message. Set the delegate before calling.
 */
package com.telteza.transporter.ui.login.checkPhone

import android.content.Context

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.remote.api.ApiModel
import com.telteza.transporter.data.local.data.remote.api.HttpMethod
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.remote.api.UrlAPIs
import com.telteza.transporter.data.local.data.remote.api.callBackApi
import com.telteza.transporter.data.local.data.remote.model.SignUpResponse
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common

import org.json.JSONObject

class SignUpPresnter(val mContext: Context, val common: Common,val mServerManager: ServerManager,val prefsDao: PrefsDao) {

    /**
     * Dereferenced with !! in every reporting callback, so it must be non-null when the server
     * answers.
     */
    var delegate: SignUpListener?=null

    fun doSignUpNow( paramsDictionary: MutableMap<String, Any>) {
        //Add Language
        paramsDictionary["lang"] = prefsDao.language.toString()
        // Both lang and language carry the same value, overwriting any value the caller put under
        // those keys.
        paramsDictionary["language"] = prefsDao.language.toString()
        mServerManager.callApi(mContext,HttpMethod.POST,UrlAPIs.instance.user_registration, paramsDictionary,object:callBackApi{
            override fun JSON(jsonObject: JSONObject, api: ApiModel) {
            }

            override fun SUCCESS(jsonObject: String) {
                // The body is first parsed as a JSONObject, so a body that is not a JSON object
                // throws before it is mapped to SignUpResponse.
                val jsonObj = JSONObject(jsonObject.toString())
                val responseJson: SignUpResponse =common.parserJson.fromJson(jsonObj.toString(), SignUpResponse::class.java)
                delegate!!.didSignUpSuccess(responseJson)
            }

            override fun ERROR(msg: String) {
                delegate!!.didSignUpFail(msg)
            }

            override fun FAILER(msg: String) {
                delegate!!.didSignUpFail(msg)
            }

            override fun EMPTY(result: Boolean) {
                // The boolean is ignored; the listener always gets the literal "Empty".
                delegate!!.didSignUpFail("Empty")
            }

            override fun NO_INTERNET() {
                delegate!!.didSignUpFail(mContext.resources.getString(R.string.connection_error))
            }

            override fun ERROR_MSG(msg: String) {
                delegate!!.didSignUpFail(msg)
            }

            override fun NoMore(msg: String) {
                delegate!!.didSignUpFail(msg)
            }


        })
    }
}
