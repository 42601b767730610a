/*
 * Installs process-wide startup behavior. A replacement uncaught-exception handler sets a crash
 * flag in private preferences and then hands off to the previous handler. On the next launch, a
 * set flag is cleared and the splash screen is started in a fresh task. After that, logging is
 * routed to a Timber tree that drops all output, and Koin is started with five modules.
 */
package com.telteza.transporter.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.telteza.transporter.di.localeHelperModule
import com.telteza.transporter.di.networkModule
import com.telteza.transporter.di.pagingModlue
import com.telteza.transporter.di.preferencesModule
import com.telteza.transporter.di.viewModelModule
import com.telteza.transporter.ui.splash.SplashActivity
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import timber.log.Timber

class MyApplication : Application(), Application.ActivityLifecycleCallbacks {

    private val PREFS_NAME = "MyApp"
    private val KEY_APP_CRASHED = "KEY_APP_CRASHED"

    override fun onCreate() {
        super.onCreate()

        // Captured before it is replaced so the new handler can chain to it; the safe call skips
        // delegation when no handler was set.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler{ thread, exception ->
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_APP_CRASHED, true).apply()
            defaultHandler?.uncaughtException(thread,exception)
        }

        // Restart from the splash screen after a previous crash
        if(getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).getBoolean(KEY_APP_CRASHED,false)){
            // Cleared before relaunching so one crash triggers only one restart; if it stayed set,
            // every later start would reopen the splash screen.
            getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).edit().putBoolean(KEY_APP_CRASHED,false).apply()
            var intent = Intent(this,SplashActivity::class.java)
            // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
            // removes any existing activities so the splash screen becomes the task root.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        registerActivityLifecycleCallbacks(this)

        // ReleaseTree ignores every message, so Timber logging calls produce no output.
        Timber.plant(ReleaseTree())

        startKoin {
            // Above ERROR, Koin 3.1 times the module loading with a kotlin.time API that changed in Kotlin 1.7.
            androidLogger(Level.ERROR)
            androidContext(this@MyApplication)
            modules(
                listOf(
                    preferencesModule,
                    localeHelperModule,
                    networkModule,
                    viewModelModule,
                    pagingModlue
                )
            )
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }
}
