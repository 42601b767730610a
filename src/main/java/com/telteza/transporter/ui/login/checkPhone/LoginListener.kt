/*
 * Receives a login outcome: the parsed response, or a failure message.
 */
package com.telteza.transporter.ui.login.checkPhone

import com.telteza.transporter.data.local.data.remote.model.LoginResponse

interface LoginListener {
    fun didLoginSuccess(loginResponse: LoginResponse)
    fun didLoginFail(msg:String)
}
