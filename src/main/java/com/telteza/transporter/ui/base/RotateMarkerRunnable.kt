/*
 * Steps a marker's rotation from startRotation toward the integer factor by reposting itself every
 * 60 ms until the interpolated fraction reaches 1. Duration and interpolator sit in shared Ref
 * boxes, so the caller can swap them between frames. No final angle is reported back.
 */
package com.telteza.transporter.ui.base

import android.os.Handler
import android.os.SystemClock
import android.view.animation.LinearInterpolator

import com.google.android.gms.maps.model.Marker

import kotlin.jvm.internal.Ref

class RotateMarkerRunnable(private val start: Ref.LongRef,
                           private val interpolator: Ref.ObjectRef<LinearInterpolator>,
                           private val duration: Ref.LongRef,
                           private val factor: Int,
                           private val startRotation: Ref.FloatRef,
                           private val current: Marker,
                           private val handler: Ref.ObjectRef<Handler>) : Runnable {
    override fun run() {
        val elapsed = SystemClock.uptimeMillis() - start.element
        val t = interpolator.element!!.getInterpolation(elapsed / duration.element.toFloat())
        // With a start of 10, a factor of 110 and t at 0.5, this gives 60.
        val rot = factor * t + (1 - t) * startRotation.element

        if (-rot > 180)
            current.setRotation(rot / 2)
        else
            current.setRotation(rot)
        if (t < 1.0) {
            // Post again 60ms later.
            handler.element!!.postDelayed(this, 60)
        }
    }
}
