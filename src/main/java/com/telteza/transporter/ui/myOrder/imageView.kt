/*
 * Full-screen viewer that shows one image in a ZoomageView, taken from the intent's url extra.
 * When the local extra is true, url is read as a file path and decoded straight from disk.
 * Otherwise Picasso fetches the image into target, which sets the bitmap and hides the loader, or
 * closes the screen on failure. The white-tinted loader stays visible until a bitmap is set.
 */
package com.telteza.transporter.ui.myOrder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.telteza.transporter.R
import com.jsibbold.zoomage.ZoomageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File
import kotlinx.android.synthetic.main.activity_image_view.*
import timber.log.Timber

class imageView : AppCompatActivity() {
    // Picasso keeps its targets weakly: the screen holds this one while the image loads.
    private lateinit var target: Target

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view)


        loader.visibility = View.VISIBLE
        // Before Lollipop, the progress drawable is tinted by wrapping it with DrawableCompat and
        // unwrapping it again. Newer versions take a SRC_IN color filter instead, and both paths
        // give white.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            var wrapped = DrawableCompat.wrap(
                loader.getIndeterminateDrawable()
            )
            DrawableCompat.setTint(
                wrapped,
                ContextCompat.getColor(this, android.R.color.white)
            )
            loader.indeterminateDrawable = DrawableCompat.unwrap<Drawable>(wrapped)
        } else {
            loader.indeterminateDrawable
                .setColorFilter(
                    ContextCompat.getColor(
                        this,
                        android.R.color.white
                    ), PorterDuff.Mode.SRC_IN
                )
        }

        // get intent
        if (intent != null) {

            val url = intent.getStringExtra("url")
            val local = intent.getBooleanExtra("local", false)

            target = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {

                    try {
                        // The view is looked up when the callback fires, and the try block means a
                        // failed lookup or set only prints the trace.
                        findViewById<ZoomageView>(R.id.myZoomageView).setImageBitmap(bitmap)
                        loader.visibility = View.GONE
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                    // errorDrawable is ignored here, and a failed load closes the screen instead.
                    onBackPressed()
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
            }

            if (local) {
                var myFile = File(url!!)
                Timber.d("loading From ssss " + myFile)

                // A missing file sets no image, so the loader stays visible.
                if (myFile.exists()) {
                    val myBitmap = BitmapFactory.decodeFile(myFile.absolutePath)
                    findViewById<ZoomageView>(R.id.myZoomageView).setImageBitmap(myBitmap)
                    loader.visibility = View.GONE
                }


            } else {
                // target is the lateinit field assigned above, so it is initialised before Picasso
                // is given it.
                Picasso.get()
                    .load(url)
                    .error(R.drawable.noimage)
                    .into(target);
            }


        }


        back.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
    }
}
