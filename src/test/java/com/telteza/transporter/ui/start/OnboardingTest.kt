/*
 * Builds the intro and force-update activities directly from their intents and checks where their
 * buttons lead. The intro's pager has five pages, and its dot indicator follows the current page.
 * Get started opens login, or the language chooser once the language flag is "false". The
 * force-update screen loads its image, and Update opens the language chooser.
 */
package com.telteza.transporter.ui.start

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import com.telteza.transporter.AppTest
import com.telteza.transporter.R
import com.telteza.transporter.ui.chooseCountryLanguage.ChooseCountryLanguageActivity
import com.telteza.transporter.ui.forceUpdate.ForceUpdateActivity
import com.telteza.transporter.ui.introApp.introApp
import com.telteza.transporter.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** J3 intro pages and J4 force update, each started by its intent (nothing in the app starts them). */
class OnboardingTest : AppTest() {

    /**
     * Each call builds and sets up a fresh intro activity from an explicit intent.
     */
    private fun intro() = Robolectric.buildActivity(introApp::class.java, Intent(app, introApp::class.java)).setup().get()

    /** The filled dot of the indicator. */
    private fun PageIndicatorView.selected() = PageIndicatorView::class.java.getDeclaredField("selection").let { it.isAccessible = true; it.getInt(this) }

    @Test
    fun introHasFivePagesFollowedByTheIndicatorAndGetStartedGoesByTheLanguageFlag() {
        val intro = intro()
        val pager = intro.findViewById<ViewPager>(R.id.viewpager)
        val dots = intro.findViewById<PageIndicatorView>(R.id.pageIndicatorView)
        assertEquals(5, pager.adapter!!.count)
        assertEquals(0, dots.selected())
        // Moving the pager to page 3 must move the indicator's selection to 3 after idling.
        pager.currentItem = 3
        idle()
        assertEquals(3, dots.selected())
        intro.findViewById<View>(R.id.getStarted).performClick()
        assertEquals(LoginActivity::class.java.name, started(intro))
        assertTrue(intro.isFinishing)

        // A second intro is built after the flag changes, so its button sees the new value.
        prefsDao.firstlangugeSet = "false"
        val unchosen = intro()
        unchosen.findViewById<View>(R.id.getStarted).performClick()
        assertEquals(ChooseCountryLanguageActivity::class.java.name, started(unchosen))
    }

    @Test
    fun forceUpdateShowsItsImageAndUpdateOpensTheLanguageScreen() {
        val screen = Robolectric.buildActivity(ForceUpdateActivity::class.java, Intent(app, ForceUpdateActivity::class.java)).setup().get()
        val image = screen.findViewById<ImageView>(R.id.forceUpdateGifIV)
        // The image arrives only after loading, so each check first moves the clock 20 ms, until a
        // drawable is set.
        await { idleFor(20); image.drawable != null }
        screen.findViewById<View>(R.id.updateBtn).performClick()
        assertEquals(ChooseCountryLanguageActivity::class.java.name, started(screen))
    }
}
