package com.telteza.transporter.data.local.data.mapModel

import com.google.gson.annotations.SerializedName

/**
 * The parts of a Directions answer the app reads: per route its encoded overview line and per
 * leg the distance, the duration and the start point.
 */
class Direction {
    var routes: List<Route?>? = null
    var status: String? = null

    class Route {
        @SerializedName("overview_polyline")
        var overviewPolyline: OverviewPolyline? = null
        var legs: List<Leg?>? = null
    }

    class OverviewPolyline {
        var points: String? = null
    }

    class Leg {
        var distance: TextValue? = null
        var duration: TextValue? = null
        @SerializedName("start_location")
        var startLocation: Location? = null
    }

    class TextValue {
        var text: String? = null
        var value: Int? = null
    }

    class Location {
        var lat: Double? = null
        var lng: Double? = null
    }
}
