/*
 * Sends profile update, profile fetch and avatar upload requests through ServerManager and reports
 * each outcome to the delegate. Each request passes a callBackApi object that maps SUCCESS to the
 * delegate's success method and ERROR, FAILER, EMPTY, NO_INTERNET, ERROR_MSG and NoMore to its
 * fail method, while JSON is ignored. The delegate must be set before any request, because every
 * callback dereferences it with !!. The first two requests add a language entry to the caller's
 * map, and the upload builds its own map with a lang entry.
 */
package com.telteza.transporter.ui.login

import android.content.Context
import android.graphics.Bitmap

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.remote.api.ApiModel
import com.telteza.transporter.data.local.data.remote.api.HttpMethod
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.remote.api.UrlAPIs
import com.telteza.transporter.data.local.data.remote.api.callBackApi
import com.telteza.transporter.data.local.data.remote.model.UserDetailsResponse
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common

import org.json.JSONObject

class ProfilePresenter(
    val mContext: Context,
    val common: Common,
    val mServerManager: ServerManager,
    val prefsDao: PrefsDao
) {
    /**
     * Set by the screen that wants results; if it is still null when a callback fires, !! throws
     * NullPointerException.
     */
    var delegate: ChangeProfileDelegate? = null
    fun profileSaveTap(paramsDictionary: MutableMap<String, Any>) {
        // Mutates the caller's map, and any existing language entry is replaced.
        paramsDictionary["language"] = prefsDao.language.toString()
        mServerManager.callApi(
            mContext,
            HttpMethod.GET,
            UrlAPIs.instance.update_profile,
            paramsDictionary,
            object : callBackApi {
                override fun SUCCESS(jSon: String) {
                    // Malformed JSON throws JSONException here, so success is reported only for a
                    // body that parses as an object.
                    JSONObject(jSon.toString())
                    delegate!!.didChangeProfileSuccess()
                }

                override fun ERROR(msg: String) {
                    delegate!!.didChangeProfileFail(msg)
                }

                override fun FAILER(msg: String) {
                    delegate!!.didChangeProfileFail(msg)
                }

                override fun EMPTY(result: Boolean) {
                    // An empty result is reported with an empty message, so the delegate gets no
                    // text to show.
                    delegate!!.didChangeProfileFail("")
                }

                override fun NO_INTERNET() {
                    // The localized connection_error string gives offline failures a readable
                    // message.
                    delegate!!.didChangeProfileFail(mContext.resources.getString(R.string.connection_error))
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didChangeProfileFail(msg)
                }

                override fun NoMore(msg: String) {
                    delegate!!.didChangeProfileFail(msg)
                }

                // Nothing is reported to the delegate from this callback.
                override fun JSON(jSon: JSONObject, api: ApiModel) {}
            })
    }

    fun getUserDetails(paramsDictionary: MutableMap<String, Any>) {
        paramsDictionary["language"] = prefsDao.language.toString()
        mServerManager.callApi(mContext, HttpMethod.GET, UrlAPIs.instance.user_details, paramsDictionary, object : callBackApi{
            override fun SUCCESS(jSon: String) {
                // The body is parsed to a JSONObject and turned back into a string before mapping,
                // so invalid JSON fails here with JSONException instead of reaching the parser.
                val json = JSONObject(jSon.toString())
                // The whole response body is mapped to UserDetailsResponse and handed to the
                // delegate.
                delegate!!.didGetProfileSuccess(common.parserJson.fromJson(json.toString(), UserDetailsResponse::class.java))
            }

            override fun ERROR(msg: String) {
                delegate!!.didGetProfileFail(msg)
            }

            override fun FAILER(msg: String) {
                delegate!!.didGetProfileFail(msg)
            }

            override fun EMPTY(result: Boolean) {
                delegate!!.didGetProfileFail("")
            }

            override fun NO_INTERNET() {
                delegate!!.didGetProfileFail(mContext.resources.getString(R.string.connection_error))
            }

            override fun ERROR_MSG(msg: String) {
                delegate!!.didGetProfileFail(msg)
            }

            override fun NoMore(msg: String) {
                delegate!!.didGetProfileFail(msg)
            }

            override fun JSON(jSon: JSONObject, api: ApiModel) {}
        })
    }

    fun uploadImageTap(file: Bitmap) {
        // A LinkedHashMap keeps the parameters in insertion order.
        val paramsDictionary: MutableMap<String, Any> = LinkedHashMap()
        // Uses common.langUI under the key lang, unlike the language key taken from prefsDao in
        // the other two requests.
        paramsDictionary["lang"] = common.langUI
        mServerManager.callApiUpload(
            mContext,
            HttpMethod.POST,
            UrlAPIs.instance.uploadAvatar,
            paramsDictionary,
            file,
            object : callBackApi {
                override fun SUCCESS(jSon: String) {
                    val json = JSONObject(jSon.toString())
                    // Only the avatar field is read from the response, and its value is passed on
                    // as the image URL.
                    val res = common.parserJson.fromJson(json.toString(), AvatarParser::class.java)
                    delegate!!.didUploadProfileImageSuccess(res.avatar)
                }

                override fun ERROR(msg: String) {
                    delegate!!.didUploadProfileImageFail(msg)
                }

                override fun FAILER(msg: String) {
                    delegate!!.didUploadProfileImageFail(msg)
                }

                override fun EMPTY(result: Boolean) {
                    // Unlike the other two requests, an empty result is reported with the literal
                    // message Empty.
                    delegate!!.didUploadProfileImageFail("Empty")
                }

                override fun NO_INTERNET() {
                    delegate!!.didUploadProfileImageFail(
                        mContext.resources.getString(
                            R.string.connection_error
                        )
                    )
                }

                override fun ERROR_MSG(msg: String) {
                    delegate!!.didUploadProfileImageFail(msg)
                }

                override fun NoMore(msg: String) {
                    delegate!!.didUploadProfileImageFail(msg)
                }

                override fun JSON(jSon: JSONObject, api: ApiModel) {}
            })
    }
}
