package com.telteza.transporter.ui.login

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.telteza.transporter.R
import com.telteza.transporter.ui.base.BaseActivity

/**
 * Opened from about: the terms page (or, through privacy, the privacy page), its title in the
 * toolbar and its text below it. Up and Back close it.
 */
open class terms(private val pageTitle: Int = R.string.terms_title, private val pageText: Int = R.string.terms_text) : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        setSupportActionBar(findViewById<Toolbar>(R.id.app_bar_white))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = getString(pageTitle)
        findViewById<TextView>(R.id.pageText).setText(pageText)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun setUp() {}

    override fun listeners() {}
}
