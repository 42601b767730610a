package com.telteza.transporter.ui.timeLineTracking

/**
 * Argument keys "param1" and "param2", visible only inside this file.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
