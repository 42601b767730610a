package com.telteza.transporter.helper

import android.content.Context
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao

/**
 * Holds the app's preferences and context for the screens that inject it; no member is called.
 */
class LocaleHelper(val prefsDao: PrefsDao, val context: Context)
