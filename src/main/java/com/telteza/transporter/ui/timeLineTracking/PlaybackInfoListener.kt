package com.telteza.transporter.ui.timeLineTracking

/**
 * What AudiPlayerSpeedy reports while it plays an audio message; durations and positions are in
 * milliseconds. Calls may arrive off the UI thread.
 */
interface PlaybackInfoListener {
    fun onLogUpdated(formattedMessage: String)
    fun onDurationChanged(duration: Int)
    fun onPositionChanged(position: Int)
    fun onStateChanged(state: StatePlayer)
    fun onPlaybackCompleted()
    fun onPlaybackError()
    fun onBuffringStart()
    fun onBuffringEnd()
}
