/*
 * Routes navigation-drawer choices from the map screen: most open another screen, logout asks for
 * confirmation first, and unknown items are ignored. Each handled choice schedules the drawer to
 * close later through CloseDrawerRunnable, which reaches the drawer through the activity reference
 * this listener exposes. LogoutClickListener uses the same reference to end the session.
 */
package com.telteza.transporter.ui.map

import android.content.Intent
import android.os.Handler
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import com.telteza.transporter.R
import com.telteza.transporter.helper.extentions.translate
import com.telteza.transporter.ui.chooseCountryLanguage.ChooseCountryLanguageActivity
import com.telteza.transporter.ui.login.about
import com.telteza.transporter.ui.login.contact_us
import com.telteza.transporter.ui.login.profile
import com.telteza.transporter.ui.myOrder.MyOrder
import com.google.android.material.navigation.NavigationView

class NavigationItemListener(val activity: MapsActivity) : NavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.settings -> {
                val settingsActivity = Intent(activity, profile::class.java)
                activity.startActivity(settingsActivity)
            }
            R.id.about -> {

                val settingsActivity = Intent(activity, about::class.java)
                activity.startActivity(settingsActivity)
            }
            R.id.contact -> {
                val settingsActivity = Intent(activity, contact_us::class.java)
                activity.startActivity(settingsActivity)
            }
            R.id.lang -> {
                val settingsActivity = Intent(activity, ChooseCountryLanguageActivity::class.java)
                activity.startActivity(settingsActivity)
            }
            R.id.logout -> {


                // The dialog is built on mContext, which must be non-null here or !! throws.
                // Logout only happens if the positive button is pressed.
                val builder = AlertDialog.Builder(activity.mContext!!)
                builder.setMessage(activity.translate(R.string.dologout))
                builder.setPositiveButton(activity.translate(R.string.logout), LogoutClickListener(this))
                builder.setNegativeButton(activity.translate(R.string.cancel), CancelClickListener())

                val alert = builder.create()
                alert.show()


            }
            R.id.mycart -> {
                val settingsActivity = Intent(activity, MyOrder::class.java)
                activity.startActivity(settingsActivity)
            }
            else -> return true
        }

        // Handler() binds to the current thread's looper, so the drawer closes on that thread
        // after 200 ms. Unknown items return before this and leave the drawer open.
        Handler().postDelayed(CloseDrawerRunnable(this), 200)

        // Returning true marks the item as handled, so the NavigationView shows it as selected.
        return true
    }
}
