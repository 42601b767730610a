/*
 * Looks up a pushNotification in the Koin container reached through the given ComponentCallbacks,
 * applying the optional qualifier and parameter supplier. It does the lookup again on every invoke
 * call.
 */
package com.telteza.transporter.ui.base

import android.content.ComponentCallbacks
import com.dallatro.uber.driver.app.Helper.pushNotification
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectPushNotification(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> pushNotification? {
    override fun invoke(): pushNotification? {
        return callbacks.getKoin().get(pushNotification::class, qualifier, function)
    }

}
