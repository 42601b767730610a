/*
 * Callbacks for each change in an order's status, including cancellation.
 */
package com.telteza.transporter.ui.timeLineTracking

interface StatusOrderListener {
    fun onOrderAcepted()
    fun onDriverArrived()
    fun onOrderPickedUp()
    fun onOrderDropOff()
    fun onOrderComplete()

    fun onOrderCanceled()

}
