/*
 * Builds the chat input bar in code and drives recording from raw touch events on the record icon,
 * reporting each stage to one optional listener. The text watcher keeps exactly one of the send
 * and record icons visible. The touch handler, finish and stop share the recording and locked
 * flags: the handler sets them, and stop clears them.
 */
package com.telteza.transporter.helper

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * The chat's input bar: attach button, message box, and a send button that turns into a record
 * button while the box is empty. Hold the record button to record, release to finish, slide left
 * to cancel, slide up to lock (then tap it again to finish).
 */
class AudioRecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface RecordingListener {
        fun onRecordingStarted()
        fun onRecordingCompleted()
        fun onRecordingLocked()
        fun onRecordingCanceled()
    }

    val attachmentView = ImageView(context)
    val messageView = EditText(context)
    val sendView = ImageView(context)
    private val recordView = ImageView(context)

    private var recordingListener: RecordingListener? = null
    /**
     * recording runs from a press until stop, and locked can only be set while recording is true.
     */
    private var recording = false
    private var locked = false
    /**
     * These hold the raw screen position of the press, and every move is measured from them.
     */
    private var startX = 0f
    private var startY = 0f

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        attachmentView.setImageResource(android.R.drawable.ic_menu_gallery)
        sendView.setImageResource(android.R.drawable.ic_menu_send)
        recordView.setImageResource(android.R.drawable.ic_btn_speak_now)
        messageView.maxLines = 4
        addView(attachmentView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(messageView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(sendView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(recordView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The box starts empty, so only the record icon shows until text is typed.
        sendView.visibility = View.GONE
        messageView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val empty = s.isNullOrEmpty()
                sendView.visibility = if (empty) View.GONE else View.VISIBLE
                recordView.visibility = if (empty) View.VISIBLE else View.GONE
            }
        })
        recordView.setOnTouchListener { _, event -> onRecordTouch(event) }
    }

    fun setRecordingListener(listener: RecordingListener) {
        recordingListener = listener
    }

    private fun onRecordTouch(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // While locked, the next press completes the recording instead of starting a new one.
            MotionEvent.ACTION_DOWN -> if (locked) finish() else {
                recording = true
                startX = event.rawX
                startY = event.rawY
                recordView.setColorFilter(Color.RED)
                recordingListener?.onRecordingStarted()
            }
            MotionEvent.ACTION_MOVE -> if (recording && !locked) {
                // Sliding left by more than a third of the bar's width cancels the recording. On a
                // 900 px bar, a slide of more than 300 px cancels. Cancel is checked before lock,
                // so a diagonal slide past both limits cancels.
                if (startX - event.rawX > width / 3f) {
                    stop()
                    recordingListener?.onRecordingCanceled()
                } else if (startY - event.rawY > recordView.height * 2f) {
                    locked = true
                    recordingListener?.onRecordingLocked()
                }
            }
            // A release after locking is ignored, so the finger can be lifted while recording goes
            // on.
            MotionEvent.ACTION_UP -> if (recording && !locked) finish()
        }
        // Consuming every event keeps the later moves and the release coming to this view.
        return true
    }

    private fun finish() {
        stop()
        recordingListener?.onRecordingCompleted()
    }

    /**
     * Both finish and the cancel path come through here, so the flags and the red tint are reset
     * before the listener is told.
     */
    private fun stop() {
        recording = false
        locked = false
        recordView.clearColorFilter()
    }
}
