/*
 * Shows an animated splash image and sends the user to ChooseCountryLanguageActivity when the
 * update button is pressed. onCreate sets the content view before setUp and listeners, since both
 * look up views in it.
 */
package com.telteza.transporter.ui.forceUpdate

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.telteza.transporter.R
import com.telteza.transporter.ui.base.BaseActivity
import com.telteza.transporter.ui.chooseCountryLanguage.ChooseCountryLanguageActivity
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton

class ForceUpdateActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_update)
        setUp()
        listeners()
    }

    override fun setUp() {
        Glide.with(this).load(R.drawable.splash_gif)
            .into(findViewById<ImageView>(R.id.forceUpdateGifIV))
    }

    override fun listeners() {
        findViewById<MaterialButton>(R.id.updateBtn).setOnClickListener {
            val intent = Intent(this, ChooseCountryLanguageActivity::class.java)
            // This activity is not finished, so pressing back from the chooser returns here.
            startActivity(intent)
        }
    }
}
