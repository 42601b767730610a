package com.telteza.transporter

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.PicassoProvider
import com.telteza.transporter.ui.splash.userConfig
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Base of the Robolectric tests. The manifest's MyApplication starts for each test, so Koin and the shared state of
 * the replacements in stubs/ are reset after it. The providers the device starts from the manifest before the app
 * (Firebase's, Picasso's) are started here. `backend` starts the backend replacement on loopback and points the app's URL setting at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    private var server: Backend? = null
    val backend: Backend
        get() = server ?: Backend().also { server = it; System.setProperty("transporter.server", it.start()) }

    @Before
    fun startFirebase() {
        // frames only when the clock moves, as on a device: looping animations would keep an idle looper busy forever
        ShadowChoreographer.setPaused(true)
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        Robolectric.setupContentProvider(PicassoProvider::class.java, app.packageName + ".com.squareup.picasso")
    }

    @After
    fun resetApp() {
        stopKoin()
        FirebaseDatabase.reset()
        FirebaseAuth.getInstance().signOut()
        server?.stop()
        System.clearProperty("transporter.server")
    }

    /** Runs what is due on the main looper. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Moves the clock on by [ms] and runs what falls due. */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Lets [ms] pass frame by frame, as on a device: once a window is up, a pending frame holds back the posts to the
     * main looper until it runs, which one long jump of the clock would leave for later.
     */
    fun pass(ms: Long) = repeat((ms / 16).toInt() + 1) { idleFor(16) }

    /** Lets frames pass until [done] holds, while background work (HTTP, AsyncTask) goes on. */
    fun await(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idleFor(16)
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** The texts shown on [screen]'s window, banners laid over it included. */
    fun shownTexts(screen: Activity): List<String> {
        fun walk(v: View): List<String> = when {
            !v.isShown -> emptyList()
            v is TextView -> listOf(v.text.toString())
            v is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
            else -> emptyList()
        }
        return walk(screen.window.decorView)
    }

    /** The value at [path] in the database replacement, read once as the driver app would read it. */
    fun read(path: String): Any? {
        var value: Any? = null
        var answered = false
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value; answered = true }
            override fun onCancelled(error: DatabaseError) { answered = true }
        })
        await { answered }
        return value
    }

    /** POSTs [params] to the backend replacement as ServerManager does, as the rider in userConfig; the answer's data. */
    fun post(endpoint: String, params: Map<String, Any?>): JSONObject {
        val c = URL(System.getProperty("transporter.server") + "/transporter/jo/" + endpoint).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("Auth", userConfig.auth_token)
        c.outputStream.use { it.write(JSONObject(params).toString().toByteArray()) }
        val answer = JSONObject(c.inputStream.reader().readText())
        check(answer.getInt("result") == 1) { answer }
        return answer.getJSONObject("data")
    }
}
