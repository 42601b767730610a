/*
 * Wraps two server calls for the user's saved locations. getUserLocations sends a GET and parses
 * the body into UserLocationResponse for delegate, and addUserLocations POSTs a new location and
 * reports to delegateAdd. Both add the stored language to the caller's map first, and each routes
 * every non-success outcome except the unused JSON callback into that call's single fail callback
 * with a message.
 */
package com.telteza.transporter.ui.map

import android.content.Context

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.remote.api.ApiModel
import com.telteza.transporter.data.local.data.remote.api.HttpMethod
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.remote.api.UrlAPIs
import com.telteza.transporter.data.local.data.remote.api.callBackApi
import com.telteza.transporter.data.local.data.remote.model.UserLocationResponse
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common

import org.json.JSONObject

class UserLocationPresnter(val mContext: Context, val common: Common, val mServerManager: ServerManager, val prefsDao: PrefsDao) {

    /**
     * The matching delegate must be set before a call, because every callback dereferences it with
     * !!.
     */
    var delegate: LocationUserListener? = null
    var delegateAdd: addLocationUserListener? = null



    public fun getUserLocations(paramsDictionary: MutableMap<String, Any?> ) {

        // Writes into the caller's map, so a map reused later already holds "language".
        paramsDictionary["language"] =prefsDao.language.toString()

        mServerManager.callApi(mContext, HttpMethod.GET, UrlAPIs.instance.getLocations, paramsDictionary, object : callBackApi {
            override fun SUCCESS(jsonObject: String) {

                // JSONObject throws on malformed text, so a malformed body fails here before it
                // reaches common.parserJson.
                val json = JSONObject(jsonObject.toString())

                val response = common.parserJson.fromJson(json.toString(), UserLocationResponse::class.java)

                delegate!!.didGetLocationSuccess(response)
            }

            override fun ERROR(msg: String) {

                delegate!!.didGetLocationFail(msg)
            }

            override fun FAILER(msg: String) {
                delegate!!.didGetLocationFail(msg)

            }

            override fun EMPTY(result: Boolean) {
                // An empty result is reported as a failure with the literal message "Empty".
                delegate!!.didGetLocationFail("Empty")
            }

            override fun NO_INTERNET() {
                delegate!!.didGetLocationFail(mContext.resources.getString(R.string.connection_error))

            }

            override fun ERROR_MSG(msg: String) {
                delegate!!.didGetLocationFail(msg)

            }

            override fun NoMore(msg: String) {

                delegate!!.didGetLocationFail(msg)
            }

            // The raw JSON callback is not used for this call.
            override fun JSON(jsonObject: JSONObject, api: ApiModel) {
            }

        })
    }

    public fun addUserLocations(paramsDictionary: MutableMap<String, Any> ) {

        paramsDictionary["language"] =prefsDao.language.toString()

        mServerManager.callApi(mContext, HttpMethod.POST, UrlAPIs.instance.add_location, paramsDictionary, object : callBackApi {
            override fun SUCCESS(jsonObject: String) {

                // parsed only to reject a malformed response
                val json = JSONObject(jsonObject.toString())

                // No body fields are read; success only reports that the save went through.
                delegateAdd!!.didAddLocationSuccess()
            }

            override fun ERROR(msg: String) {

                delegateAdd!!.didAddLocationFail(msg)
            }

            override fun FAILER(msg: String) {
                delegateAdd!!.didAddLocationFail(msg)

            }

            override fun EMPTY(result: Boolean) {
                delegateAdd!!.didAddLocationFail("Empty")
            }

            override fun NO_INTERNET() {
                delegateAdd!!.didAddLocationFail(mContext.resources.getString(R.string.connection_error))

            }

            override fun ERROR_MSG(msg: String) {
                delegateAdd!!.didAddLocationFail(msg)

            }

            override fun NoMore(msg: String) {

                delegateAdd!!.didAddLocationFail(msg)
            }

            override fun JSON(jsonObject: JSONObject, api: ApiModel) {
            }

        })
    }

}
