package com.telteza.transporter.data

import com.telteza.transporter.AppTest
import org.robolectric.RuntimeEnvironment
import com.telteza.transporter.data.local.data.SessionLoginCallBack
import com.telteza.transporter.data.local.data.SessionManager
import com.telteza.transporter.data.local.data.UserConfig
import org.junit.Assert.assertEquals
import org.junit.Test

class SessionManagerTest : AppTest() {

    private fun loggedIn(session: SessionManager): Boolean {
        var result = false
        session.checkLogin(object : SessionLoginCallBack {
            override fun didLoginSuccess() { result = true }
            override fun didLoginFail() { result = false }
        })
        return result
    }

    @Test
    fun loginSessionIsStoredReadBackAndCleared() {
        val session = SessionManager.createSession(RuntimeEnvironment.getApplication())
        assertEquals(false, loggedIn(session))

        session.createLoginSession(UserConfig(fullname = "Rana", userid = "42", auth_token = "tok", phone = "+962790000000", email = "r@x.jo"))
        assertEquals(true, loggedIn(session))
        val user = session.getUserDetails()
        assertEquals("Rana", user.fullname)
        assertEquals("42", user.userid)
        assertEquals("tok", user.auth_token)
        assertEquals("+962790000000", user.phone)

        session.logoutUser()
        assertEquals(false, loggedIn(session))
    }
}
