/*
 * Shows an about screen with an up-enabled toolbar, rows that open the terms and privacy screens,
 * and a fixed version label. onCreate sets the layout, installs the toolbar as the action bar,
 * tints its overflow icon white, passes both next arrows to setMirrorRtl and wires the two rows to
 * start their screens.
 */
package com.telteza.transporter.ui.login

import android.graphics.Color
import android.graphics.PorterDuff
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.telteza.transporter.R
import com.telteza.transporter.ui.base.BaseActivity

class about : BaseActivity() {
    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves like back, so it closes this screen and returns to the previous
        // one.
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        val mToolbar = findViewById<Toolbar>(R.id.app_bar_white)
        // Must come before the supportActionBar calls below, which would otherwise throw on !!
        // because no action bar is set.
        setSupportActionBar(mToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        title = getString(R.string.about_chef)
        supportActionBar!!.elevation = 10f
        val overflowIcon = mToolbar.overflowIcon
        // SRC_ATOP paints white over the icon's visible pixels and keeps its shape; !! throws if
        // the toolbar has no overflow icon.
        overflowIcon!!.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        val im1 = findViewById<ImageView>(R.id.n1)
        setMirrorRtl(R.drawable.ic_next, im1)
        val im2 = findViewById<ImageView>(R.id.n2)
        setMirrorRtl(R.drawable.ic_next, im2)
        val terms_btn_ = findViewById<ConstraintLayout>(R.id.terms_btn)
        terms_btn_.setOnClickListener {
            val i = Intent(this@about, terms::class.java)
            startActivity(i)
        }
        val privacy_btn_ = findViewById<ConstraintLayout>(R.id.privacy_btn)
        privacy_btn_.setOnClickListener {
            val i = Intent(this@about, privacy::class.java)
            startActivity(i)
        }
        val version_text = findViewById<TextView>(R.id.version)
        // The version is a fixed string and is not read from the package info.
        version_text.text = "1.032"
    }

    override fun setUp() {}

    override fun listeners() {}
}
