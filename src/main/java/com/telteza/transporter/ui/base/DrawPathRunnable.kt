/*
 * Animates a car marker along the polyline of a BaseActivityMap, one segment per run. Each run
 * moves the shared index forward and sets the start and end points of the new segment. It then
 * starts a two-second linear animation that moves the marker and the camera, and posts itself
 * again after three seconds until the last point is reached.
 */
package com.telteza.transporter.ui.base

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

class DrawPathRunnable(private val map: BaseActivityMap) : Runnable {
    override fun run() {
      map.apply {
          // Advance to the next segment of the polyline
          if (index!! < polyLineList!!.size - 1) {
              index = index!! + 1
              next = index!! + 1
          }
          if (index!! < polyLineList!!.size - 1) {
              startPosition = polyLineList!![index!!]
              endPosition = polyLineList!![next!!]
          } else {
              // At the last point no new segment is set; pending runs are removed and the
              // animation ends.
              if (handler != null) {

                  handler!!.removeCallbacks(this@DrawPathRunnable)
              }
              return
          }

          val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
          valueAnimator.duration = 2000
          valueAnimator.interpolator = LinearInterpolator()
          valueAnimator.addUpdateListener { valueAnimator1 ->
              val v = valueAnimator1.animatedFraction
              // Blends the two ends linearly; at fraction 0.25 each coordinate is 0.75 of the
              // start plus 0.25 of the end.
              val lng = v * endPosition!!.longitude + (1 - v) * startPosition!!.longitude
              val lat = v * endPosition!!.latitude + (1 - v) * startPosition!!.latitude
              val newPos = LatLng(lat, lng)
              carMarker!!.position = newPos
              carMarker!!.setAnchor(0.5f, 0.5f)
              // The heading is measured from the segment start to the current point, so the marker
              // keeps facing along the segment.
              carMarker!!.rotation = getBearing(startPosition!!, newPos)
              mMap.moveCamera(
                  CameraUpdateFactory.newCameraPosition(
                      CameraPosition.Builder()
                          .target(newPos)
                          .zoom(15.5f)
                          .build()
                  )
              )
          }
          valueAnimator.start()
          // The 3000 ms delay is longer than the 2000 ms animation, so each segment finishes
          // before the next one starts.
          handler!!.postDelayed(this@DrawPathRunnable, 3000)
      }
    }

}
