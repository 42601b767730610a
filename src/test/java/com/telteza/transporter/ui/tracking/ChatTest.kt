/*
 * Tests the chat on the tracking screen against the test backend and the realtime database.
 * Messages under Chatting/<order> are listed, with the rider's own rows laid out right to left.
 * Text, gallery images and voice messages that the rider sends are stored there and pushed to the
 * driver's token. The Microphone shadow makes the recorder leave a real file, openChat builds the
 * screen and opens the chat, and rows, stored and pushes read back the list, the database and the
 * sent pushes. Voice tests also check the playback duration, a retried download, and that no
 * downloaded file stays open.
 */
package com.telteza.transporter.ui.tracking

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaRecorder
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.Message
import com.telteza.transporter.helper.AudioRecordView
import com.telteza.transporter.helper.extentions.toStringJson
import com.telteza.transporter.ui.myOrder.imageView
import com.telteza.transporter.ui.timeLineTracking.TimeLineTracking
import com.telteza.transporter.ui.timeLineTracking.chatting
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** J25: the chat with the driver on the tracking screen: Chatting/<order>, text, gallery image, voice message. */
@Config(shadows = [ChatTest.Microphone::class])
class ChatTest : TripTest() {

    /** The device's recorder: the file is there from the start and complete once stopped, as MPEG-4 files are. */
    @Implements(MediaRecorder::class)
    class Microphone : ShadowMediaRecorder() {
        @Implementation
        override fun start() {
            super.start()
            File(outputPath).writeBytes(ByteArray(512))
        }

        @Implementation
        override fun stop() {
            super.stop()
            File(outputPath).appendBytes("moov".toByteArray())
        }
    }

    /**
     * The tracking screen of the current test, set by openChat and read by rows and bar.
     */
    private lateinit var a: TimeLineTracking

    /**
     * Passes the booking as JSON in the bookingValue extra, then clicks the chat button. By
     * default the booking is an accepted one.
     */
    private fun openChat(booking: Map<String, Any> = acceptedBooking()) {
        a = open(trackingIntent().putExtra("bookingValue", booking.toStringJson()))
        a.findViewById<View>(R.id.chatBtn).performClick()
    }

    /**
     * Every adapter position must have a laid-out view. findViewByPosition gives null for rows
     * that are off screen, and the !! then throws.
     */
    private fun rows(): List<View> = laidOut(a.findViewById<RecyclerView>(R.id.recyclerViewMessages)).let { rv ->
        (0 until rv.adapter!!.itemCount).map { rv.layoutManager!!.findViewByPosition(it)!! }
    }

    /**
     * Ownership is read from layout alone: the rider's rows are laid out right to left.
     */
    private fun own(row: View) = row.findViewById<View>(R.id.container).layoutDirection == View.LAYOUT_DIRECTION_RTL

    private fun bar() = a.findViewById<AudioRecordView>(R.id.recordingView)

