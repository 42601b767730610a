/*
 * Adds authentication, content and language headers to each OkHttp request before it is sent.
 * intercept copies the outgoing request into a builder, addHeaders fills it in, and the rebuilt
 * request continues down the chain. The token and language are read from PrefsDao on every
 * request, so a change in stored values applies to the next call without rebuilding the client.
 */
package com.telteza.transporter.data.local.data.remote.api

import android.os.Build

import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor(private val prefsDao: PrefsDao): Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // Request customization: add request headers
        val requestBuilder = original.newBuilder()
        addHeaders(requestBuilder, prefsDao)

        return chain.proceed(requestBuilder.build())
    }

    private fun addHeaders(requestBuilder: Request.Builder, prefsDao: PrefsDao) {
        // Authorization is added only when the stored token is non-blank; the !! throws if
        // PrefsDao returns null for it.
        if (prefsDao.accessToken!!.isNotBlank()) {

            requestBuilder.addHeader("Authorization", "Bearer " + prefsDao.accessToken)
        }

        requestBuilder.addHeader("Accept", "application/json")
        requestBuilder.addHeader("Content-Type","application/x-www-form-urlencoded");
        requestBuilder.addHeader("User-Agent", getDefaultUserAgent())

        if (prefsDao.language!!.isNotBlank())
            // The stored language is sent with its first letter uppercased, so "en" becomes "En".
            requestBuilder.addHeader("Accept-Language", prefsDao.language!!.capitalize())
    }

    /**
     * Returns the Dalvik user-agent
     */
    fun getDefaultUserAgent(): String {
        // Builds a string of the form Dalvik/<vm version> (Linux; U; Android <release>; <model>
        // Build/<id>), using "1.0" when the release string is empty and leaving out the model or
        // build parts that are empty.
        val agent = StringBuilder(64)
        agent.append("Dalvik/")
        agent.append(System.getProperty("java.vm.version"))
        agent.append(" (Linux; U; Android ")

        val version = Build.VERSION.RELEASE
        agent.append(if (version.length > 0) version else "1.0")

        // add the model for the release build
        if ("REL" == Build.VERSION.CODENAME) {
            val model = Build.MODEL
            if (model.length > 0) {
                agent.append("; ")
                agent.append(model)
            }
        }
        val id = Build.ID
        if (id.length > 0) {
            agent.append(" Build/")
            agent.append(id)
        }
        agent.append(")")
        return agent.toString()
    }

    /**
     * Returns the User-Agent string for this application.
     * @return the User-Agent string for this application
     */
    private fun getUserAgent(): String {
        // Takes the third ";"-separated part of the http.agent property, then the third
        // space-separated word of that part; a shorter string throws an index error.
        var userAgent = System.getProperty("http.agent")!!.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[2].split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[2]

        // Builds "<app name>/1.032 (com.telteza.transporter;build:32;Android <version>)" with the
        // version and build number fixed in the code.
        userAgent = getApplicationName() + "/" + "1.032" + " (" + "com.telteza.transporter" + ";" + "build:" + 32 + ";Android " + userAgent + ")"
        return userAgent
    }

    /**
     * Returns the name of this application
     * @return the name of this application
     */
    private fun getApplicationName(): String {
        return "Sample Delivery"
    }

}
