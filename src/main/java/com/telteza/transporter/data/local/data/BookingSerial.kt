/*
 * Holds a Serializable snapshot of a booking: identifiers, status flags, addresses, times and
 * three coordinates. setData fills every field from a Booking and builds new Coordinate objects,
 * so the snapshot shares no pickup or drop-off instance with the booking.
 */
package com.telteza.transporter.data.local.data

import java.io.Serializable

/**
 * Java serialization of an instance with non-null coordinates also needs Coordinate to be
 * serializable.
 */
class BookingSerial : Serializable {
    var user_name: String? = ""
    var user_id: String? = ""
    var user_key: String? = ""
    var driver_key: String? = ""
    var driver_name: String? = ""
    var order_id: String? = ""
    var order_status: String? = ""


    /**
     * setData replaces this with a default Coordinate and does not take the booking's driver
     * location.
     */
    var driverlocation: Coordinate? = null

    var pickuplocation: Coordinate? = null

    var dropofflocation: Coordinate? = null

    var pickuped = false

    var arrived = false

    var accepted = false

    var canceled = false

    var droppedoff = false


    var timestamp: String = ""

    var pickupaddress: String = ""
    var dropoffaddress: String = ""

    var arrivetime: String = ""
    var pickuptime: String = ""
    var dropofftime: String = ""
    var completetime: String = ""


    /**
     * book.pickuplocation and book.dropofflocation must be non-null. Otherwise a !! throws
     * NullPointerException after the earlier fields are already overwritten, which leaves a
     * half-updated object.
     */
    fun setData(book: Booking) {
        user_name = book.user_name
        user_id = book.user_id
        user_key = book.user_key
        driver_key = book.driver_key
        driver_name = book.driver_name
        order_id = book.order_id
        order_status = book.order_status

        pickuped = book.pickuped
        arrived = book.arrived
        accepted = book.accepted
        canceled = book.canceled
        droppedoff = book.droppedoff

        timestamp = book.timestamp
        pickupaddress = book.pickupaddress
        dropoffaddress = book.dropoffaddress

        arrivetime = book.arrivetime
        pickuptime = book.pickuptime
        dropofftime = book.dropofftime
        completetime = book.completetime

        driverlocation = Coordinate()

        pickuplocation = Coordinate()
        pickuplocation!!.longitude = book.pickuplocation!!.longitude
        pickuplocation!!.latitude = book.pickuplocation!!.latitude

        dropofflocation = Coordinate()
        dropofflocation!!.longitude = book.dropofflocation!!.longitude
        dropofflocation!!.latitude = book.dropofflocation!!.latitude

    }
}
