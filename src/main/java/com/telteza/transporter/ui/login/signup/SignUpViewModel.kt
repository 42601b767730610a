/*
 * Holds an ApiService and a PrefsDao as private properties; the class declares no members, and the
 * context parameter is not stored.
 */
package com.telteza.transporter.ui.login.signup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel

import com.telteza.transporter.data.local.data.remote.api.ApiService
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao

class SignUpViewModel(
    context: AppCompatActivity,
    private val apiService: ApiService,
    private val prefsDao : PrefsDao) : ViewModel() {
}
