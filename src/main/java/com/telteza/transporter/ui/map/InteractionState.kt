/*
 * Names the steps of the map screen's booking interaction, from address entry to waiting for a
 * driver.
 */
package com.telteza.transporter.ui.map

enum class InteractionState {
    MAIN,
    AUTO_COMPLETE_PICKUP,
    AUTO_COMPLETE_DROPOFF,
    SEARCHING_DRIVER,
    CONFIRM_REQUEST_SCREEN,
    WAITING_DRIVER_TO_ARRIVE,
    EDIT_PICKUP_AFTER_DRAW,
    EDIT_DROPOFF_AFTER_DRAW,
    WAITING_TO_CONFIRM

}
