/*
 * Signs the user out of the local session and Firebase, then opens the splash screen and finishes
 * the map activity.
 */
package com.telteza.transporter.ui.map

import android.content.DialogInterface
import android.content.Intent
import com.telteza.transporter.ui.splash.SplashActivity
import com.google.firebase.auth.FirebaseAuth

class LogoutClickListener(private val listener: NavigationItemListener) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, id: Int) {
        listener.activity.session.logoutUser()
        FirebaseAuth.getInstance().signOut()
        listener.activity.auth!!.signOut()
        val intent1 = Intent(listener.activity, SplashActivity::class.java)


        // CLEAR_TOP with NEW_TASK starts the splash screen so that activities above it in the task
        // are cleared.
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        listener.activity.startActivity(intent1)

        // Finishing removes the map screen so Back cannot return to it after logout.
        listener.activity.finish()
    }
}
