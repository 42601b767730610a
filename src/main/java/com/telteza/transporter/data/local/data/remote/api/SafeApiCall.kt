/*
 * Wraps a suspend Retrofit call so a ViewModel gets a DataResponse instead of exceptions.
 * safeApiCall runs the call, logs the request, gathers its URL and parameters with preference
 * values in setRollbarReportMsg, and then maps the outcome: the body's success field sets the
 * flag, while errors and exceptions become messages.
 */
package com.telteza.transporter.data.local.data.remote.api

import androidx.lifecycle.ViewModel
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.extentions.toJson
import com.telteza.transporter.helper.extentions.toStringJson
import okhttp3.RequestBody
import okio.Buffer
import org.json.JSONObject
import retrofit2.Response
import timber.log.Timber
import java.io.IOException

suspend fun <RESPONSE_TYPE : Any> ViewModel.safeApiCall(
    prefsDao: PrefsDao,
    call: suspend () -> Response<RESPONSE_TYPE>
): DataResponse<RESPONSE_TYPE> {
    try {
        val response = call()
        Timber.e("URL---" + response.raw().request().url())
        Timber.e(bodyToString(response.raw().request().body()))
        Timber.e(bodyToString(response.raw().request().body()))
        Timber.e(response.raw().request().toString())
        Timber.e(response.body().toStringJson())


        // A request with a query uses it as the parameters; otherwise the body text is used, so a
        // POST without a query gives its JSON body.
        val jsonParams = if (response.raw().request().url().query() != null)
            response.raw().request().url().query().toString()
        else bodyToString(response.raw().request().body())
        val strResponse = response.body().toStringJson()
        val edittedUrl = response.raw().request().url().toString()
        setRollbarReportMsg(prefsDao, strResponse, edittedUrl, jsonParams)


        Timber.e("message " + response.message())
        // For a 2xx reply the JSON decides the result, and a missing success or statusCode key
        // throws JSONException, which the catch turns into the generic error.
        if (response.isSuccessful) {
            val responseBody = response.body()
            val myJson: JSONObject = responseBody.toJson()
            return if (myJson.getBoolean("success"))
                DataResponse(true, "", responseBody)

            else if (myJson.getInt("statusCode") == 1032) {
                DataResponse(false, "", null)
            } else {
                DataResponse(false, "", responseBody)
            }
        } else {

            Timber.i("safe call api try error")

            return DataResponse(false, "rabena 3al zalem", null)
        }
    } catch (e: Exception) {
        Timber.i("safe call api catch error  " + e.message)
        // An IOException gets the connection message, and anything else, a null preference
        // included, gets the generic one.
        return if (e is IOException) {
            DataResponse(false, "لا يوجد اتصال برجاء التاكد من اتصالك بالانترنت.", null)

        } else {
            DataResponse(false, "حدث خطا ما. برجاء المحاولة مرة اخري.", null)
        }
    }
}

private fun bodyToString(request: RequestBody?): String {
    // A null body gives an empty string, and a write failure gives fixed text instead of throwing.
    return try {
        val buffer = Buffer()
        if (request != null) request.writeTo(buffer) else return ""
        buffer.readUtf8()
    } catch (e: IOException) {
        "did not work"
    }

}


private fun setRollbarReportMsg(
    prefsDao: PrefsDao,
    response: String,
    url: String,
    jsonParams: String
) {
    val customData: MutableMap<String, Any> = HashMap()
    customData["URL"] = url
    customData["parameters"] = jsonParams

    // The !! on language, fireBaseToken and accessToken throws when one is null, and the catch in
    // safeApiCall reports that as the generic error.
    if (!(prefsDao.language)!!.isBlank())
        customData["App language"] = (prefsDao.language)!!.capitalize()
    customData["DeviceToken"] = (prefsDao.fireBaseToken !!)

    if (!(prefsDao.accessToken)!!.isBlank())
        customData["headers"] = "Bearer" + (prefsDao.accessToken)
    else customData["headers"] = ""
    customData["Response"] = response
    url.replace("https://api.example/transporter/jo/", "")
}
