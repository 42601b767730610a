package com.telteza.transporter.data.local.data.remote.api

import android.content.Context
import android.graphics.Bitmap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Every URL the app builds passes through here: when the system property transporter.server is
 * set (e.g. http://127.0.0.1:8089), it replaces the URL's scheme and host; path and query are kept,
 * with the characters a URI does not allow (Google takes the | and { of a static map path as they
 * are) percent-encoded.
 */
fun serverUrl(url: String): String {
    val server = System.getProperty("transporter.server") ?: return url
    return url.replaceFirst(Regex("^[a-zA-Z]+://[^/]+"), server.trimEnd('/'))
        .replace(Regex("[^A-Za-z0-9._~:/?#\\[\\]@!$&'()*+,;=%-]")) { m -> m.value.toByteArray().joinToString("") { "%%%02X".format(it) } }
}

/**
 * The app's REST client. Answers arrive on the main thread as the envelope
 * {status, result, message, data}: a data object goes to SUCCESS as its own text, a list (or no
 * data) as the whole body, an empty list to EMPTY, result 0 to ERROR_MSG, no answer to NO_INTERNET.
 */
class ServerManager private constructor() {

    companion object {
        const val BASE_URL = "https://api.example/transporter/jo/"
        val instance = ServerManager()

        // Each call carries its own context, so one manager serves the whole app.
        fun createServerManager(context: Context): ServerManager = instance
    }

    fun pattern(context: Context, callBack: CallBack) =
        callApi(context, HttpMethod.GET, UrlAPIs.instance.get_pattern, mapOf(), relay(callBack))

    /** SUCCESS carries the new auth token itself. */
    fun refreshAuthKey(context: Context, callBack: CallBack) =
        callApi(context, HttpMethod.POST, UrlAPIs.instance.refreshToken, mapOf(),
            relay(callBack) { JSONObject(it).getString("auth_token") })

    fun refreshFireBaseKey(token: String, context: Context, callBack: CallBack) =
        callApi(context, HttpMethod.POST, UrlAPIs.instance.save_fcmtoken, mapOf("fcm_token" to token), relay(callBack))

    /**
     * A relative url is joined to BASE_URL; with isFullUrl the url is called as given and SUCCESS
     * gets the raw body. GET sends params in the query, POST as a JSON body. ignored: the
     * Directions call passes false, nothing reads it.
     */
    fun callApi(
        context: Context, method: HttpMethod, url: String, params: Map<String, Any?>,
        callBack: callBackApi, isFullUrl: Boolean = false, ignored: Boolean = false
    ) {
        val base = if (isFullUrl) url else BASE_URL + url
        val fullUrl = serverUrl(if (method == HttpMethod.GET) base + query(base, params) else base)
        object : CallAPIOperation(context, method, JSONObject(params), url, fullUrl) {
            var body: String? = null
            override fun onProgressUpdate(vararg values: String) { body = values[0] }
            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                deliver(body, isFullUrl, callBack)
            }
        }.execute(fullUrl)
    }

    /** Sends file as the multipart part profile_photo, params in the query. */
    fun callApiUpload(
        context: Context, method: HttpMethod, url: String, params: Map<String, Any?>,
        file: Bitmap, callBack: callBackApi
    ) {
        val fullUrl = serverUrl(BASE_URL + url + query(BASE_URL + url, params))
        object : UploadOperation(context, method, file, url) {
            var body: String? = null
            override fun onProgressUpdate(vararg values: String) { body = values[0] }
            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                deliver(body, false, callBack)
            }
        }.execute(fullUrl)
    }

    /** A server path (e.g. an avatar) as a URL to load; a full URL is kept. */
    fun generateImagePath(path: String): String =
        serverUrl(if (path.startsWith("http")) path else BASE_URL + path.trimStart('/'))

    private fun query(url: String, params: Map<String, Any?>): String {
        val pairs = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value?.toString() ?: "", "UTF-8")
        }
        return if (url.endsWith("?") || url.endsWith("&") || pairs.isEmpty()) pairs else if ('?' in url) "&$pairs" else "?$pairs"
    }

    private fun deliver(body: String?, isFullUrl: Boolean, callBack: callBackApi) {
        if (body == null) return callBack.NO_INTERNET()
        if (isFullUrl) return callBack.SUCCESS(body)
        val json = try {
            JSONObject(body)
        } catch (e: JSONException) {
            return callBack.FAILER(body)
        }
        if (json.optInt("result") != 1) return callBack.ERROR_MSG(json.optString("message"))
        when (val data = json.opt("data")) {
            is JSONObject -> callBack.SUCCESS(data.toString())
            is JSONArray -> if (data.length() == 0) callBack.EMPTY(true) else callBack.SUCCESS(body)
            else -> callBack.SUCCESS(body)
        }
    }

    /** Hands a callBackApi answer to a two-outcome CallBack, SUCCESS text shaped by onData. */
    private fun relay(callBack: CallBack, onData: (String) -> String = { it }) = object : callBackApi {
        override fun SUCCESS(jsonObject: String) = callBack.SUCCESS(onData(jsonObject))
        override fun EMPTY(StatusError: Boolean) = callBack.ERROR("empty")
        override fun ERROR(jsonObject: String) = callBack.ERROR(jsonObject)
        override fun FAILER(jsonObject: String) = callBack.ERROR(jsonObject)
        override fun NO_INTERNET() = callBack.ERROR("no connection")
        override fun ERROR_MSG(msg: String) = callBack.ERROR(msg)
    }
}
