/*
 * Holds one chat message notification as a Gson-mapped data class. Each property is read from and
 * written to the JSON key named in its SerializedName annotation. Kotlin property names can be
 * renamed freely, but changing an annotation value changes which payload key is matched.
 */
package com.telteza.transporter.data.local.data.FcmModel

import com.google.gson.annotations.SerializedName

/**
 * Key spellings must match the payload exactly and in case, e.g. "MediaPathUrl" against "chatID".
 * isSeen is typed String while the other is-flags are Boolean.
 */
data class MessageChatNotifResponse(
    @SerializedName(value = "chatID") var chatID: String,
    @SerializedName(value = "isDownloading") var isDownloading: Boolean,
    @SerializedName(value = "isPlay") var isPlay: Boolean,
    @SerializedName(value = "isSeen") var isSeen: String,
    @SerializedName(value = "isSelected") var isSelected: Boolean,
    @SerializedName(value = "MediaPathTumbUrl") var mediaPathTumbUrl: String,
    @SerializedName(value = "MediaPathUrl") var mediaPathUrl: String,
    @SerializedName(value = "orderID") var orderID: String,
    @SerializedName(value = "recieverID") var recieverID: String,
    @SerializedName(value = "seekMax") var seekMax: Int,
    @SerializedName(value = "seekPosition") var seekPosition: Int,
    @SerializedName(value = "senderID") var senderID: String,
    @SerializedName(value = "text") var text: String,
    @SerializedName(value = "timestamp") var timestamp: String,
    @SerializedName(value = "type") var type: String,
    @SerializedName(value = "senderName") var senderName: String
)
