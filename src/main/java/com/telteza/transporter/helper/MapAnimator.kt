package com.telteza.transporter.helper

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

/**
 * Draws a route on the map: the whole line in grey, then a black line growing over it from the
 * start to the end.
 */
class MapAnimator private constructor() {
    companion object {
        private val Instance = MapAnimator()
        fun getInstance() = Instance
    }

    private var backgroundLine: Polyline? = null
    private var foregroundLine: Polyline? = null
    private var animator: ValueAnimator? = null

    fun animateRoute(map: GoogleMap, route: List<LatLng>?, context: Context) {
        stopRouteAnim()
        if (route.isNullOrEmpty()) return
        val width = Utilites.getInstance().dpToPx(context, 4f)
        backgroundLine = map.addPolyline(PolylineOptions().addAll(route).color(Color.GRAY).width(width))
        val line = map.addPolyline(PolylineOptions().add(route[0]).color(Color.BLACK).width(width))
        foregroundLine = line
        animator = ValueAnimator.ofInt(1, route.size).apply {
            duration = 2000
            addUpdateListener { line.points = route.subList(0, it.animatedValue as Int) }
            start()
        }
    }

    /** Stops the animation and takes the route off the map. */
    fun stopRouteAnim() {
        animator?.cancel()
        backgroundLine?.remove()
        foregroundLine?.remove()
        animator = null
        backgroundLine = null
        foregroundLine = null
    }
}
