/*
 * Callback contract through which an asynchronous send reports its outcome as a message.
 */
package com.dallatro.uber.driver.app.Helper

interface NotificatinLisiner {
    fun success(message: String)
    fun fail(message: String)
}
