/*
 * Reads arrive as raw DataSnapshots, split into an initial read and a further read; the remaining
 * calls are signals that carry no data.
 */
package com.telteza.transporter.ui.timeLineTracking

import com.google.firebase.database.DataSnapshot

/**
 * What ChatPresenter reports to the chat screen.
 */
interface ChattDelegate {
    fun didReadMessages(dataSnapshot: DataSnapshot)
    fun didReadMoreMessages(dataSnapshot: DataSnapshot)
    fun didGetMessagesFail()
    fun didSendMessagSuccess()
    fun askStoragePermisssion()
    fun didStoreImage()
    fun didStoreAudio()
    fun didDownloadAudio()
}
