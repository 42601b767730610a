/*
 * Uploads a Bitmap as a JPEG multipart/form-data POST to the URL given as the first execute
 * argument, in the background of an AsyncTask. The constructor stores the bitmap and the labels
 * used in logging. onPreExecute logs the start. doInBackground builds and sends the request and
 * reads the reply. The body of an HTTP 200 reply goes through publishProgress to onProgressUpdate,
 * which is empty here and open for subclasses to override. onPostExecute logs the end.
 * operationUrl only labels log lines and never chooses the target.
 */
package com.telteza.transporter.data.local.data.remote.api

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.StrictMode
import android.util.Log

import com.telteza.transporter.ui.splash.userConfig

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

abstract class UploadOperation(
    context: Context,
    requestMethod: HttpMethod,
    fileData: Bitmap,
    operationUrl: String
) : AsyncTask<String, String, String>() {
    var context: Context
    var operationUrl = ""
    val fileData: Bitmap
    var requestMethod: String

    init {
        // Replaces the StrictMode thread policy of the thread that constructs the task with one
        // that permits every operation, and only on API levels above 9.
        if (Build.VERSION.SDK_INT > 9) {
            val policy: StrictMode.ThreadPolicy =
                StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }
        this.context = context
        this.requestMethod = requestMethod.toString()
        this.fileData = fileData
        this.operationUrl = operationUrl
    }

    override fun onPreExecute() {
        Log.d("** < api calling > ***", operationUrl + " *************************************************************************************************")
        Log.d(
            "** < api calling > ***",
            operationUrl + " *** START CALLING API *****|||" + requestMethod + "|||*******|||" + operationUrl + "|||"
        )
        Log.d("** < api calling > ***", operationUrl + " *************************************************************************************************")
    }

    override fun onProgressUpdate(vararg values: String) {}

    override fun doInBackground(vararg params: String): String {
        try {
            // With no execute arguments, params[0] throws, the catch below logs it, and nothing is
            // sent.
            val url = URL(params[0])
            val connection = url.openConnection() as HttpURLConnection
            // The token is read from userConfig when the request runs, not when the task is built.
            connection.setRequestProperty("Auth", userConfig.auth_token)
            connection.doOutput = true
            // The method is fixed to POST here, and the requestMethod field appears only in the
            // start log.
            connection.requestMethod = "POST"
            connection.useCaches = false
            connection.setRequestProperty("Connection", "Keep-Alive")
            connection.setRequestProperty("Cache-Control", "no-cache")
            // The boundary "*****" must match the delimiter lines written at 73 and 80, or the
            // server cannot split the parts.
            connection.setRequestProperty(
                "Content-Type",
                "multipart/form-data;boundary=" + "*****"
            )
            // Getting the output stream opens the connection implicitly, so the later connect()
            // call adds nothing.
            val request = DataOutputStream(connection.outputStream)
            request.writeBytes(
                "Content-Disposition: form-data; name=\"" + "profile_photo" + "\";filename=\"" + "profile_photo" + ".jpg\"" + "\r\n"
            )
            request.writeBytes("--" + "*****" + "\r\n")
            request.writeBytes(
                "Content-Disposition: form-data; name=\"" + "profile_photo" + "\";filename=\"" + "profile_photo" + ".jpg\"" + "\r\n"
            )
            request.writeBytes("\r\n")
            // The JPEG bytes go between the blank header line and the closing "--*****--" line.
            request.write(convertToByte(fileData))
            request.writeBytes("\r\n")
            request.writeBytes("--" + "*****" + "--" + "\r\n")
            request.flush()
            request.close()

            connection.connect()
            // Reading responseCode blocks until the server answers.
            val statusCode = connection.responseCode
            if (connection != null) {
                val inputStream: InputStream
                // Only 200 reads the body; for example, 201 or 500 just logs the number and
                // publishes nothing.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.inputStream
                    val responseBody = convertStreamTojson(inputStream)
                    Log.w("** < api calling > ***", "$operationUrl* responseCode: $responseBody")
                    publishProgress(responseBody)
                } else Log.w("** < api calling > ***", statusCode.toString())
                Log.d("** < api calling > ***", operationUrl + "* auth_token : <hidden>")
                Log.d("** < api calling > ***", operationUrl + "* CODE :" + connection.responseCode.toString())
                Log.d("** < api calling > ***", operationUrl + "* MSG :" + connection.responseMessage)
                connection.disconnect()
            }
        } catch (ex: Exception) {
            Log.d("** < api calling > ***", operationUrl + " " + ex.toString())
            Log.d("** < api calling > ***", "$operationUrl *** END CALLING API ***************************************************************************")
            Log.d("** < api calling > ***", "$operationUrl ***********************************************************************************************")
        }

        // The result is always the empty string, so onPostExecute only logs; the reply reaches
        // callers only through onProgressUpdate.
        return ""
    }

    private fun convertToByte(bm: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        // Compresses at JPEG quality 90 into memory, holding the whole image as one array.
        bm.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        return stream.toByteArray()
    }

    override fun onPostExecute(result: String?) {
        Log.d("** < api calling > ***", "$operationUrl *** END CALLING API ***************************************************************************")
        Log.d("** < api calling > ***", "$operationUrl ***********************************************************************************************")
    }

    override fun onCancelled(result: String?) {}

    /**
     * Joins lines without their line breaks, e.g. "{\n\"a\":1}" becomes "{\"a\":1}". On a read
     * error it returns whatever was joined before the error.
     */
    fun convertStreamTojson(inputstram: InputStream): String {
        val bufferedReader =
            BufferedReader(InputStreamReader(inputstram, "UTF-8"))
        var jsonstr = ""
        try {
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                jsonstr += line
            }
            bufferedReader.close()
            return jsonstr
        } catch (e: Exception) {
        }
        return jsonstr
    }
}
