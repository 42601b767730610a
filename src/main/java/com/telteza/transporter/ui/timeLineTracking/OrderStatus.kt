package com.telteza.transporter.ui.timeLineTracking

/**
 * The states of an order as written in order_status of Booking/<order id>; each name is the exact
 * string stored there.
 */
enum class OrderStatus {
    PENDING,
    ACCEPTED,
    ARRIVED,
    PICKEDUP,
    DROPEDOFF,
    CANCELED,
    COMPLETED
}
