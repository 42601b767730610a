package com.telteza.transporter.ui.timeLineTracking

/**
 * Which leg of the trip the driver is tracked on, or whether the order completed or was canceled.
 */
enum class TrackingMode {

    /**
     * Track driver during pickup
     */
    PICKUP_TRACKING,

    /**
     * Track driver during dropoff
     */
    DROPOFF_TRACKING,

    /**
     * Track driver during complete
     */
    COMPLETE,

    /**
     * Track driver during canceled
     */
    CANCELED
}
