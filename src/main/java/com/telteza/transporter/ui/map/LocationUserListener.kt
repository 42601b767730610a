/*
 * Receives getUserLocations results from UserLocationPresnter: either the parsed response or a
 * message for any failure.
 */
package com.telteza.transporter.ui.map

import com.telteza.transporter.data.local.data.remote.model.UserLocationResponse

interface LocationUserListener {



    fun didGetLocationSuccess(locatonResponse: UserLocationResponse)
    fun didGetLocationFail(msg: String)
}
