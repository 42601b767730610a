/*
 * A plain mutable holder that ties a driver key and position to its map Marker and Firebase
 * ValueEventListener, plus flags and a distance. It has no logic, and every field has a default.
 */
package com.telteza.transporter.data.local.data.RiderModel

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.firebase.database.ValueEventListener

class DriverMap(var key: String = "",
                var latLng: LatLng = LatLng(0.0,0.0)
                ,var marker: Marker? = null
                ,var listener: ValueEventListener? = null
                ,var isAdd:Boolean? = false
                ,var start_rotation: Float? = 0f
                ,var isRotate:Boolean?=false
                ,var isStopListener:Boolean = false
                ,var distance: Double = 0.0
)
