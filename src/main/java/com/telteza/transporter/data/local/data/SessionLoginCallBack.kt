/*
 * Reports the outcome of a login attempt as success or failure, with no data.
 */
package com.telteza.transporter.data.local.data

interface SessionLoginCallBack {
    fun didLoginSuccess()
    fun didLoginFail()
}
