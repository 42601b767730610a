package com.telteza.transporter.ui.map

import com.telteza.transporter.data.local.data.roomLocation.LocationSaved

/**
 * Each key's string equals its constant name, so keys stay distinct when passed together.
 */
const val ARG_LOCATION = "ARG_LOCATION"
const val ARG_LOC_TYPE = "ARG_LOC_TYPE"
const val ARG_LOCATION_OLD_DROP_OFF = "ARG_LOCATION_OLD_DROP_OFF"
const val ARG_LOCATION_OLD_PICKUP = "ARG_LOCATION_OLD_PICKUP"
/**
 * Top-level, so one value is shared process-wide; stays null until something assigns a pickup.
 */
var currentLocationPickup: LocationSaved? = null
