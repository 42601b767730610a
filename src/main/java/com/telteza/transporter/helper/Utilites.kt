package com.telteza.transporter.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.squareup.picasso.Transformation
import java.util.Locale
import kotlin.random.Random

/**
 * Small helpers the screens share: ids, sizes, bitmaps, the route line and the text direction.
 */
class Utilites {
    companion object {
        private val Instance = Utilites()
        fun getInstance() = Instance
    }

    /** True when the current language is written right to left. */
    val isRTL: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    /** Mirrors a view (e.g. an arrow) in right-to-left languages. */
    fun AutoRTLmirror(view: View) {
        view.scaleX = if (isRTL) -1f else 1f
    }

    /** A random id of letters and digits. */
    fun generateID(length: Int): String {
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return (1..length).map { chars[Random.nextInt(chars.size)] }.joinToString("")
    }

    fun getScaledBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width, height, true)

    /** The points of an encoded polyline (the Directions overview_polyline). */
    fun DecodePoly(encoded: String): List<LatLng> = PolyUtil.decode(encoded)

    /** Draws a view that is not on screen (e.g. a marker label) into a bitmap. */
    fun loadBitmapFromView(view: View): Bitmap {
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(unspecified, unspecified)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(maxOf(view.measuredWidth, 1), maxOf(view.measuredHeight, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun CircleTransform(): Transformation = com.telteza.transporter.helper.CircleTransform()

    /** Fills the transparent parts of an image with color. */
    fun BackgroundColorTransform(color: Int): Transformation = object : Transformation {
        override fun transform(source: Bitmap): Bitmap {
            val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            canvas.drawColor(color)
            canvas.drawBitmap(source, 0f, 0f, Paint(Paint.ANTI_ALIAS_FLAG))
            if (result != source) source.recycle()
            return result
        }

        override fun key() = "background($color)"
    }
}
