/*
 * Looks up a PrefsDao in the Koin container reached through the given ComponentCallbacks, applying
 * the optional qualifier and parameters. It does the lookup again on every invoke call.
 */
package com.telteza.transporter.ui.base

import android.content.ComponentCallbacks
import com.telteza.transporter.data.local.data.sharedPreferance.PrefsDao
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectPrefsDao(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> PrefsDao? {
    override fun invoke(): PrefsDao? {
        return callbacks.getKoin().get(PrefsDao::class, qualifier, function)
    }

}
