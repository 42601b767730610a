/*
 * Carries one chat message, with its type kept as a ChatType name string, plus media links and
 * playback and download state.
 */
package com.telteza.transporter.data.local.data

/**
 * isSeen is a string flag that defaults to "0". Equality also compares UI state such as isPlay and
 * seekPosition.
 */
data class Message(
        var chatID: String = "",
        var text: String = "",
        var type: String = ChatType.Text.toString(),
        var MediaPathUrl: String? = "",
        var MediaPathTumbUrl: String? = "",
        var senderID: String? = "",
        var recieverID: String = "",
        var timestamp: String = "",
        var isSeen: String = "0",
        var isSelected: Boolean = false,
        var seekPosition: Int = 0,
        var seekMax: Int = 0,
        var isPlay: Boolean = false,
        var isDownloading: Boolean = false,
        var orderID: String = "",
        var senderName: String = ""
)
