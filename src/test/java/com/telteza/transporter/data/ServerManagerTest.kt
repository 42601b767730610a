/*
 * Stands in for the backend with a JDK HttpServer on a free loopback port. The server picks each
 * canned envelope by the last path segment and records every request. recorder turns whichever
 * callApi callback fires into a tagged string, and answerOf pumps the main looper until that
 * string arrives. This lets each test compare the callback that was chosen, and what was actually
 * sent, as plain strings.
 */
package com.telteza.transporter.data

import com.telteza.transporter.AppTest
import android.app.Activity
import android.os.Looper
import com.dallatro.uber.driver.app.Helper.NotificatinLisiner
import com.dallatro.uber.driver.app.Helper.pushNotification
import com.sun.net.httpserver.HttpServer
import com.telteza.transporter.data.local.data.UserConfig
import com.telteza.transporter.data.local.data.remote.api.HttpMethod
import com.telteza.transporter.data.local.data.remote.api.RequestType
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.remote.api.UrlAPIs
import com.telteza.transporter.data.local.data.remote.api.callBackApi
import com.telteza.transporter.helper.Common
import com.telteza.transporter.helper.extentions.handleApiResponse
import com.telteza.transporter.ui.login.LoginActivity
import com.telteza.transporter.ui.splash.userConfig
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Response
import java.net.InetSocketAddress

/** ServerManager and the push client against a small HTTP server on loopback, reached through transporter.server. */
class ServerManagerTest : AppTest() {
    /**
     * Port 0 lets the OS choose a free port, which is read back for the transporter.server
     * property.
     */
    private lateinit var server: HttpServer
    /**
     * Each entry holds the method, the URI with its query, the Auth header and up to 200
     * characters of the body.
     */
    private val requests = mutableListOf<String>()

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/transporter/jo/") { ex ->
            val body = ex.requestBody.readBytes()
            // The body is read before dispatch because do_login echoes it back.
            requests += "${ex.requestMethod} ${ex.requestURI} Auth=${ex.requestHeaders.getFirst("Auth")} ${String(body, Charsets.UTF_8).take(200)}"
            // URI.path excludes the query, so a GET's parameters do not change which answer is
            // chosen. Unknown endpoints get "not json".
            val answer = when (ex.requestURI.path.substringAfterLast('/')) {
                "get_locations" -> """{"status":"success","result":1,"message":"","data":[{"name":"Home"}]}"""
                "user_order_history" -> """{"status":"success","result":1,"message":"","data":[]}"""
                "have_promo" -> """{"status":"error","result":0,"message":"Invalid code"}"""
                "do_login" -> """{"status":"success","result":1,"message":"","data":{"echo":${JSONObject(String(body, Charsets.UTF_8))}}}"""
                else -> "not json"
            }.toByteArray()
            // Every answer is HTTP 200, so the choice of callback rests only on the envelope.
            ex.sendResponseHeaders(200, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        server.start()
        System.setProperty("transporter.server", "http://127.0.0.1:${server.address.port}")
        // Every request should then carry Auth=tok1, which the first test checks.
        userConfig = UserConfig(auth_token = "tok1")
    }

    @After
    fun stop() {
        // Cleared so later tests cannot reach this stopped server.
        System.clearProperty("transporter.server")
        server.stop(0)
    }

    /**
     * Turns a callback into a return value. The loop idles the main looper, where the answers are
     * delivered, for up to 10 s; on timeout, result!! throws.
     */
    private fun answerOf(call: ((String) -> Unit) -> Unit): String {
        var result: String? = null
        call { result = it }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result!!
    }

    /**
     * Each callback becomes its tag plus payload, so one string comparison checks both the path
     * taken and the data.
     */
    private fun recorder(done: (String) -> Unit) = object : callBackApi {
        override fun SUCCESS(jsonObject: String) = done("SUCCESS $jsonObject")
        override fun EMPTY(StatusError: Boolean) = done("EMPTY")
        override fun ERROR(jsonObject: String) = done("ERROR $jsonObject")
        override fun FAILER(jsonObject: String) = done("FAILER $jsonObject")
        override fun NO_INTERNET() = done("NO_INTERNET")
        override fun ERROR_MSG(msg: String) = done("ERROR_MSG $msg")
    }

    private fun call(method: HttpMethod, url: String, params: Map<String, Any?>) = answerOf {
        ServerManager.instance.callApi(RuntimeEnvironment.getApplication(), method, url, params, recorder(it))
    }

    @Test
    fun answersGoToTheCallbackTheirEnvelopeNames() {
        val urls = UrlAPIs.instance
        assertEquals("""SUCCESS {"status":"success","result":1,"message":"","data":[{"name":"Home"}]}""",
            call(HttpMethod.GET, urls.getLocations, mapOf("language" to "en", "q" to "a b")))
        // The query is form-encoded, with the space as '+'. A GET sends no body, so the line ends
        // right after the Auth value and a space.
        assertEquals("GET /transporter/jo/get_locations?language=en&q=a+b Auth=tok1 ", requests.last())
        // result 1 with an empty data array maps to EMPTY.
        assertEquals("EMPTY", call(HttpMethod.POST, urls.user_order_history, mapOf("start" to 0)))
        // result 0 maps to ERROR_MSG with the envelope's message.
        assertEquals("ERROR_MSG Invalid code", call(HttpMethod.GET, urls.save_promocode, mapOf("promocode" to "X")))
        // A POST carries its params as a JSON body, non-Latin text intact; a data object is handed on alone.
        assertEquals("""SUCCESS {"echo":{"phone":"0790000000","fullname":"رنا"}}""",
            call(HttpMethod.POST, urls.do_login, mapOf("phone" to "0790000000", "fullname" to "رنا")))
        // A body that is not JSON maps to FAILER with the raw text.
        assertEquals("FAILER not json", call(HttpMethod.GET, urls.user_status, mapOf()))
        // Only the method reaching the server is checked; the answer is ignored.
        call(HttpMethod.DELETE, urls.getLocations, mapOf())
        assertTrue(requests.last().startsWith("DELETE /transporter/jo/get_locations"))
        // Once the server is stopped the connection fails, and that maps to NO_INTERNET.
        server.stop(0)
        assertEquals("NO_INTERNET", call(HttpMethod.GET, urls.getLocations, mapOf()))
    }

    /** The push service refusing a message (a wrong server key) reaches the sender's fail listener. */
    @Test
    fun aRefusedPushGoesToTheFailListener() {
        // The push client's send address resolves against the same test server. A 401 with length
        // -1 sends no body, and the expected result is the fail listener with the message "0".
        server.createContext("/fcm/send") { ex -> ex.sendResponseHeaders(401, -1); ex.close() }
        assertEquals("fail 0", answerOf { done ->
            pushNotification(Common.getInstance()).send("token-1", object : NotificatinLisiner {
                override fun success(message: String) = done("success $message")
                override fun fail(message: String) = done("fail $message")
            })
        })
    }

    /** A Retrofit answer sends the user back to the login screen only when the server refuses their authorization. */
    @Test
    fun onlyARefusedAuthorizationLogsOut() {
        // A bare Activity serves as the screen whose started activities are inspected.
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals("ok", Response.success("ok").handleApiResponse(screen, RequestType.LOGIN).item)
        assertNull(shadowOf(screen).nextStartedActivity)
        // Only the 401 starts LoginActivity; the success above started nothing.
        Response.error<String>(401, ResponseBody.create(null, "")).handleApiResponse(screen, RequestType.LOGIN)
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
