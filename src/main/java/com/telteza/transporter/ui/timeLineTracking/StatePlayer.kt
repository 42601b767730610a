package com.telteza.transporter.ui.timeLineTracking

/**
 * Playback states of a player. INVALID marks a state that is none of the others.
 */
enum class StatePlayer {

    /**
     * An invalid state.
     */
    INVALID,

    /**
     * The player is currently playing.
     */
    PLAYING,

    /**
     * The player is currently paused.
     */
    PAUSED,

    /**
     * The player is currently reset.
     */
    RESET,

    /**
     * The player is currently completed.
     */
    COMPLETED,

    /**
     * The player is currently waiting for more data
     */
    BUFFERING
}
