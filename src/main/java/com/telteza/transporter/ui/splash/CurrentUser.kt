package com.telteza.transporter.ui.splash

import com.telteza.transporter.data.local.data.UserConfig

/**
 * The signed-in user of this run: the splash loads it from the session, login and sign-up set it.
 */
var userConfig: UserConfig = UserConfig()
