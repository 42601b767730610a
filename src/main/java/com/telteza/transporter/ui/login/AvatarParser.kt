/*
 * Holds the avatar value parsed from the upload response JSON.
 */
package com.telteza.transporter.ui.login

class AvatarParser {
    var avatar = ""
}
