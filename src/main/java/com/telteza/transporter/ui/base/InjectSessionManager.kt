/*
 * Looks up a SessionManager in the Koin container reached through the given ComponentCallbacks,
 * applying the optional qualifier and parameter supplier. It does the lookup again on every invoke
 * call.
 */
package com.telteza.transporter.ui.base

import android.content.ComponentCallbacks
import com.telteza.transporter.data.local.data.SessionManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectSessionManager(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> SessionManager? {
    override fun invoke(): SessionManager? {
        return callbacks.getKoin().get(SessionManager::class, qualifier, function)
    }

}
