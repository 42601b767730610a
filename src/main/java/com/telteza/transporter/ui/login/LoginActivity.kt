/*
 * Shows the login layout and ignores the back button. The companion starts this screen in a new
 * task and finishes the caller.
 */
package com.telteza.transporter.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.telteza.transporter.R
import com.telteza.transporter.ui.base.BaseActivity

class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setUp()
    }

    /**
     * Not calling super keeps the user on this screen when back is pressed.
     */
    override fun onBackPressed() {
        // do nothing.
    }

    override fun setUp() {}
    override fun listeners() {

    }

    companion object{
        fun startLoginActivity(context: Context) {
            val mIntent = Intent(context, LoginActivity::class.java)
            mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(mIntent)
            (context as Activity).finish()

        }
    }
}
