/*
 * Opens LoginActivity, sends its nav host straight to one destination and tests that screen on its
 * own. The screens covered are the password check with its forgot-password request, the
 * forgot-password screen's phone field, and the verification code screen with its timer. The host
 * field keeps the nav host of the last opened screen, so a test can read the current destination
 * afterwards.
 */
package com.telteza.transporter.ui.start

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.textfield.TextInputLayout
import com.telteza.transporter.AppTest
import com.telteza.transporter.R
import com.telteza.transporter.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** J7: the REST login screens, each a destination of LoginActivity's nav graph. */
class LoginScreensTest : AppTest() {

    private lateinit var host: NavHostFragment

    /**
     * Navigating by id skips the screens before the destination. After idling, the primary
     * navigation fragment is the destination's fragment.
     */
    private fun open(destination: Int): Fragment {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        host = login.supportFragmentManager.findFragmentById(R.id.login_nav_host) as NavHostFragment
        host.navController.navigate(destination)
        idleFor(100)
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    @Test
    fun checkPasswordWantsAPasswordAndForgotPasswordAsksTheBackendForACode() {
        backend.addUser("+962791234567", "Rider")
        prefsDao.userPhone = "+962791234567"
        val screen = open(R.id.checkPasswordFragment).requireView()
        val field = screen.findViewById<TextInputLayout>(R.id.sign_in_password_edit_txt_layout)
        screen.findViewById<View>(R.id.loginNextBtn).performClick()
        // An empty password sets the layout's error, and any text clears it on the next click.
        assertEquals(app.getString(R.string.enter_password), field.error)
        screen.findViewById<EditText>(R.id.sign_in_password_edit_txt).setText("secret")
        screen.findViewById<View>(R.id.loginNextBtn).performClick()
        assertNull(field.error)

        // The forgot-password link shows a dialog while the request runs. Once the dialog closes,
        // the backend must hold a four-character code for the stored phone.
        screen.findViewById<View>(R.id.tvForgetPassword).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        await { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(4, backend.otp("+962791234567")!!.length)
    }

    @Test
    fun forgotPasswordShowsTheStoredPhone() {
        prefsDao.userPhone = "+962791234567"
        val screen = open(R.id.forgotPasswordFragment).requireView()
        assertEquals("+962791234567", screen.findViewById<EditText>(R.id.reset_phone_edit_txt).text.toString())
    }

    @Test
    fun phoneVerificationCountsDownAndVerifiesOnlyAFullCode() {
        val screen = open(R.id.phoneVerificationFragment).requireView()
        val verify = screen.findViewById<View>(R.id.verifyBtn)
        val code = screen.findViewById<EditText>(R.id.otpEditText)
        // Verify is enabled only at exactly four characters. Three and two both leave it disabled.
        assertFalse(verify.isEnabled)
        code.setText("123")
        assertFalse(verify.isEnabled)
        code.setText("1234")
        assertTrue(verify.isEnabled)
        assertEquals(1f, verify.alpha)
        code.setText("12")
        assertFalse(verify.isEnabled)
        // After 15 of the 60 seconds the counter shows the 45 that remain. Once the other 45 pass,
        // the verify button is gone and the graph is back at the login screen.
        idleFor(15_000)
        assertEquals("00:45", screen.findViewById<TextView>(R.id.otpTimeCounterTextView).text.toString())
        idleFor(45_000)
        assertEquals(View.GONE, verify.visibility)
        assertEquals(R.id.loginFragment, host.navController.currentDestination!!.id)
    }
}
