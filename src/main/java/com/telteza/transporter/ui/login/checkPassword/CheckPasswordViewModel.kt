/*
 * Runs the forgotten-password request for the password screen. forgetPassword returns a fresh
 * LiveData at once and fills it later from a viewModelScope coroutine, which is cancelled when the
 * ViewModel is cleared.
 */
package com.telteza.transporter.ui.login.checkPassword

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telteza.transporter.data.local.data.remote.api.ApiService
import com.telteza.transporter.data.local.data.remote.api.DataResponse
import com.telteza.transporter.data.local.data.remote.api.safeApiCall
import com.telteza.transporter.data.local.data.remote.model.ForgotPasswordRequest
import com.telteza.transporter.data.local.data.remote.model.ForgotPasswordResponse
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CheckPasswordViewModel(
    context: AppCompatActivity,
    private val apiService: ApiService,
    private val prefsDao: PrefsDao
) : ViewModel() {

    fun forgetPassword(phone: String): LiveData<DataResponse<ForgotPasswordResponse>> {
        val data = MutableLiveData<DataResponse<ForgotPasswordResponse>>()
        viewModelScope.launch {
            // The network call runs on Dispatchers.IO, wrapped by safeApiCall together with
            // prefsDao.
            val resp = withContext(Dispatchers.IO) {
                safeApiCall(prefsDao) {
                    apiService.forgetPassword(
                        ForgotPasswordRequest(
                            phone
                        )
                    )
                }
            }
            // This runs back on viewModelScope's main dispatcher, where setting LiveData.value is
            // allowed.
            data.value = resp
        }
        return data
    }

}
