/*
 * Robolectric test of the about screen. It builds the screen from an explicit intent and checks
 * the version label and the title. For each of its two buttons it clicks, takes the started intent
 * from the shadow, builds that page from it, and checks the page shows its text and finishes on up
 * navigation.
 */
package com.telteza.transporter.ui.account

import android.content.Intent
import android.view.View
import com.telteza.transporter.R
import com.telteza.transporter.ui.login.about
import com.telteza.transporter.ui.login.privacy
import com.telteza.transporter.ui.login.terms
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J10: the about screen, as the map drawer's about item opens it, and the two pages it opens. */
class AboutTest : AccountTest() {

    @Test
    fun versionShownAndTermsAndPrivacyOpen() {
        val screen = Robolectric.buildActivity(about::class.java, Intent(app, about::class.java)).setup().get()
        // The label must read exactly this string, so any change to how the version is written
        // breaks the test.
        assertEquals("1.032", screen.text(R.id.version))
        assertEquals(screen.getString(R.string.about_chef), screen.title)
        // Each Triple destructures into button id, page class and expected text resource, so one
        // loop covers both pages.
        for ((button, page, text) in listOf(Triple(R.id.terms_btn, terms::class.java, R.string.terms_text),
                Triple(R.id.privacy_btn, privacy::class.java, R.string.privacy_text))) {
            screen.findViewById<View>(button).performClick()
            val open = shadowOf(screen).nextStartedActivity
            assertEquals(page.name, open.component!!.className)
            val shown = Robolectric.buildActivity(page, open).setup().get()
            assertTrue(shown.shows(text))
            // Up navigation must finish the page itself.
            shown.onSupportNavigateUp()
            assertTrue(shown.isFinishing)
        }
    }
}
