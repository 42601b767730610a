/*
 * Visibility shorthands: hide frees the view's layout space, while invisible keeps it.
 */
package com.telteza.transporter.helper.extentions

import android.view.View

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}
