package com.telteza.transporter.di

import com.telteza.transporter.AppTest
import android.app.ProgressDialog
import androidx.appcompat.app.AppCompatActivity
import com.telteza.transporter.R
import com.telteza.transporter.application.MyApplication
import com.telteza.transporter.data.local.data.SessionManager
import com.telteza.transporter.data.local.data.remote.api.ApiService
import com.telteza.transporter.data.local.data.remote.api.IDirectionMapService
import com.telteza.transporter.data.local.data.remote.api.IFCMService
import com.telteza.transporter.data.local.data.remote.api.IGoogleApiService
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
import org.junit.Assert.assertSame
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** The graph MyApplication starts: every injected type resolves, and each activity's contextModule replaces the last. */
@Config(application = MyApplication::class)
class KoinGraphTest : AppTest() {

    @Test
    fun everyInjectedTypeResolves() {
        val koin = GlobalContext.get()
        listOf(PrefsDao::class, LocaleHelper::class, MapAnimator::class, ApiService::class, Common::class,
            pushNotification::class, IGoogleApiService::class, ServerManager::class, SessionManager::class,
            IFCMService::class, IDirectionMapService::class, Pigination::class).forEach { koin.get<Any>(it) }

        for (n in 1..2) {
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
            activity.setTheme(R.style.Theme_AppCompat_Light)
            loadKoinModules(contextModule(activity))
            assertSame(activity, koin.get<AppCompatActivity>())
            listOf(ProgressDialog::class, BaseDialog::class, CheckPhoneViewModel::class, CheckPasswordViewModel::class,
                ForgotPasswordViewModel::class, SignUpViewModel::class, PhoneVerificationViewModel::class)
                .forEach { koin.get<Any>(it) }
        }
    }
}
