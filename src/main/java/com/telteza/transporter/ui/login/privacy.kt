package com.telteza.transporter.ui.login

import com.telteza.transporter.R

/** Opened from about: the privacy page, laid out as the terms page. */
class privacy : terms(R.string.privacy_title, R.string.privacy_text)
