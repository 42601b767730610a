/*
 * Looks up a ServerManager in the Koin container reached through the given ComponentCallbacks,
 * applying the optional qualifier and parameter supplier. It does the lookup again on every invoke
 * call.
 */
package com.telteza.transporter.ui.base

import android.content.ComponentCallbacks
import com.telteza.transporter.data.local.data.remote.api.ServerManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectServerManager(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> ServerManager? {
    override fun invoke(): ServerManager? {
        return callbacks.getKoin().get(ServerManager::class, qualifier, function)
    }

}
