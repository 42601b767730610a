/*
 * Looks up an IGoogleApiService in the Koin container of the given ComponentCallbacks, passing the
 * optional qualifier and parameter supplier. Whether it returns a new instance depends on how Koin
 * declares it.
 */
package com.telteza.transporter.ui.base

import android.content.ComponentCallbacks
import com.telteza.transporter.data.local.data.remote.api.IGoogleApiService
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectGoogleApiService(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> IGoogleApiService? {
    override fun invoke(): IGoogleApiService? {
        return callbacks.getKoin().get(IGoogleApiService::class, qualifier, function)
    }

}
