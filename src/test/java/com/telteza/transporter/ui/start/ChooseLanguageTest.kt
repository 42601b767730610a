/*
 * Walks the language chooser. Each row is clicked in turn, Arabic then English, and the recreated
 * screen is checked for its locale, layout direction, check marks and stored prefs. Choosing
 * Arabic and pressing Select must start the splash in a new, cleared task, and that splash must
 * come up right to left. The back button finishes the chooser.
 */
package com.telteza.transporter.ui.start

import android.content.Intent
import android.view.View
import com.telteza.transporter.AppTest
import com.telteza.transporter.R
import com.telteza.transporter.ui.chooseCountryLanguage.ChooseCountryLanguageActivity
import com.telteza.transporter.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** J2: each language row stores its language and applies it; Select restarts the app at the splash. */
class ChooseLanguageTest : AppTest() {

    @Test
    fun eachLanguageIsStoredAndAppliedAndSelectRestartsAtTheSplash() {
        backend
        ShadowChoreographer.setPaused(false) // a language change recreates the screen, which waits for its frames
        val chooser = Robolectric.buildActivity(ChooseCountryLanguageActivity::class.java).setup()
        for ((row, lang, direction) in listOf(Triple(R.id.arabic, "ar", View.LAYOUT_DIRECTION_RTL), Triple(R.id.english, "en", View.LAYOUT_DIRECTION_LTR))) {
            chooser.get().findViewById<View>(row).performClick()
            idle()
            // The screen is fetched again after idle, because the language change recreates the
            // activity and the controller then holds the new one.
            val screen = chooser.get()
            assertEquals(lang, screen.resources.configuration.locales[0].language)
            assertEquals(direction, screen.window.decorView.layoutDirection)
            assertEquals(lang == "ar", screen.findViewById<View>(R.id.arCheck).visibility == View.VISIBLE)
            assertEquals(lang == "en", screen.findViewById<View>(R.id.enCheck).visibility == View.VISIBLE)
            // The language is stored as its code, and firstlangugeSet as the string "true".
            assertEquals(lang to "true", prefsDao.language to prefsDao.firstlangugeSet)
        }

        chooser.get().findViewById<View>(R.id.arabic).performClick()
        idle()
        chooser.get().findViewById<View>(R.id.Select).performClick()
        val restart = shadowOf(chooser.get()).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        // The choreographer goes back to paused before the splash is built, undoing the setting
        // made for the chooser.
        ShadowChoreographer.setPaused(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, restart).setup().get()
        idleFor(100)
        assertEquals(View.LAYOUT_DIRECTION_RTL, splash.window.decorView.layoutDirection)

        chooser.get().findViewById<View>(R.id.backBtn).performClick()
        assertTrue(chooser.get().isFinishing)
    }
}
