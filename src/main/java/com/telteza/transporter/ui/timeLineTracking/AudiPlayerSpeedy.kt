/*
 * The MediaPlayer is created and prepared lazily on the first play, and later plays and pauses
 * reuse it. While it plays, a self-rescheduling runnable on the main looper reports the position
 * every 200 ms. Completion, error, pause and reset each remove that runnable. After reset the
 * player is released, so the next play builds and prepares a fresh one.
 */
package com.telteza.transporter.ui.timeLineTracking

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * Plays one downloaded audio message, the file fileName in the app's external files folder, and
 * tells the listener its duration, its position while playing, its state, the end and errors.
 */
class AudiPlayerSpeedy(context: Context, fileName: String, private val listener: PlaybackInfoListener) {

    /**
     * The path is resolved once, at construction.
     */
    private val path = File(context.getExternalFilesDir(null), fileName).absolutePath
    private var player: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every PROGRESS_INTERVAL_MS, about five updates a second, and stops on its own
     * once the player has been set to null.
     */
    private val progress = object : Runnable {
        override fun run() {
            val current = player ?: return
            listener.onPositionChanged(current.currentPosition)
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    val isPlaying: Boolean
        get() = player?.isPlaying == true

    fun play() {
        try {
            // prepare() is synchronous, so the first play blocks the calling thread until the file
            // is ready and its duration can be reported.
            val current = player ?: MediaPlayer().also { created ->
                player = created
                created.setDataSource(path)
                created.setOnCompletionListener {
                    handler.removeCallbacks(progress)
                    listener.onPositionChanged(it.duration)
                    listener.onStateChanged(StatePlayer.COMPLETED)
                    listener.onPlaybackCompleted()
                }
                created.setOnErrorListener { _, what, extra ->
                    handler.removeCallbacks(progress)
                    listener.onLogUpdated("error $what/$extra")
                    listener.onPlaybackError()
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener afterwards.
                    true
                }
                created.prepare()
                listener.onDurationChanged(created.duration)
            }
            if (!current.isPlaying) {
                current.start()
                listener.onStateChanged(StatePlayer.PLAYING)
                // Removing the runnable before posting it keeps exactly one progress loop running.
                handler.removeCallbacks(progress)
                handler.post(progress)
            }
        } catch (e: Exception) {
            listener.onLogUpdated(e.toString())
            // Releases a partly built player, so the next play starts from scratch; the listener
            // receives RESET before onPlaybackError.
            reset()
            listener.onPlaybackError()
        }
    }

    fun pause() {
        val current = player ?: return
        handler.removeCallbacks(progress)
        if (current.isPlaying) {
            current.pause()
            listener.onStateChanged(StatePlayer.PAUSED)
        }
    }

    fun reset() {
        handler.removeCallbacks(progress)
        player?.release()
        player = null
        listener.onStateChanged(StatePlayer.RESET)
    }

    private companion object {
        const val PROGRESS_INTERVAL_MS = 200L
    }
}
