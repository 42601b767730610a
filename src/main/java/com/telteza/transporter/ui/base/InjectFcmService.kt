/*
 * Looks up an IFCMService in the Koin container reached through the given ComponentCallbacks,
 * using the optional qualifier and parameter supplier. It does the lookup each time it is invoked.
 */
package com.telteza.transporter.ui.base

import android.content.ComponentCallbacks
import com.telteza.transporter.data.local.data.remote.api.IFCMService
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectFcmService(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> IFCMService? {
    override fun invoke(): IFCMService? {
        return callbacks.getKoin().get(IFCMService::class, qualifier, function)
    }

}
