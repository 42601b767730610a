/*
 * Checks the contact screen's buttons by the intents they start. tap clicks a button, takes the
 * next started intent from the activity's shadow, and keeps it in sent so its extras can be
 * checked. It then flattens action, data, package and component into one string. The first test
 * leaves activity checking off, so each button's first-choice intent is started as built. The
 * second turns checking on and registers only a fake browser, then a fake store, then a fake mail
 * handler, so the screen has to fall back to intents those fakes can take.
 */
package com.telteza.transporter.ui.account

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import com.telteza.transporter.R
import com.telteza.transporter.ui.login.contact_us
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J10: the contact screen, as the map drawer's contact item opens it: each button hands its intent to another app. */
class ContactUsTest : AccountTest() {

    /**
     * Built on first use, so the second test can set up activity checking and the fake browser
     * before the screen is created; every tap in a test reuses this one instance.
     */
    private val screen by lazy { Robolectric.buildActivity(contact_us::class.java, Intent(app, contact_us::class.java)).setup().get() }

    /**
     * The intent from the latest tap, read by the assertions on extras that follow it.
     */
    private lateinit var sent: Intent

    /** The intent the button sends, as "action data package component". */
    private fun tap(button: Int): String {
        screen.findViewById<View>(button).performClick()
        sent = shadowOf(screen).nextStartedActivity
        // listOfNotNull drops missing parts, so a dial intent with no package or component
        // flattens to just its action and its tel: data.
        return listOfNotNull(sent.action, sent.dataString, sent.`package`, sent.component?.className).joinToString(" ")
    }

    /** An app of [pkg] that views [scheme] links. */
    private fun install(pkg: String, scheme: String) {
        val app = ComponentName(pkg, "$pkg.Main")
        // Registers an activity under the package and gives it a VIEW filter for the scheme with
        // the default category, so implicit VIEW intents for that scheme resolve to it.
        shadowOf(this.app.packageManager).addActivityIfNotPresent(app)
        shadowOf(this.app.packageManager).addIntentFilterForActivity(app,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
    }

    @Test
    fun eachButtonOpensItsApp() {
        assertEquals(listOf("support@contact.example", "00962700000000", "00962700000000"),
            listOf(R.id.email, R.id.phoneCall, R.id.whatsapp).map { screen.text(it) })
        assertEquals("android.intent.action.SEND com.google.android.gm", tap(R.id.email))
        assertEquals("support@contact.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals("android.intent.action.DIAL tel:00962700000000", tap(R.id.phoneCall))
        assertEquals("android.intent.action.SEND com.whatsapp com.whatsapp.Conversation", tap(R.id.whatsapp))
        assertEquals("962700000000@s.whatsapp.net", sent.getStringExtra("jid"))
        assertEquals("android.intent.action.VIEW fb://page/100000000000000", tap(R.id.facebook))
        assertEquals("android.intent.action.VIEW twitter://user?screen_name=example_handle", tap(R.id.twitter))
        assertEquals("android.intent.action.VIEW https://www.instagram.com/instegram/ com.instagram.android", tap(R.id.instgram))
        assertEquals("android.intent.action.VIEW https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/", tap(R.id.youtube))
    }

    @Test
    fun withoutTheAppsTheWebOrTheStoreOpens() {
        // With checking on, an intent that no registered activity resolves is not started
        // silently. The expected strings from here on are the fallbacks the screen picks instead.
        shadowOf(app).checkActivities(true)
        install("org.example.browser", "https")
        assertEquals("android.intent.action.VIEW https://www.facebook.com/pg/100000000000000", tap(R.id.facebook))
        assertEquals("android.intent.action.VIEW https://twitter.com/example_handle", tap(R.id.twitter))
        assertEquals("android.intent.action.VIEW https://www.instagram.com/instegram/", tap(R.id.instgram))
        // With only a browser registered, the store fallback of the messaging button is an https
        // link. After the market handler is added, the same tap uses the market scheme.
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.whatsapp", tap(R.id.whatsapp))
        install("org.example.store", "market")
        assertEquals("android.intent.action.VIEW market://details?id=com.whatsapp", tap(R.id.whatsapp))
        val mail = ComponentName("org.example.mail", "org.example.mail.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(app.packageManager).addIntentFilterForActivity(mail,
            IntentFilter(Intent.ACTION_SEND, "message/rfc822").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // Once a message/rfc822 SEND handler exists, the mail intent flattens to its action alone,
        // so it names neither a package nor a component.
        assertEquals("android.intent.action.SEND", tap(R.id.email))
    }
}
