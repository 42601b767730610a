/*
 * Shows top-of-screen banner alerts through the Alerter library, one method per style: neutral
 * text from a resource with optional progress and icon, a neutral error string, a green success
 * message, and a red error with its own duration. Every method first hides any banner already
 * showing, so a new call replaces the current banner instead of stacking on it. getInstance
 * returns one shared instance, though the class keeps no state.
 */
package com.telteza.transporter.helper

import android.app.Activity
import com.telteza.transporter.R
import com.tapadoo.alerter.Alerter

class Alert{
    companion object {
        private val Instance = Alert()
         fun getInstance()=
          Instance
    }

   /**
    * str is a string resource id, not literal text, and isprogress switches on the banner's
    * progress indicator.
    */
   fun showMessage(baseActivity: Activity,str:Int,isprogress:Boolean=false,icon: Int= R.drawable.ic_hand) {
      Alerter.hide()
      Alerter.create(baseActivity)
         .setText(str)
         .enableProgress(isprogress)
         .setBackgroundColorRes(R.color.appcolor)
         .setProgressColorRes(R.color.colorAccent)
         .setIcon(icon)
         .show()
   }

   fun showMessage(baseActivity: Activity,str:String) {
      Alerter.hide()
      Alerter.create(baseActivity)
         .setText(str)
         .setBackgroundColorRes(R.color.appcolor)
         .setProgressColorRes(R.color.colorAccent)
         .setIcon(R.drawable.ic_error_box)
         .show()
   }
   fun showMessageCorrect(baseActivity: Activity,str:String) {
      Alerter.hide()
      Alerter.create(baseActivity)
         .setText(str)
         .setBackgroundColorRes(R.color.kellygreen)
         .setProgressColorRes(R.color.white)
         .setIcon(R.drawable.ic_done)
         .show()
   }
   /**
    * duration is the display time in milliseconds, two seconds by default.
    */
   fun showMessageError(baseActivity: Activity,str:String,duration:Long=2000) {
      Alerter.hide()
      Alerter.create(baseActivity)
         .setText(str)
         .setDuration(duration)
         .setBackgroundColorRes(R.color.red)
         .setProgressColorRes(R.color.appcolorBlack2)
         .setIcon(R.drawable.ic_error_box)
         .show()
   }
}
