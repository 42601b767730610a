/*
 * Cancels the dialog its button belongs to, closing the logout prompt unchanged.
 */
package com.telteza.transporter.ui.map

import android.content.DialogInterface

class CancelClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, id: Int) {
        dialog.cancel()
    }
}
