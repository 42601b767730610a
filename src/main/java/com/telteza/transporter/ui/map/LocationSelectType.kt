/*
 * Says which trip end, pickup or drop-off, a location is for.
 */
package com.telteza.transporter.ui.map

enum class LocationSelectType {
    dropOff,
    pickUp
}
