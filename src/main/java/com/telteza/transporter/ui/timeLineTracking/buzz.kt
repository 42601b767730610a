/*
 * Shows a full-screen alert with a message and loops a ringtone while the screen is in front. The
 * message comes from the buzz extra of the launching intent, and the close button finishes the
 * activity. The player is created and started in onCreate, released and set to null in onPause,
 * and started again in onResume, so playback follows the foreground lifecycle.
 */
package com.telteza.transporter.ui.timeLineTracking

import android.media.MediaPlayer
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.telteza.transporter.R

class buzz : AppCompatActivity() {
    var mediaPlayer: MediaPlayer? = null

    var buzz: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buzz)

        val extras = intent.extras
        if (extras != null) {
            // When extras exist, buzz must be among them or the !! throws; without extras the
            // message view keeps its layout text.
            buzz = extras.getString("buzz")!!
            findViewById<TextView>(R.id.msg).text = buzz
        }
        findViewById<ImageButton>(R.id.close).setOnClickListener {
            finish()
        }

        // If the player cannot be created or started, the catch swallows the error and the screen
        // stays silent.
        try {
            mediaPlayer = MediaPlayer.create(this, R.raw.ringtone)
            mediaPlayer!!.isLooping = true // Set looping
            mediaPlayer!!.start()
        } catch (e: Exception) {

        }


    }


    override fun onStop() {
        try {
            // onPause has already released and cleared the player by the time onStop runs, so this
            // call normally does nothing.
            mediaPlayer?.release();
        } catch (e:Exception) {

        }
        super.onStop();
    }


    override fun onResume() {
        try {
            // A player released in onPause is made again, so the ringtone loops once more.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(this, R.raw.ringtone)
                mediaPlayer!!.isLooping = true
            }
            mediaPlayer?.start();

        } catch (e:Exception) {

        }
        super.onResume();
    }


    override fun onPause() {
        try {
            mediaPlayer!!.release();
            mediaPlayer = null
        } catch (e:Exception) {

        }
        super.onPause()
    }

}
