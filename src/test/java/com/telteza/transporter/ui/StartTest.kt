package com.telteza.transporter.ui

import android.content.Intent
import android.os.Looper
import com.telteza.transporter.AppTest
import com.telteza.transporter.ui.chooseCountryLanguage.ChooseCountryLanguageActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The launcher activity of the manifest starts, and on a first run it opens the language chooser. */
class StartTest : AppTest() {

    @Test
    fun firstRunOpensTheLanguageChooser() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(ChooseCountryLanguageActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(ChooseCountryLanguageActivity::class.java, next).setup()
    }
}
