/*
 * Follows the profile's edit flow from a real login. The test clicks the profile's edit button,
 * captures the for-result intent and builds the edit screen from it. It then saves with invalid
 * input several times, and each attempt must keep the screen open and leave the backend untouched.
 * A valid save must finish with RESULT_OK; that result is handed back to the profile through its
 * shadow, and the profile then reloads and shows the new details.
 */
package com.telteza.transporter.ui.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.telteza.transporter.R
import com.telteza.transporter.ui.login.editProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J9: the edit screen the profile opens for a result. */
class EditProfileTest : AccountTest() {

    /**
     * Fills name and email, then clicks update. settle lets posted UI work run before the test
     * reads errors or finishing state.
     */
    private fun Activity.save(name: String, email: String) {
        findViewById<EditText>(R.id.username_txt).setText(name)
        findViewById<EditText>(R.id.email).setText(email)
        findViewById<View>(R.id.update_btn).performClick()
        settle()
    }

    @Test
    fun editedDetailsGoBackToTheProfileWhichReloads() {
        logIn()
        val profile = openProfile()
        profile.findViewById<View>(R.id.update_active_btn).performClick()
        val open = shadowOf(profile).nextStartedActivityForResult
        // 555 is also the value the edit screen puts in its "result" extra, checked after the
        // valid save.
        assertEquals(555, open.requestCode)
        val edit = Robolectric.buildActivity(editProfile::class.java, open.intent).setup().get()
        assertEquals(listOf("Rana", "rana@mail.example", ""), listOf(R.id.username_txt, R.id.email, R.id.birhday_text).map { edit.text(it) })
        assertTrue(edit.findViewById<RadioButton>(R.id.male).isChecked)

        edit.save("", "rana@mail.example")
        assertEquals(edit.getString(R.string.enter_your_name), edit.findViewById<EditText>(R.id.username_txt).error)
        assertTrue(edit.shows(R.string.enter_your_name))
        edit.save("Rana Haddad", "")
        assertTrue(edit.shows(R.string.enter_email))
        edit.save("Rana Haddad", "rana@mail")
        assertTrue(edit.shows(R.string.enter_email_valid))
        edit.save("Rana Haddad", "rana.h@mail.example")
        // Name and email now pass, so the empty birthday is what blocks this save; its error sits
        // on the TextView.
        assertEquals(edit.getString(R.string.setbirth), edit.findViewById<TextView>(R.id.birhday_text).error)
        assertFalse(edit.isFinishing)
        // The backend still holds the name given by logIn, so none of the rejected saves reached
        // it.
        assertEquals("Rana", backend.users().single()["fullname"])

        edit.findViewById<View>(R.id.birhday_text).performClick()
        settle()
        // Month is zero-based, so this is 3 January 1992, expected back as "1992-01-03".
        pickDate(1992, 0, 3)
        edit.findViewById<RadioButton>(R.id.female).isChecked = true
        edit.save("Rana Haddad", "rana.h@mail.example")
        await { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        assertEquals(555, shadowOf(edit).resultIntent.getIntExtra("result", 0))
        val user = backend.users().single()
        // Gender "2" follows the female radio ticked above; SignUpTest expects "1" for male.
        assertEquals(listOf("Rana Haddad", "rana.h@mail.example", "1992-01-03", "2"), listOf("fullname", "email", "birthday", "gender").map { user[it] })

        // Delivers the edit screen's result to the profile the way the platform would on return,
        // which triggers the reload awaited next.
        shadowOf(profile).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        await { profile.text(R.id.tv_name) == "Rana Haddad" }
        assertEquals(listOf("rana.h@mail.example", "1992-01-03"), listOf(profile.text(R.id.email), profile.text(R.id.birhday_text)))
    }
}
