/*
 * Kinds of chat message; Message stores the chosen one's name as text.
 */
package com.telteza.transporter.data.local.data

enum class ChatType() {
    Image,
    Audio,
    Text
}
