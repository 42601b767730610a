/*
 * Looks up a Common in the Koin container reached through the given ComponentCallbacks, with the
 * optional qualifier and parameters. It does the lookup again on every invoke call.
 */
package com.telteza.transporter.ui.base

import android.content.ComponentCallbacks
import com.telteza.transporter.helper.Common
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectCommon(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> Common? {
    override fun invoke(): Common? {
        return callbacks.getKoin().get(Common::class, qualifier, function)
    }

}
