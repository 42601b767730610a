package com.telteza.transporter.ui.base

import android.location.Location
import android.os.Handler
import android.os.SystemClock
import android.view.animation.AccelerateDecelerateInterpolator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

class VehicleMoveRunnable(private val start: Long,
                          private val durationInMs: Float,
                          private val interpolator: AccelerateDecelerateInterpolator,
                          private val startPosition: LatLng,
                          private val finalPosition: Location,
                          private val myMarker: Marker,
                          private val handler: Handler) : Runnable{
    internal var elapsed: Long = 0
    internal var t: Float = 0.toFloat()
    internal var v: Float = 0.toFloat()
    override fun run() {
        // Calculate progress and its interpolated value
        elapsed = (SystemClock.uptimeMillis() - start)
        // Progress as a fraction of the duration; 500 ms elapsed of 1000 ms gives t = 0.5. It
        // stops at 1, so the last frame puts the marker on the final position.
        t = Math.min(1f, elapsed  / durationInMs)
        v= interpolator.getInterpolation(t)

        val currentPosition = LatLng(
                startPosition.latitude * (1 - t) + finalPosition.latitude * t,
                startPosition.longitude * (1 - t) + finalPosition.longitude * t)

        myMarker.position = currentPosition

        // Repeat till progress is complete.
        if (t < 1) {
            // Post again 16ms later.
            handler.postDelayed(this, 16)
        }
    }
}
