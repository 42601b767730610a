package com.telteza.transporter

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Base of the Robolectric tests. The manifest's MyApplication starts for each test, so Koin and the shared state of
 * the replacements in stubs/ are reset after it. Firebase's init provider, which the device runs before the app,
 * is started here.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startFirebase() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
    }

    @After
    fun resetApp() {
        stopKoin()
        FirebaseDatabase.reset()
        FirebaseAuth.getInstance().signOut()
    }
}
