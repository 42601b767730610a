package com.telteza.transporter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start example (README): starts the backend replacement, launches the manifest's launcher activity (or the
 * activity named by -Dscreen=<class>) and does the host's part only: it starts each activity the app asks for.
 * It reports the screen reached: its visible texts, and a PNG of the window in target/screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dredirect.test.output=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        backend
        println("backend replacement at ${System.getProperty("transporter.server")}")
        var intent = System.getProperty("screen")?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity
        while (true) {
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
            idleFor(3000)
            intent = shadowOf(activity).nextStartedActivity ?: break
        }
        val window = activity.window.decorView
        println("screen: ${activity.javaClass.name}")
        shownTexts(activity).forEach { println("  $it") }
        val png = Bitmap.createBitmap(window.width.coerceAtLeast(1), window.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        window.draw(Canvas(png))
        File("target/screen.png").outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window picture: target/screen.png")
    }
}
