/*
 * Looks up a ProgressDialog in the Koin container reached through the given ComponentCallbacks,
 * applying the optional qualifier and parameters. It does the lookup again on every invoke call.
 */
package com.telteza.transporter.ui.base

import android.app.ProgressDialog
import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectProgressDialog(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> ProgressDialog? {
    override fun invoke(): ProgressDialog? {
        return callbacks.getKoin().get(ProgressDialog::class, qualifier, function)
    }

}
