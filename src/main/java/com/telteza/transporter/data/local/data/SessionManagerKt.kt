/*
 * Removes all WebView cookies, choosing the API by platform level: CookieManager's
 * removeAllCookies and flush from Lollipop MR1 on, otherwise the older CookieSyncManager calls.
 */
@file:JvmName("SessionManagerKt")

package com.telteza.transporter.data.local.data

import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

fun ClearCookies(context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    } else {
        // On older releases the removal is wrapped in startSync and stopSync, then sync pushes it
        // to storage.
        val cookieSyncMngr = CookieSyncManager.createInstance(context)
        cookieSyncMngr.startSync()
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookie()
        cookieManager.removeSessionCookie()
        cookieSyncMngr.stopSync()
        cookieSyncMngr.sync()
    }
}
