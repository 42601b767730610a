/*
 * Looks up a MapAnimator in the Koin container reached through the given ComponentCallbacks,
 * applying the optional qualifier and parameters. It does the lookup again on every invoke call.
 */
package com.telteza.transporter.ui.base

import android.content.ComponentCallbacks
import com.telteza.transporter.helper.MapAnimator
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectMapAnimator(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> ParametersHolder)?) : () -> MapAnimator? {
    override fun invoke(): MapAnimator? {
        return callbacks.getKoin().get(MapAnimator::class, qualifier, function)
    }

}
