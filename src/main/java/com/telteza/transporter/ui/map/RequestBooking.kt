package com.telteza.transporter.ui.map

private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"
