/*
 * Drives the map screen's navigation drawer by invoking menu items directly on the activity's nv
 * menu. Each plain item must start its own screen, read from the next started intent; logout first
 * asks for confirmation, where the negative button keeps both the session and the screen, and the
 * positive one clears the session and the Auth user, starts the splash and finishes the map.
 */
package com.telteza.transporter.ui.map

import android.content.DialogInterface
import com.google.firebase.auth.FirebaseAuth
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.SessionManager
import com.telteza.transporter.ui.chooseCountryLanguage.ChooseCountryLanguageActivity
import com.telteza.transporter.ui.login.about
import com.telteza.transporter.ui.login.contact_us
import com.telteza.transporter.ui.login.profile
import com.telteza.transporter.ui.myOrder.MyOrder
import com.telteza.transporter.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J12: the map screen's drawer. */
class MapDrawerTest : MapTest() {

    @Test
    fun eachDrawerItemOpensItsScreen() {
        signIn()
        val maps = openMap()
        val screens = listOf(R.id.settings to profile::class.java, R.id.about to about::class.java, R.id.contact to contact_us::class.java,
            R.id.lang to ChooseCountryLanguageActivity::class.java, R.id.mycart to MyOrder::class.java)
        // Each nextStartedActivity call takes the next queued intent, so firing the items one at a
        // time matches each item against its own screen.
        for ((item, screen) in screens) {
            maps.nv!!.menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, shadowOf(maps).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun logoutAsksThenClearsTheSessionAndAuthAndReturnsToTheSplash() {
        // The Auth account is created first so that the null currentUser after logout is measured
        // against a user this test made.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("rana@example.com", "secret1")
        signIn()
        val maps = openMap()
        maps.nv!!.menu.performIdentifierAction(R.id.logout, 0)
        assertEquals("Do you want to log out?", dialog().message())
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        pass(100)
        assertFalse(dialog().isShowing)
        assertTrue(SessionManager.createSession(app).isLoggedIn())
        assertNull(shadowOf(maps).nextStartedActivity)

        maps.nv!!.menu.performIdentifierAction(R.id.logout, 0)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pass(300)
        assertFalse(SessionManager.createSession(app).isLoggedIn())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(SplashActivity::class.java.name, shadowOf(maps).nextStartedActivity.component!!.className)
        assertTrue(maps.isFinishing)
    }
}
