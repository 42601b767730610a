/*
 * Continues the login flow for a number with no database record, so after the code LoginActivity
 * shows its sign-up form. signUpForm runs the login steps, and signUp fills the form with male
 * gender and clicks Next. The first test checks that an empty name is refused. It then checks that
 * a valid sign-up writes the Firebase record and display name, creates the backend user under the
 * Firebase uid, stores a session and opens the map. The second test has the backend refuse the
 * number and checks that no login results.
 */
package com.telteza.transporter.ui.account

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.SessionLoginCallBack
import com.telteza.transporter.data.local.data.SessionManager
import com.telteza.transporter.ui.login.LoginActivity
import com.telteza.transporter.ui.map.MapsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J6: a new rider, signed in by phone (J5's new-rider branch), is sent to the sign-up form and fills it. */
class SignUpTest : AccountTest() {

    /**
     * No rider record is written first, so verification leads to the sign-up form and not to the
     * map.
     */
    private fun signUpForm(): LoginActivity = openLogin().apply {
        sendCode("791234567")
        verify(PhoneAuthProvider.getLastSentCode())
    }

    private fun LoginActivity.signUp(name: String, email: String) {
        findViewById<EditText>(R.id.user_name_edit_txt).setText(name)
        findViewById<EditText>(R.id.email_edit_txt).setText(email)
        findViewById<RadioButton>(R.id.sign_up_male).isChecked = true
        findViewById<View>(R.id.signUpNextBtn).performClick()
    }

    @Test
    fun newRiderSignsUpAndReachesTheMap() {
        backend
        val form = signUpForm()
        assertTrue(form.findViewById<View>(R.id.signUpNextBtn).isShown)
        form.findViewById<View>(R.id.signUpNextBtn).performClick()
        // The name error is set on the TextInputLayout, not on the EditText inside it.
        assertEquals(form.getString(R.string.enter_your_name), form.findViewById<TextInputLayout>(R.id.user_name_edit_txt_layout).error)
        assertNull(shadowOf(form).peekNextStartedActivity())

        form.signUp("Rana Haddad", "rana@mail.example")
        await { shadowOf(form).peekNextStartedActivity() != null }
        assertEquals(MapsActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        val uid = uidOf(PHONE)
        assertEquals("Rana Haddad", FirebaseAuth.getInstance().currentUser!!.displayName)
        // A phone sign-up stores an empty password in the rider's database record.
        assertEquals(mapOf("name" to "Rana Haddad", "email" to "rana@mail.example", "phone" to PHONE, "password" to ""), read("RiderInformation/$uid"))
        val user = backend.users().single()
        // Gender "1" matches the male radio that signUp ticks, and fire_id ties the backend user
        // to the Firebase uid.
        assertEquals(listOf("Rana Haddad", "rana@mail.example", "1", uid), listOf(user["fullname"], user["email"], user["gender"], user["fire_id"]))
        val session = SessionManager(app).getUserDetails()
        // As in LoginTest, the session's country field holds the backend user id.
        assertEquals(listOf(user["id"], "Rana Haddad", PHONE), listOf(session.country, session.uname, session.phone))
        assertFalse(session.auth_token.isEmpty())
    }

    @Test
    fun refusedRegistrationLeavesNoSession() {
        // The backend already has an account for the number while the database has none, so the
        // form appears but registration is refused.
        backend.addUser(PHONE, "Rana")
        val form = signUpForm()
        form.signUp("Rana Haddad", "")
        await { form.shows("This phone number is already registered") }
        assertTrue(form.findViewById<View>(R.id.signUpNextBtn).isShown)
        assertNull(shadowOf(form).peekNextStartedActivity())
        var loggedIn = true
        // The assertion below depends on checkLogin calling back before it returns; didLoginFail
        // is the only path that clears loggedIn.
        SessionManager(app).checkLogin(object : SessionLoginCallBack {
            override fun didLoginSuccess() {}
            override fun didLoginFail() { loggedIn = false }
        })
        assertFalse(loggedIn)
    }
}
