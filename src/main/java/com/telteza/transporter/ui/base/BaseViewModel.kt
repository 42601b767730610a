/*
 * Gives view models one way to publish a Retrofit Response: callApi runs in viewModelScope and
 * posts a DataResponse to the given LiveData, with the body on success and only a false flag
 * otherwise.
 */
package com.telteza.transporter.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.telteza.transporter.data.local.data.remote.api.DataResponse
import com.telteza.transporter.data.local.data.remote.api.RequestType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

abstract class BaseViewModel : ViewModel() {




    fun <T> callApi(
        call: Response<T>,
        liveData: MutableLiveData<DataResponse<T>>, requestType: RequestType
    ) {
        viewModelScope.launch {
            // The Response comes in ready-made, so this block only hands it back; any network work
            // happens before callApi is called.
            val result: Response<T> = withContext(Dispatchers.IO) {
                call
            }
            if (result.isSuccessful) {
                liveData.value = DataResponse(true, item = result.body())
            } else {

                liveData.value = DataResponse(false)
            }
        }

    }

}
