/*
 * Drives the first screen of LoginActivity through Robolectric. A number is typed and Next sends a
 * code; the code is read back from PhoneAuthProvider and typed into the verify step. The countdown
 * label is parsed into seconds, and idleFor moves the clock to check it. The three tests cover
 * these paths: a rider the database and backend both know reaches the map with a filled session;
 * bad terms, number and code are each refused; and a rider with a database record but no backend
 * account gets a message and no session.
 */
package com.telteza.transporter.ui.account

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.database.FirebaseDatabase
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.SessionManager
import com.telteza.transporter.data.local.data.User
import com.telteza.transporter.ui.map.MapsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J5: phone login on LoginActivity's first screen (its new-rider branch goes on in SignUpTest). */
class LoginTest : AccountTest() {

    /**
     * Strips the "00:" prefix and parses the rest, so "00:55" gives 55; this works only while
     * under a minute remains.
     */
    private fun Activity.secondsLeft() = text(R.id.otpTimeCounterTextView).removePrefix("00:").toInt()

    @Test
    fun knownRiderSignsInWithTheSmsCodeAndReachesTheMap() {
        val id = addRider()
        val login = openLogin()
        login.sendCode("791234567")
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.phonelayout).visibility)
        idleFor(5_000)
        // After 5 seconds, 54 or 55 seconds remain, since the tick on the exact boundary may or
        // may not have run yet.
        assertTrue(login.secondsLeft() in 54..55)

        login.verify(PhoneAuthProvider.getLastSentCode())
        await { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MapsActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
        assertEquals(uidOf(PHONE), FirebaseAuth.getInstance().currentUser!!.uid)
        val session = SessionManager(app).getUserDetails()
        // The session's country field holds the backend user id that addRider returned.
        assertEquals(listOf(id, PHONE, "Rana"), listOf(session.country, session.phone, session.uname))
        assertTrue(session.auth_token.isNotEmpty())
    }

    @Test
    fun termsNumberAndCodeAreChecked() {
        val login = openLogin()
        login.findViewById<EditText>(R.id.userNameTxt).setText("791234567")
        login.findViewById<View>(R.id.loginNextBtn).performClick()
        // With terms unticked, Next sets an error on the checkbox even though the number is valid.
        assertNotNull(login.findViewById<CheckBox>(R.id.agree).error)
        login.findViewById<CheckBox>(R.id.agree).isChecked = true
        login.findViewById<EditText>(R.id.userNameTxt).setText(" ")
        // A blank entry gives the empty-number message; five digits give the invalid-number one,
        // and the code layout stays hidden.
        login.findViewById<View>(R.id.loginNextBtn).performClick()
        assertTrue(login.shows(R.string.enter_your_phone_number))
        login.findViewById<EditText>(R.id.userNameTxt).setText("79123")
        login.findViewById<View>(R.id.loginNextBtn).performClick()
        assertTrue(login.shows(R.string.enter_valid_phone_number))
        assertEquals(View.GONE, login.findViewById<View>(R.id.phonelayout).visibility)

        // A leading zero is accepted as well; logIn uses the form without it.
        login.sendCode("0791234567")
        val first = PhoneAuthProvider.getLastSentCode()
        idleFor(30_000)
        login.findViewById<View>(R.id.resendCodeLabel).performClick()
        settle()
        // A resend after 30 seconds issues a different code and restarts the countdown near its
        // start.
        assertNotEquals(first, PhoneAuthProvider.getLastSentCode())
        assertTrue(login.secondsLeft() in 58..60)
        // The code from before the resend is refused.
        login.verify(first)
        assertTrue(login.shows(R.string.verification_code_notcorrect))
        idleFor(60_000)
        // Once the countdown has run out, the verify button is hidden.
        assertEquals(View.GONE, login.findViewById<View>(R.id.verifyBtn).visibility)
    }

    @Test
    fun riderUnknownToTheBackendIsTold() {
        backend
        // The database record exists but no account is added to the backend, so the backend step
        // of the login fails.
        FirebaseDatabase.getInstance().getReference("RiderInformation").child(uidOf(PHONE)).setValue(User("Rana", "", "", PHONE))
        val login = openLogin()
        login.sendCode("791234567")
        login.verify(PhoneAuthProvider.getLastSentCode())
        await { login.shows("No account is registered with this phone number") }
        assertNull(shadowOf(login).peekNextStartedActivity())
        // An empty token shows that no session was stored.
        assertTrue(SessionManager(app).getUserDetails().auth_token.isEmpty())
    }
}
