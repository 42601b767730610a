package com.telteza.transporter.ui.login.phoneVerification

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import com.telteza.transporter.data.local.data.remote.api.ApiService
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao

/**
 * View model of the code-verification screen, built by Koin with the same three dependencies as
 * the other login view models. The screen holds it but asks nothing of it yet.
 */
class PhoneVerificationViewModel(
    context: AppCompatActivity,
    private val apiService: ApiService,
    private val prefsDao: PrefsDao
) : ViewModel()
