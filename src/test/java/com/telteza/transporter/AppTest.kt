package com.telteza.transporter

import android.os.Looper
import backend.Backend
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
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
}
