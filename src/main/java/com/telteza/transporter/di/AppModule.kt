/*
 * Declares the Koin modules that build the app's shared objects: preferences, locale and map
 * helpers, the network chain, the login view models, paging and the activity-bound dialogs. Each
 * get() is filled by type from whatever the loaded modules provide, so the network objects chain
 * together: the interceptor feeds the OkHttp client, the client feeds Retrofit, and Retrofit feeds
 * the services.
 */
package com.telteza.transporter.di

import android.app.ProgressDialog
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.telteza.transporter.data.local.data.SessionManager
import com.telteza.transporter.data.local.data.remote.api.ApiService
import com.telteza.transporter.data.local.data.remote.api.AuthInterceptor
import com.telteza.transporter.data.local.data.remote.api.IGoogleApiService
import com.telteza.transporter.data.local.data.remote.api.RetroClient
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import com.telteza.transporter.helper.Common
import com.telteza.transporter.helper.LocaleHelper
import com.telteza.transporter.helper.MapAnimator
import com.telteza.transporter.helper.Pigination
import com.telteza.transporter.ui.custome.BaseDialog
import com.telteza.transporter.ui.login.checkPassword.CheckPasswordViewModel
import com.telteza.transporter.ui.login.checkPhone.CheckPhoneViewModel
import com.telteza.transporter.ui.login.forgotPassword.ForgotPasswordViewModel
import com.telteza.transporter.ui.login.phoneVerification.PhoneVerificationViewModel
import com.telteza.transporter.ui.login.signup.SignUpViewModel
import com.dallatro.uber.driver.app.Helper.pushNotification
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val preferencesModule = module {
    // Private-mode preferences under PrefsDao's name; the next line hands this single instance to
    // PrefsDao.
    single { androidContext().getSharedPreferences(PrefsDao.PREFS_NAME, Context.MODE_PRIVATE) }
    single { PrefsDao(get()) }
}

val localeHelperModule = module {
    single { LocaleHelper(get(), androidContext()) }
    single { MapAnimator.getInstance() }
}

val networkModule = module {
    single { AuthInterceptor(get()) }
    // Koin resolves these lazily by type, so the order of lines here does not matter, only that
    // each needed type is provided.
    single { RetroClient.createOkHttpClient(get()) }
    single { RetroClient.createRetrofit(get()) }
    single { ApiService.createAuthService(get()) }
    single { Common.createCommon() }
    single {pushNotification.createNotificaionCustom(get())}
    single { IGoogleApiService.createGoogleervice(get()) }
    single { ServerManager.createServerManager(get()) }
    single { SessionManager.createSession(get()) }
}

val viewModelModule = module {
    // Each view model's three constructor arguments are resolved by parameter type from the
    // singles above.
    viewModel { CheckPhoneViewModel(get(), get(), get()) }
    viewModel { CheckPasswordViewModel(get(), get(), get()) }
    viewModel { ForgotPasswordViewModel(get(), get(), get()) }
    viewModel { SignUpViewModel(get(), get(), get()) }
    viewModel { PhoneVerificationViewModel(get(), get(), get()) }
}

val pagingModlue = module {
    single { Pigination() }

}


/**
 * override = true lets this module be loaded again for a new activity, replacing the earlier
 * context and dialog singletons.
 */
fun contextModule(context: AppCompatActivity) = module(override = true) {
    single { context }
    // The explicit type picks the activity single declared just above.
    single { ProgressDialog(get<AppCompatActivity>()) }
    single { BaseDialog(get()) }
}
