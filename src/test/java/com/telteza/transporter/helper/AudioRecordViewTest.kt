package com.telteza.transporter.helper

import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The chat's input bar: hold the record button to record, release to finish, slide left to cancel; text shows send. */
@RunWith(RobolectricTestRunner::class)
class AudioRecordViewTest {
    @Test
    fun holdReleaseAndSlideReachTheListener() {
        val bar = AudioRecordView(RuntimeEnvironment.getApplication())
        bar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY))
        bar.layout(0, 0, 1080, 150)
        val heard = mutableListOf<String>()
        bar.setRecordingListener(object : AudioRecordView.RecordingListener {
            override fun onRecordingStarted() { heard += "started" }
            override fun onRecordingCompleted() { heard += "completed" }
            override fun onRecordingLocked() { heard += "locked" }
            override fun onRecordingCanceled() { heard += "canceled" }
        })
        val record = bar.getChildAt(bar.childCount - 1)
        fun touch(action: Int, x: Float) = record.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50f, 0))

        touch(MotionEvent.ACTION_DOWN, 1000f)
        touch(MotionEvent.ACTION_UP, 1000f)
        touch(MotionEvent.ACTION_DOWN, 1000f)
        touch(MotionEvent.ACTION_MOVE, 400f)
        touch(MotionEvent.ACTION_UP, 400f)
        assertEquals(listOf("started", "completed", "started", "canceled"), heard)

        bar.messageView.setText("hello")
        assertEquals(View.VISIBLE, bar.sendView.visibility)
        assertEquals(View.GONE, record.visibility)
    }
}