    /** The driver app's message, by default sent now (in the app's timestamp format). */
    private fun driverWrites(id: String, text: String = "", type: String = "Text", url: String = "",
                             time: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.US).format(Date())) =
        ref("Chatting/$order/$id").setValue(Message(chatID = id, text = text, type = type, MediaPathUrl = url, senderID = driverKey,
            recieverID = riderUid, timestamp = time, orderID = order, senderName = "Omar Haddad"))

    /** The messages of the order as stored. */
    private fun stored(): List<Message> {
        // Reads the order's messages once. frame() must deliver the listener's answer before list
        // is read, or the !! throws.
        var list: List<Message>? = null
        ref("Chatting/$order").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { list = s.children.map { it.getValue(Message::class.java)!! } }
            override fun onCancelled(e: DatabaseError) {}
        })
        frame()
        return list!!
    }

    /** The `chat` pushes sent to the driver, as the Message each carries. */
    private fun pushes() = backend.sentTo(driverToken).map {
        // Every push to the driver must be titled chat, and its details string is parsed as the
        // message's JSON.
        assertEquals("chat", it["title"])
        JSONObject(it["details"] as String)
    }

    @Test
    fun historyAndNewMessagesAreListedAndTextGoesToTheDriverWithAPush() {
        val booking = acceptedBooking()
        // The driver's message and the rider's reply are both in the database before the chat
        // opens, so both must come from the initial load.
        driverWrites("d1", "I am on my way", time = stamp(1))
        ref("Chatting/$order/r1").setValue(Message(chatID = "r1", text = "Thanks", senderID = riderUid, recieverID = driverKey,
            timestamp = stamp(2), orderID = order, senderName = "Rana"))
        openChat(booking)
        // Both texts are read from text_message_incoming in each row. Only the layout direction
        // tells the driver's row, first, from the rider's, second.
        rows().let { assertEquals(listOf("I am on my way", "Thanks"), it.map { r -> r.findViewById<TextView>(R.id.text_message_incoming).text.toString() })
            assertEquals(listOf(false, true), it.map(::own)) }

        // A message written after the chat opens must reach the open list as its third row,
        // without reopening.
        driverWrites("d2", "I am outside")
        frame()
        assertEquals("I am outside", rows()[2].findViewById<TextView>(R.id.text_message_incoming).text.toString())
        assertFalse(own(rows()[2]))

        bar().messageView.setText("Which gate?")
        bar().sendView.performClick()
        frame()
        // Sending clears the input. The stored message names the rider as sender, the driver's key
        // as receiver and Text as its type. The same chatID and text must reach the driver's push.
        assertEquals("", bar().messageView.text.toString())
        val sent = stored().single { it.text == "Which gate?" }
        assertEquals(listOf(riderUid, driverKey, "Rana", "Text"), listOf(sent.senderID, sent.recieverID, sent.senderName, sent.type))
        assertTrue(own(rows()[3]))
        await { pushes().isNotEmpty() }
        assertEquals(sent.chatID, pushes().single().getString("chatID"))
        assertEquals("Which gate?", pushes().single().getString("text"))
    }

    @Test
    fun aGalleryImageIsStoredSentShownAndOpensInTheViewer() {
        openChat()
        shadowOf(a.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // a photo in the gallery (the device's MediaStore)
        val picked = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "gate.jpg"); put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg") })!!
        // The MediaStore row's DATA column names the file behind the URI. The JPEG is written
        // there, so the screen reads real image bytes.
        val file = app.contentResolver.query(picked, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); File(it.getString(0)) }
        file.parentFile!!.mkdirs()
        file.outputStream().use { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        // The attachment button opens a chooser dialog whose first item starts the gallery pick.
        // The picked URI comes back through receiveResult as that pick's result.
        bar().attachmentView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        await { stored().isNotEmpty() }
        val image = stored().single()
        assertEquals("Image", image.type)
        // The image and its thumbnail are both kept as file URIs, and both files must be
        // non-empty.
        assertTrue(File(Uri.parse(image.MediaPathUrl).path!!).length() > 0)
        assertTrue(File(Uri.parse(image.MediaPathTumbUrl).path!!).length() > 0)
        await { pushes().isNotEmpty() }
        assertEquals(image.chatID, pushes().single().getString("chatID"))
        // the thumbnail replaces the loading image (and is not the error image)
        await { rows().single().findViewById<ImageView>(R.id.cover).drawable?.let { shadowOf(it).createdFromResId !in listOf(R.drawable.loading, R.drawable.ic_error) } == true }

        // Clicking the image row starts the viewer with the full image's path as its url extra.
        // The viewer is then built from that same intent.
        rows().single().findViewById<View>(R.id.container).performClick()
        val viewer = shadowOf(a).nextStartedActivity
        assertEquals(imageView::class.java.name, viewer.component!!.className)
        assertEquals(image.MediaPathUrl, viewer.getStringExtra("url"))
        val shown = Robolectric.buildActivity(imageView::class.java, viewer).setup().get()
        System.gc() // as the device's collector may, while the image loads
        await { shown.findViewById<ImageView>(R.id.myZoomageView).drawable != null }
    }

    private fun touchRecord(action: Int, x: Float = 10f) =
        bar().getChildAt(3).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10f, 0))

    @Test
    fun aVoiceMessageLongerThanTwoSecondsIsStoredSentAndPlays() {
        openChat()
        shadowOf(a.application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
        // An immediate release records too little, so nothing is stored. The second press is held
        // for three seconds of real time with Thread.sleep, past the two-second minimum in the
        // test's name.
        touchRecord(MotionEvent.ACTION_DOWN)
        touchRecord(MotionEvent.ACTION_UP)
        frame()
        assertTrue(stored().isEmpty())

        touchRecord(MotionEvent.ACTION_DOWN)
        Thread.sleep(3000)
        touchRecord(MotionEvent.ACTION_UP)
        frame()
        val voice = stored().single()
        assertEquals("Audio", voice.type)
        // The stored audio file ends with moov, so the recording was stopped before it was sent.
        assertTrue(File(Uri.parse(voice.MediaPathUrl).path!!).readBytes().decodeToString().endsWith("moov"))
        await { pushes().isNotEmpty() }
        assertEquals(voice.chatID, pushes().single().getString("chatID"))

        // Every media source now reports 4000 ms, which shows as "(4 sec)" and as the seek bar's
        // max. After 4500 ms playback has ended, and the max is back to 0.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(4000, 0) }
        rows().single().findViewById<View>(R.id.playbutton).performClick()
        frame()
        assertEquals("(4 sec)", rows().single().findViewById<TextView>(R.id.duration).text.toString())
        assertEquals(4000, rows().single().findViewById<SeekBar>(R.id.seekBar).max)
        idleFor(4500)
        assertEquals(0, rows().single().findViewById<SeekBar>(R.id.seekBar).max)

        // the driver's voice message is downloaded from its http URL first (any bytes do for the player here)
        driverWrites("d9", type = "Audio", url = System.getProperty("transporter.server") + "/uploads/drivers/26.png")
        frame()
        assertFalse(own(rows()[1]))
        rows()[1].findViewById<View>(R.id.playbutton).performClick()
        await { rows()[1].findViewById<SeekBar>(R.id.seekBar).max == 4000 }
        // The driver's audio is saved in the app's external files directory, under its chatID as
        // d9.mp3, before it plays.
        assertTrue(File(app.getExternalFilesDir(null), "d9.mp3").length() > 0)
    }

    @Test
    fun storageGrantedInTheSystemDialogOpensTheGallery() {
        openChat()
        bar().attachmentView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val asked = shadowOf(a).lastRequestedPermission
        // Without the permission, the gallery option asks for storage. The pick starts only after
        // the grant is recorded and the result delivered.
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        shadowOf(a.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Intent.ACTION_PICK, shadowOf(a).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun aCanceledVoiceMessageIsNotSentAndTheRecorderStops() {
        openChat()
        shadowOf(a.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        touchRecord(MotionEvent.ACTION_DOWN)
        // Sliding left by the bar's full width cancels the message. Nothing is stored, yet the
        // recording file was stopped, as its moov ending shows.
        touchRecord(MotionEvent.ACTION_MOVE, -bar().width.toFloat()) // slid to the left
        frame()
        assertTrue(stored().isEmpty())
        assertTrue(app.getExternalFilesDir(null)!!.listFiles()!!.single { it.name.endsWith(".mp3") }.readBytes().decodeToString().endsWith("moov"))
    }

    @Test
    fun aFailedDownloadCanBeTriedAgainAndADownloadLeavesNoFileOpen() {
        openChat()
        shadowOf(a.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val uploads = System.getProperty("transporter.server") + "/uploads/drivers/"
        // This download is expected to fail, after which the play button must be visible again for
        // another try.
        driverWrites("d8", type = "Audio", url = uploads + "gone.mp3")
        frame()
        rows().single().findViewById<View>(R.id.playbutton).performClick()
        await { rows().single().findViewById<View>(R.id.playbutton).visibility == View.VISIBLE }

        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(4000, 0) }
        driverWrites("d9", type = "Audio", url = uploads + "26.png")
        frame()
        rows()[1].findViewById<View>(R.id.playbutton).performClick()
        await { rows()[1].findViewById<SeekBar>(R.id.seekBar).max == 4000 }
        // Once the second download has played, no descriptor under /proc/self/fd may point at
        // d9.mp3.
        val file = File(app.getExternalFilesDir(null), "d9.mp3").canonicalPath
        assertTrue(File("/proc/self/fd").listFiles()!!.none { it.canonicalPath == file })
    }

    @Test
    fun aClosedChatHearsNoMoreMessages() {
        // start keeps the controller, so the screen can be paused, stopped and destroyed. The chat
        // fragment, found by its tag, must not add the message written afterwards.
        val screen = start(trackingIntent().putExtra("bookingValue", acceptedBooking().toStringJson()))
        val chat = screen.get().supportFragmentManager.findFragmentByTag("fragmentChat") as chatting
        screen.pause().stop().destroy()
        driverWrites("d3", "Are you there?")
        frame()
        assertTrue(chat.chatDataModel.isEmpty())
    }
}
