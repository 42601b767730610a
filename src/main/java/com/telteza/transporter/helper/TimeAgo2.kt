/*
 * Parses the timestamp to the second and words the elapsed time in the largest whole unit,
 * switching to the plain date after 30 days.
 */
package com.telteza.transporter.helper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Turns a chat timestamp ("yyyy-MM-dd HH:mm:ss.SSSSSS", as the chat writes it) into "5 minutes ago".
 */
class TimeAgo2 {
    fun covertTimeToText(dataDate: String): String? {
        val past = try {
            // The pattern stops at seconds; parse(String) reads the leading part and leaves the
            // fraction unread.
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("en", "US")).parse(dataDate) ?: return null
        } catch (e: ParseException) {
            // Unreadable text gives null instead of an exception.
            return null
        }
        val seconds = TimeUnit.MILLISECONDS.toSeconds(Date().time - past.time)
        return when {
            // A timestamp in the future gives negative seconds and so lands here.
            seconds < 60 -> "just now"
            // Integer division rounds down, so 150 seconds gives "2 minutes ago".
            seconds < 3600 -> "${seconds / 60} minutes ago"
            seconds < 86400 -> "${seconds / 3600} hours ago"
            seconds < 86400 * 30 -> "${seconds / 86400} days ago"
            else -> SimpleDateFormat("yyyy-MM-dd", Locale("en", "US")).format(past)
        }
    }
}
