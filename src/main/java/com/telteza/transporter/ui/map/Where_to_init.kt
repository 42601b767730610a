package com.telteza.transporter.ui.map

/**
 * Top-level, so the flag is shared by every screen for the process lifetime; starts false.
 */
var IsLoadingLocations = false
