/*
 * Receives the results of profile update, profile fetch and avatar upload requests. Every callback
 * has an empty default body, so an implementer overrides only the outcomes it handles.
 */
package com.telteza.transporter.ui.login

import com.telteza.transporter.data.local.data.remote.model.UserDetailsResponse

interface ChangeProfileDelegate {
    fun didChangeProfileSuccess() {

    }

    fun didChangeProfileFail(msg: String) {

    }

    fun didGetProfileSuccess(response: UserDetailsResponse) {

    }

    fun didGetProfileFail(msg: String) {

    }

    fun didUploadProfileImageSuccess(url: String) {

    }

    fun didUploadProfileImageFail(msg: String) {

    }
}
