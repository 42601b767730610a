package com.telteza.transporter.ui.map

import android.app.Activity
import android.content.ContextWrapper
import android.view.View

/**
 * The back arrow of the search bar acts as the Back key of the screen it is on.
 */
object BackButtonClickListener : View.OnClickListener {

    override fun onClick(v: View) {
        var context = v.context
        while (context !is Activity && context is ContextWrapper) context = context.baseContext
        (context as? Activity)?.onBackPressed()
    }
}
