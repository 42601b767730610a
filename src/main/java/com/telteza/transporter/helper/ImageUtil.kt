/*
 * Converts images between Bitmap and Base64 text: decoding accepts an optional data-URI prefix,
 * and encoding always writes lossless PNG without any prefix.
 */
package com.telteza.transporter.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import java.io.ByteArrayOutputStream

object ImageUtil {

    @Throws(IllegalArgumentException::class)
    fun convert(base64Str: String): Bitmap {
        // Everything up to the first comma is dropped, so "data:image/png;base64,AAAA" yields
        // "AAAA"; with no comma indexOf gives -1 and the whole string is kept.
        val base64Data =
            base64Str.substring(base64Str.indexOf(",") + 1)
        // Android's Base64.decode throws IllegalArgumentException on malformed input, which the
        // @Throws annotation declares.
        val decodedBytes = Base64.decode(
            base64Data,
            Base64.DEFAULT
        )
        return BitmapFactory.decodeByteArray(
            decodedBytes,
            0,
            decodedBytes.size
        )
    }
    fun convert(bitmap: Bitmap): String {
        val baos =
            ByteArrayOutputStream()
        bitmap.compress(
            Bitmap.CompressFormat.PNG,
            100, baos
        )
       return  Base64.encodeToString(
            baos.toByteArray(), Base64.DEFAULT)
    }
}
