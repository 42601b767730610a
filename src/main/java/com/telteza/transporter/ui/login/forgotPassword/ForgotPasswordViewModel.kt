/*
 * Holds the phone number for the forgot-password screen. It is filled once, at construction, from
 * the value stored in PrefsDao.
 */
package com.telteza.transporter.ui.login.forgotPassword

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telteza.transporter.data.local.data.remote.api.ApiService
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao

class ForgotPasswordViewModel(
    context: AppCompatActivity,
    private val apiService: ApiService,
    prefsDao: PrefsDao
) : ViewModel() {

    var phoneLiveData: MutableLiveData<String> = MutableLiveData()

    init {
        // setValue needs the main thread. Construction here comes from the fragment's lazy
        // getViewModel, which runs there.
        phoneLiveData.value = prefsDao.userPhone
    }
}
