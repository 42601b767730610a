package com.telteza.transporter.helper.extentions

import android.content.SharedPreferences

/**
 * Stores a String or Boolean under key; null removes the key.
 */
fun SharedPreferences.set(key: String, value: Any?) {
    val editor = edit()
    when (value) {
        null -> editor.remove(key)
        is Boolean -> editor.putBoolean(key, value)
        else -> editor.putString(key, value.toString())
    }
    editor.apply()
}
