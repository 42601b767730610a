package com.telteza.transporter.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.telteza.transporter.AppTest
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common
import com.telteza.transporter.ui.chooseCountryLanguage.ChooseCountryLanguageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The launcher activity of the manifest starts, and on a first run it opens the language chooser, stores that the
 * first run is over and the language not chosen yet, and keeps the service-area patterns of the backend.
 */
class StartTest : AppTest() {

    @Test
    fun firstRunOpensTheLanguageChooser() {
        backend
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(ChooseCountryLanguageActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(ChooseCountryLanguageActivity::class.java, next).setup()
        val prefs = PrefsDao(app.getSharedPreferences(PrefsDao.PREFS_NAME, Context.MODE_PRIVATE))
        assertEquals("false" to "false", prefs.firstRun to prefs.firstlangugeSet)
        val common = KoinJavaComponent.get<Common>(Common::class.java)
        await { common.regions != null }
        assertEquals(listOf("amman", "zarqa", "irbid"), common.regions!!.map { it.location })
    }
}
