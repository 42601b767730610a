package com.telteza.transporter.ui.account

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.database.FirebaseDatabase
import com.telteza.transporter.AppTest
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.User
import com.telteza.transporter.ui.login.LoginActivity
import com.telteza.transporter.ui.login.profile
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.nio.charset.StandardCharsets
import java.util.UUID

/** Helpers of the account tests: a rider, the login screen's steps, the profile, what a screen shows. */
abstract class AccountTest : AppTest() {
    val PHONE = "+962791234567"

    /** The uid the Auth stand-in gives a phone number (one account a number). */
    fun uidOf(phone: String): String =
        UUID.nameUUIDFromBytes("phone:$phone".toByteArray(StandardCharsets.UTF_8)).toString().replace("-", "")

    /**
     * With the Choreographer paused, a pending layout pass holds back the main looper's posts until the clock
     * moves, so the steps here move it on a few frames.
     */
    fun settle() = repeat(10) { idleFor(20) }

    /** A rider the app signed up earlier: the record in the Firebase replacement and the account at the backend. */
    fun addRider(name: String = "Rana", email: String = "rana@mail.example"): String {
        FirebaseDatabase.getInstance().getReference("RiderInformation").child(uidOf(PHONE)).setValue(User(name, email, "", PHONE))
        return backend.addUser(PHONE, name, email)
    }

    /** [addRider], then logged in through the login screen, up to the map being opened. */
    fun logIn(): String = addRider().also {
        val login = openLogin()
        login.sendCode("791234567")
        login.verify(PhoneAuthProvider.getLastSentCode())
        await { shadowOf(login).peekNextStartedActivity() != null }
    }

    fun openLogin(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { settle() }

    /** Terms ticked, the number typed, Next. */
    fun Activity.sendCode(number: String) {
        findViewById<CheckBox>(R.id.agree).isChecked = true
        findViewById<EditText>(R.id.userNameTxt).setText(number)
        findViewById<View>(R.id.loginNextBtn).performClick()
        settle()
    }

    fun Activity.verify(code: String?) {
        findViewById<EditText>(R.id.otpEditText).setText(code)
        findViewById<View>(R.id.verifyBtn).performClick()
        settle()
    }


    /** The profile, as the map drawer's settings item opens it, once its details have come. */
    fun openProfile(): profile = Robolectric.buildActivity(profile::class.java, Intent(app, profile::class.java)).setup().get()
        .also { await { !it.dialogSpot!!.isShowing } }

    /** The date picker on screen set to [year], [month] (0 = January), [day] and confirmed. */
    fun pickDate(year: Int, month: Int, day: Int) {
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.shows(id: Int) = shows(getString(id))

    /** Whether a view on screen (banners included) shows [text]. */
    fun Activity.shows(text: String) = text in shownTexts(this)
}
