/*
 * Lets a caller receive a pickup or drop-off as text plus an optional Address.
 */
package com.telteza.transporter.ui.base

import android.location.Address

interface UpdateFromPin {
    fun updatePickUp(address:String, adress: Address?)
    fun updateDropOff(address:String, adress: Address?)

}
