/*
 * Receives a registration outcome: the parsed response, or a failure message.
 */
package com.telteza.transporter.ui.login.checkPhone

import com.telteza.transporter.data.local.data.remote.model.SignUpResponse

interface SignUpListener {
    fun didSignUpSuccess(signup: SignUpResponse)
    fun didSignUpFail(msg:String)
}
