/*
 * Closes the map activity's start-edge navigation drawer when run, after a menu choice.
 */
package com.telteza.transporter.ui.map

import androidx.core.view.GravityCompat

class CloseDrawerRunnable(private val listener: NavigationItemListener) : Runnable {

    override fun run() {
        listener.activity.dl!!.closeDrawer(GravityCompat.START)
    }
}
