/*
 * Looks up an IDirectionMapService in the Koin container of the given ComponentCallbacks, with the
 * optional qualifier and parameters. It can be passed anywhere a no-argument function returning
 * that service is expected.
 */
package com.telteza.transporter.ui.base

import android.content.ComponentCallbacks
import com.telteza.transporter.data.local.data.remote.api.IDirectionMapService
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectDirectionMapService(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> IDirectionMapService? {
    override fun invoke(): IDirectionMapService? {
        return callbacks.getKoin().get(IDirectionMapService::class, qualifier, function)
    }

}
