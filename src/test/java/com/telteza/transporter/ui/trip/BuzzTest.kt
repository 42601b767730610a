/*
 * Opens the buzz screen with a Serializable "buzz" message, as the push does. It checks that the
 * message is shown and that the raw ringtone is still playing after several clip lengths. It then
 * checks that closing and destroying the screen leaves the player released.
 */
package com.telteza.transporter.ui.trip

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.telteza.transporter.AppTest
import com.telteza.transporter.R
import com.telteza.transporter.ui.timeLineTracking.buzz
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** J28: the buzz screen, opened as the "buzz" push opens it, shows the driver's message and rings until closed. */
class BuzzTest : AppTest() {

    @Test
    fun messageShownAndRingtoneLoopsUntilClosed() {
        // the device's media framework knows the ringtone: two seconds long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.ringtone}"), ShadowMediaPlayer.MediaInfo(2000, 0))
        // The message travels as a Serializable extra under "buzz".
        val intent = Intent(app, buzz::class.java).putExtras(Bundle().apply { putSerializable("buzz", "Your captain is at the door") })
        val controller = Robolectric.buildActivity(buzz::class.java, intent).setup()
        val screen = controller.get()
        assertEquals("Your captain is at the door", screen.findViewById<TextView>(R.id.msg).text.toString())
        val player = screen.mediaPlayer!!
        assertEquals(R.raw.ringtone, shadowOf(player).sourceResId)
        // 7000 ms is three and a half times the 2000 ms clip, so the player is still playing only
        // if the ringtone repeats.
        idleFor(7000)
        assertTrue(player.isPlaying)

        screen.findViewById<View>(R.id.close).performClick()
        assertTrue(screen.isFinishing)
        controller.pause().stop().destroy()
        // END is the MediaPlayer state after release, so destroying the screen frees the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }
}
