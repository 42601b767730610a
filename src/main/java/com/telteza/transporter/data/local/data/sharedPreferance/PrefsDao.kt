/*
 * Exposes app settings and session values kept in SharedPreferences as Kotlin properties, each
 * bound to one key from the companion object. Reads go straight to the preferences with a fixed
 * default and writes go through the imported set extension, so nothing is cached here and each
 * access sees the current stored value.
 */
package com.telteza.transporter.data.local.data.sharedPreferance

import android.content.SharedPreferences
import com.telteza.transporter.helper.extentions.set

/**
 * The caller supplies the SharedPreferences instance, so which preferences file backs these
 * properties is decided outside this class.
 */
class PrefsDao(private val sharedPreferences: SharedPreferences) {

    /**
     * A key that was never written reads as an empty string, so callers should test for emptiness
     * rather than only null.
     */
    var rider:String?
        get() = sharedPreferences.getString(RiderLocations,"")
        set(value) = sharedPreferences.set(RiderLocations,value)

    var saved_order:String?
        get() = sharedPreferences.getString(SAVED_ORDER,"")
        set(value) = sharedPreferences.set(SAVED_ORDER,value)

    /**
     * Declared nullable, yet getBoolean returns a non-null Boolean, reading false until a value is
     * stored.
     */
    var IS_there_Order:Boolean?
        get() = sharedPreferences.getBoolean(IS_There_Order,false)
        set(value) = sharedPreferences.set(IS_There_Order,value)

    /**
     * Stored under the key "token", not "accessToken", so reads and writes must both use the
     * constant below.
     */
    var accessToken: String?
        get() = sharedPreferences.getString(ACCESS_TOKEN, "")
        set(value) = sharedPreferences.set(ACCESS_TOKEN, value)

    var fireBaseToken: String?
        get() = sharedPreferences.getString(FIRE_BASE_TOKEN, "")
        set(value) = sharedPreferences.set(FIRE_BASE_TOKEN, value)

    /**
     * Unlike the other strings, this defaults to "en" when nothing has been stored.
     */
    var language: String?
        get() = sharedPreferences.getString(LANGUAGE, "en")
        set(value) = sharedPreferences.set(LANGUAGE, value)

    var userPhone: String?
        get() = sharedPreferences.getString(PHONE, "")
        set(value) = sharedPreferences.set(PHONE, value)

    var userName: String?
        get() = sharedPreferences.getString(NAME, "")
        set(value) = sharedPreferences.set(NAME, value)

    var userId: String?
        get() = sharedPreferences.getString(USER_ID, "")
        set(value) = sharedPreferences.set(USER_ID, value)

    var firstRun: String?
        get() = sharedPreferences.getString(FIRST_RUN, "")
        set(value) = sharedPreferences.set(FIRST_RUN, value)

    var firstlangugeSet: String?
        get() = sharedPreferences.getString(FIRST_Langugae_set, "")
        set(value) = sharedPreferences.set(FIRST_Langugae_set, value)


    /**
     * These key strings are what is persisted on the device, so changing one makes values saved
     * under the old key unreachable.
     */
    companion object {
        const val PREFS_NAME = "theSpeedyCustomerPrefs"
        private const val RiderLocations="RiderLocations"
        private const val SAVED_ORDER="SAVED_ORDER"
        private const val IS_There_Order="IS_There_Order"
        private const val ACCESS_TOKEN = "token"
        private const val FIRE_BASE_TOKEN = "fireBaseToken"
        private const val LANGUAGE="language"
        private const val PHONE = "userPhone"
        private const val NAME="name_user"
        private const val USER_ID="UserID"
        private const val FIRST_RUN="FIRST_RUN"
        private const val FIRST_Langugae_set="FIRST_Langugae_set"
    }
}
