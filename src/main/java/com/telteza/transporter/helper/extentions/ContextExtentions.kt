/*
 * Context shortcuts: one shows a short Toast, the other logs out by opening LoginActivity.
 */
package com.telteza.transporter.helper.extentions

import android.content.Context
import android.widget.Toast
import com.telteza.transporter.ui.login.LoginActivity

fun Context.showMessage(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.logout() {
    LoginActivity.startLoginActivity(this)
}
