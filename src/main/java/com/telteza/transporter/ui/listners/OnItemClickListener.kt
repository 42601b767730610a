package com.telteza.transporter.ui.listners

import android.view.View

/**
 * A tap on a list row: the view tapped and the row's adapter position.
 */
interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)
}
