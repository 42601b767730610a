/*
 * Extension functions give activities and fragments shortcuts for user feedback: short toasts, a
 * restyled snackbar, closing the soft keyboard, showing and hiding a progress dialog, and
 * preparing the fragment's dialog. The loading and dialog helpers act on the `progressDialog` and
 * `baseDialog` that each base class already holds. The `translate` helpers resolve string
 * resources through the host's resources.
 */
package com.telteza.transporter.helper.extentions

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.telteza.transporter.R
import com.telteza.transporter.ui.base.BaseActivity
import com.telteza.transporter.ui.base.BaseActivityMap
import com.telteza.transporter.ui.base.BaseFragment
import com.telteza.transporter.ui.custome.BaseDialog
import com.google.android.material.snackbar.Snackbar

/**
 * A null message shows no toast at all.
 */
fun Activity.showMessage(message: String?) {
    message?.let {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}


fun Activity.showSnackBar(message: String) {
    val snackBar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT)
    val snackView = snackBar.view

    // Restyles the snackbar's own message view (white, start-aligned, 16sp) before it is shown.
    val textView = snackView.findViewById(R.id.snackbar_text) as TextView
    textView.setTextColor(ContextCompat.getColor(this, R.color.white))
    textView.gravity = Gravity.START
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

    snackBar.show()
}

fun Activity.hideKeyBoard() {
    // The keyboard is closed through the focused view's window token, so with no focused view
    // nothing happens.
    val view = this.currentFocus
    view?.let { v ->
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }
}


fun BaseActivity.showLoading() {
    progressDialog.show()
}

fun BaseActivity.hideLoading() {
    progressDialog.dismiss()
}


fun BaseFragment.showLoading() {
    progressDialog.show()
}

fun BaseFragment.hideLoading() {
    // Dismisses only when the dialog is showing.
    if (progressDialog.isShowing)
        progressDialog.dismiss()
}

fun BaseFragment.alertDialog(
    tag: String = "",
    icon: Int,
    message: String
): BaseDialog {
    // Configures the shared `baseDialog` through chained calls and returns it without showing it,
    // so the caller must show it.
    return baseDialog.tag(tag).icon(icon).message(message)
}

fun BaseFragment.hideAlertDialog() {
    if (baseDialog.isShowing)
        baseDialog.dismiss()
}

fun BaseFragment.translate(id: Int): String = resources.getString(id)
fun BaseActivity.translate(id: Int): String = resources.getString(id)
fun BaseActivityMap.translate(id: Int): String = resources.getString(id)

fun AppCompatActivity.startHomeActivity() {
}
