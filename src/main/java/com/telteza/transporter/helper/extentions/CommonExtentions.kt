/*
 * Extension helpers for Android form fields and for JSON conversion. The TextInputLayout and
 * EditText validators do two things at once: they test the text, and they set or clear the field's
 * error message from string resources. Phone checks on an EditText rely on extractPhone removing
 * the spaces, parentheses and hyphens that convertToPhoneFormat inserts while the user types. Both
 * JSON helpers build a fresh Moshi instance on every call.
 */
package com.telteza.transporter.helper.extentions

import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.util.Patterns
import android.widget.EditText
import com.telteza.transporter.R
import com.google.android.material.textfield.TextInputLayout
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.json.JSONObject

/**
 * Serializes the receiver through a Moshi adapter for Any, with the Kotlin reflection factory
 * added.
 */
fun <T> T.toStringJson(): String {
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    return moshi.adapter(Any::class.java).toJson(this)
}

/**
 * Uses the same serialization as toStringJson, then parses the result into an org.json JSONObject;
 * that constructor throws JSONException when the output is not a JSON object, for example for a
 * list or a plain string.
 */
fun <T> T.toJson(): JSONObject {
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    val jsonAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java)
    return JSONObject(jsonAdapter.toJson(this))
}

/** Validate the editText input as a non empty phone number of ten digits starting with 0*/
fun EditText.isPhoneValid(): Boolean {
    // Formatting is stripped before the checks, so "(012) 345-6789" becomes "0123456789", which
    // has length 10 and starts with 0, and the result is true.
    return !text.toString().isBlank() && extractPhone().startsWith("0") && extractPhone().length == 10
}

/** Validate the editText input to be non empty name*/
fun TextInputLayout.isNameValid(): Boolean {
    return if (editText!!.text.toString().isNotBlank()) {
        error = null
        true
    } else {
        error = context.getString(R.string.enter_your_name)
        false
    }
}

/** Validate the editText input to be valid email*/
fun TextInputLayout.isEmailValid(): Boolean {
    return if (editText!!.text.toString()
            .isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(editText!!.text.toString()).matches()
    ) {
        error = null
        true
    } else {
        error = context.getString(R.string.enter_email)
        false
    }
}

/** Validate the editText input to be valid password [at least six chars]*/
fun TextInputLayout.isPasswordValid(): Boolean {
    return if (!editText!!.text.toString().isBlank() && editText!!.text.toString().length >= 6) {
        error = null
        true
    } else {
        error = context.getString(R.string.enter_password)
        false
    }
}

/** Validate the phone input and invoke the entered function when it is valid*/
inline fun EditText.validatePhone(function: () -> Unit) {
    // Clears any earlier error first so a stale message does not remain once the input is valid;
    // on failure, focus moves to the field.
    error = null
    if (isPhoneValid())
        function()
    else {
        error = context.getString(R.string.enter_phone)
        requestFocus()
    }
}

/** extract the digits of the phone number without any spaces or parentheses */
fun EditText.extractPhone(): String {
    return text.toString().replace("[ ()-]".toRegex(), "")
}

fun String.extractPhone(): String {
    return replace("[ ()-]".toRegex(), "")
}

/** Validate the phone string to be 13 characters long*/
fun String.isPhoneValid(): Boolean {
    // Counts every character of the string as given, with no stripping and no digit check.
    return length == 13
}

/** show error message in edittext*/
fun EditText.showError(mError: String, showIcon: Boolean = true) {
    if (!showIcon)
        // Passing a null drawable shows the message without the error icon.
        setError(mError, null)
    else
        error = mError
    requestFocus()
}

fun TextInputLayout.showError(mError: String?) {
    error = mError
    requestFocus()
}

fun EditText.convertToPhoneFormat() {
    this.addTextChangedListener(object : PhoneNumberFormattingTextWatcher() {
        // Distance from the cursor to the end of the text, kept so the cursor stays in place after
        // reformatting.
        var cursorComplement = 0
        var backspacingFlag = false
        // setText fires afterTextChanged again; this flag makes that nested call only reset itself
        // instead of formatting twice.
        var editedFlag = false
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            cursorComplement = s.length - selectionStart
            // True when characters are removed, so deleting never re-inserts formatting.
            backspacingFlag = count > after
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            // Works on digits only; for example, typing "1234567" gives "(123) 456-7" and "1234"
            // gives "(123) 4".
            val string = s.toString().replace("[^\\d]".toRegex(), "")
            val sb = StringBuilder()
            if (!editedFlag) {
                if (string.length >= 6 && !backspacingFlag) {
                    editedFlag = true
                    val phone = sb.append("(").append(string.substring(0, 3)).append(") ")
                        .append(string.substring(3, 6)).append("-")
                        .append(string.substring(6)).toString()
                    setText(phone)
                    setSelection(text.length - cursorComplement)
                } else if (string.length >= 3 && !backspacingFlag) {
                    editedFlag = true
                    setText(
                        sb.append("(").append(string.substring(0, 3)).append(") ")
                            .append(string.substring(3)).toString()
                    )
                    setSelection(text.length - cursorComplement)
                }
            } else editedFlag = false
        }
    })
}
