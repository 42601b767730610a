/*
 * Closes a dialog by cancelling it when one of its buttons is clicked.
 */
package com.telteza.transporter.ui.base

import android.content.DialogInterface

class AlertNoGpsClickListener : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface, id: Int) {
        d.cancel();
    }
}
