package com.telteza.transporter.application

import timber.log.Timber

/** A tree that discards all log output */
class ReleaseTree : Timber.Tree() {
    /**
     * The empty body drops every priority, including errors and their throwables.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
    }
}
