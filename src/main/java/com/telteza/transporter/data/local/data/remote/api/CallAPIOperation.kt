/*
 * Sends one HTTP request on an AsyncTask background thread and hands a successful response body to
 * the UI thread through publishProgress. The class is abstract, so a subclass is needed, and
 * onProgressUpdate is the only hook that receives the body because doInBackground returns an empty
 * string every time. The constructor relaxes the StrictMode policy and stores the method text. The
 * URL must be passed as the first execute argument. postData is written as the request body only
 * for POST.
 */
package com.telteza.transporter.data.local.data.remote.api

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.StrictMode
import android.util.Log

import com.telteza.transporter.ui.splash.userConfig

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

abstract class CallAPIOperation
/**
 * class for asynctask
 * this class get the passed url
 * adds the required header
 * and post json data to the server api.
 */(var context: Context, requestMethod: HttpMethod, val postData: JSONObject, operationUrl: String, postJsonDataURL: String) : AsyncTask<String, String, String>() {
    // Holds the HttpMethod's toString text, so it can go straight into
    // HttpURLConnection.requestMethod and be compared with HttpMethod.POST.toString().
    var requestMethod: String
    var operationUrl = ""

    init {
        // permitAll lifts the StrictMode ban on network and disk access for whichever thread
        // constructs the task.
        if (Build.VERSION.SDK_INT > 9) {
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }
        this.requestMethod = requestMethod.toString()
        this.operationUrl = operationUrl;
   }

    override fun onPreExecute() {
        Log.d("** < api calling > ***", operationUrl + " *************************************************************************************************")
        Log.d("** < api calling > ***", operationUrl + " *** START CALLING API *****|||" + requestMethod + "|||*******|||" + operationUrl + "|||")
        Log.d("** < api calling > ***", operationUrl + " *************************************************************************************************")

    }

    // Only params[0] is read, as the URL, and every request carries an Auth header taken from
    // userConfig.auth_token.
    override fun doInBackground(vararg params: String): String {
        try {
            val service_connection: HttpURLConnection =
                    URL(params[0]).openConnection() as HttpURLConnection
            //set auth
            service_connection.setRequestProperty("Auth", userConfig.auth_token)
            if (requestMethod == HttpMethod.POST.toString()) {
                service_connection.doOutput = true
                service_connection.requestMethod = requestMethod

                service_connection.setRequestProperty("Content-Type", "application/json")
                service_connection.setRequestProperty("Accept", "application/json")


                // The JSON is written as UTF-8 bytes. Opening the output stream already connects,
                // so the later connect call has no further effect.
                val jsonData = postData.toString()
                val wr = DataOutputStream(service_connection.outputStream)
                wr.write(jsonData.toByteArray(Charsets.UTF_8))
                wr.flush()
                wr.close()
                service_connection.connect()
            } else {
                service_connection.requestMethod = requestMethod
                service_connection.setRequestProperty("Content-Type", "application/json")
                service_connection.setRequestProperty("Accept", "application/json")
                service_connection.useCaches = false
                service_connection.connect()
            }
            // Reading responseCode sends the request and waits for the reply, so network failures
            // surface here and go to the catch block.
            val responseStatus = service_connection.responseCode
            if (service_connection != null) {
                Log.d("** < api calling > ***", operationUrl + " *** SENDING DATA ***************************************************************************")
                Log.d("** < api calling > ***", operationUrl + " *** " + postData.toString())
                // Only HTTP 200 bodies are read and published. Any other status, including 201 or
                // 204, is only logged, and nothing reaches onProgressUpdate.
                if (responseStatus == HttpURLConnection.HTTP_OK) {
                    val response = service_connection.inputStream
                    //traitement de flux
                    val jsonResponse = convertStreamTojson(response)
                    Log.w("** < api calling > ***", operationUrl + " response: " + jsonResponse)
                    publishProgress(jsonResponse)
                } else {
                    Log.w("** < api calling > ***", responseStatus.toString())
                }
                Log.d("** < api calling > ***", operationUrl + " CODE :" + service_connection.responseCode.toString())
                Log.d("** < api calling > ***", operationUrl + " MSG :" + service_connection.responseMessage)
                service_connection.disconnect()

            }
        } catch (exp: Exception) {
            // Exceptions, including a missing URL argument, are logged and swallowed, so the
            // caller gets the same empty result as on success.
            Log.d("** < api calling > ***", operationUrl + " " + exp.toString())
            Log.d("** < api calling > ***", operationUrl + " *** END CALLING API ***************************************************************************")
            Log.d("** < api calling > ***", operationUrl + " ***********************************************************************************************")
        }
        return ""
    }

    override fun onProgressUpdate(vararg values: String) {
    }

    override fun onCancelled(result: String) {
    }

    override fun onPostExecute(result: String?) {
        Log.d("** < api calling > ***", operationUrl + " *** END CALLING API ***************************************************************************")
        Log.d("** < api calling > ***", operationUrl + " ***********************************************************************************************")
    }

    // Joins the lines with no separators, so line breaks are dropped: the lines {"a": and 1}
    // become {"a":1}. Any exception while reading is swallowed, and the text gathered up to that
    // point is returned.
    fun convertStreamTojson(inputstram: InputStream): String {
        val readerAPIResponse = BufferedReader(InputStreamReader(inputstram, "UTF-8"))
        var responseString = ""
        var line = ""
        try {
            while (readerAPIResponse.readLine().also { line = it } != null) responseString += line
            readerAPIResponse.close()
        } catch (e: Exception) {
        }
        return responseString
    }

}
