/*
 * Looks up a LocaleHelper in the Koin container reached through the given ComponentCallbacks,
 * applying the optional qualifier and parameters. It does the lookup again on every invoke call.
 */
package com.telteza.transporter.ui.base

import android.content.ComponentCallbacks
import com.telteza.transporter.helper.LocaleHelper
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectLocaleHelper(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> LocaleHelper? {
    override fun invoke(): LocaleHelper? {
        return callbacks.getKoin().get(LocaleHelper::class, qualifier, function)
    }

}
