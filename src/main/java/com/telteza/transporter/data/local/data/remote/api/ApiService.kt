/*
 * Declares the Retrofit endpoints for the phone check, OTP verification, forgotten password, chef
 * listing and cuisine listing calls, and createAuthService turns them into a working client. Four
 * calls return RxJava Single streams that send the request only when subscribed. forgetPassword is
 * a suspend function instead, so it must be called from a coroutine.
 */
package com.telteza.transporter.data.local.data.remote.api

import com.telteza.transporter.data.local.data.remote.model.CheckPhoneResponse
import com.telteza.transporter.data.local.data.remote.model.CheckUserRequest
import com.telteza.transporter.data.local.data.remote.model.ChefzModelResponse
import com.telteza.transporter.data.local.data.remote.model.ConfirmCodeRequest
import com.telteza.transporter.data.local.data.remote.model.ConfirmCodeResponse
import com.telteza.transporter.data.local.data.remote.model.CuisinesModelRespnse
import com.telteza.transporter.data.local.data.remote.model.ForgotPasswordRequest
import com.telteza.transporter.data.local.data.remote.model.ForgotPasswordResponse

import io.reactivex.Single

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @POST("user/auth")
    fun checkPhoneNumber(@Body checkUserRequest: CheckUserRequest): Single<CheckPhoneResponse>

    @POST("otp/verify")
    fun verifyPhone(@Body confirmCodeRequest: ConfirmCodeRequest): Single<ConfirmCodeResponse>

    /**
     * Returns the raw Response, so the caller reads the HTTP status and body itself rather than
     * getting a typed error stream.
     */
    @POST("user/forgot-password")
    suspend fun forgetPassword(@Body forgotPasswordRequest: ForgotPasswordRequest): Response<ForgotPasswordResponse>

    /**
     * The page goes out as a string query value; passing "2" requests n/chefs?page=2.
     */
    @Headers( "Content-Type: application/json")
    @GET("n/chefs")
    fun getChefzItems(@Query("page") page:String): Single<ChefzModelResponse>

    @GET("n/cuisines")
    fun getCuisinesItems(): Single<CuisinesModelRespnse>

    companion object {
        // Relative paths such as "user/auth" resolve against the base URL configured in the
        // Retrofit instance passed here.
        fun createAuthService(retrofit: Retrofit): ApiService {

            return retrofit.create(ApiService::class.java)
        }
    }


}
