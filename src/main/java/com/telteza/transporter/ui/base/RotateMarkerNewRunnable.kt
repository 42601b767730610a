/*
 * Rotates a map marker from startRotation to toRotation over duration milliseconds by reposting
 * itself on the shared Handler every 16 ms. The Ref boxes are shared with the caller, which sets
 * start and the handler and can read lastRotation after each frame.
 */
package com.telteza.transporter.ui.base

import android.os.Handler
import android.os.SystemClock
import android.view.animation.LinearInterpolator

import com.google.android.gms.maps.model.Marker

import kotlin.jvm.internal.Ref

class RotateMarkerNewRunnable constructor(private  val start: Ref.LongRef,
                             private val interpolator: LinearInterpolator,
                             private val duration: Long,
                             private val toRotation: Float,
                             private  val startRotation: Ref.FloatRef,
                             private val marker: Marker,
                             private val lastRotation: Ref.FloatRef,
                             private  val handler: Ref.ObjectRef<Handler>) : Runnable {
    override fun run() {
        val elapsed = SystemClock.uptimeMillis() - start.element
        val t = interpolator.getInterpolation(elapsed / duration.toFloat())

        // Blends the start and target angles by t, so a rotation from 0 to 90 at 250 of 1000 ms
        // gives 22.5.
        val rot = toRotation * t + (1 - t) * startRotation.element
        marker.rotation = (if (-rot > 180) rot / 2 else rot)
        // Records the angle just applied to the marker so the caller can use it as the next start.
        lastRotation.element = (if (-rot > 180) rot / 2 else rot)
        if (t < 1.0) {
            // Post again 16ms later.
            handler.element!!.postDelayed(this, 16)
        }
    }
}
