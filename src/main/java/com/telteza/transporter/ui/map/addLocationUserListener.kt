/*
 * Receives addUserLocations results: success, or a failure message.
 */
package com.telteza.transporter.ui.map

interface addLocationUserListener {

    fun didAddLocationSuccess()
    fun didAddLocationFail(msg: String)
}
