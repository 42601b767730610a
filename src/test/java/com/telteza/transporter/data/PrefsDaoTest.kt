package com.telteza.transporter.data

import com.telteza.transporter.AppTest
import android.content.Context
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class PrefsDaoTest : AppTest() {
    private fun prefsDao() = PrefsDao(RuntimeEnvironment.getApplication()
        .getSharedPreferences(PrefsDao.PREFS_NAME, Context.MODE_PRIVATE))

    @Test
    fun valuesAreReadBackUnderTheNamesTheyWereWrittenAndNullRemoves() {
        val writer = prefsDao()
        assertEquals("en", writer.language)
        writer.language = "ar"
        writer.fireBaseToken = "fcm-1"
        writer.saved_order = """{"order_id":"7"}"""
        writer.IS_there_Order = true

        val reader = prefsDao()
        assertEquals("ar", reader.language)
        assertEquals("fcm-1", reader.fireBaseToken)
        assertEquals("""{"order_id":"7"}""", reader.saved_order)
        assertEquals(true, reader.IS_there_Order)

        writer.saved_order = null
        assertEquals("", reader.saved_order)
    }
}
