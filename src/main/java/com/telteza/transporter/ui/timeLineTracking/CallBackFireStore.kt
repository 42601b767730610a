package com.telteza.transporter.ui.timeLineTracking

/**
 * Outcome of a storage upload or download: success with the file's URL or name, or fail.
 */
interface CallBackFireStore {
    fun success(url: String)
    fun fail()
}
