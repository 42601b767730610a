/*
 * Callback that BaseDialog button clicks call, passing the dialog clicked.
 */
package com.telteza.transporter.ui.custome

interface DialogClickListener {
    fun onButtonClick(baseDialog: BaseDialog)
}
