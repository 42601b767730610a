/*
 * Checks the profile screen after a full login. It covers the shown fields, saving a birthday, and
 * choosing an avatar from the gallery or the camera. The gallery test answers the permission
 * request by hand and registers Gallery as the "media" provider, so the screen can turn the picked
 * uri into a file path. It first picks a uri with no row, then one backed by a real JPEG. A
 * successful avatar is detected by the image view's bitmap width reaching 40. The last step
 * replaces the presenter's delegate and calls its upload directly, to compare the reported path
 * with the backend.
 */
package com.telteza.transporter.ui.account

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.telteza.transporter.R
import com.telteza.transporter.ui.login.ChangeProfileDelegate
import com.telteza.transporter.ui.login.profile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J8: the profile screen, as the map drawer's settings item opens it. */
class ProfileTest : AccountTest() {

    @Test
    fun detailsShownAndBirthdaySaved() {
        logIn()
        val screen = openProfile()
        // The rating and order count expected for a rider just added by logIn.
        assertEquals(listOf("Rana", "rana@mail.example", PHONE, "5.0", "0"),
            listOf(R.id.username_txt, R.id.email, R.id.phone_txt, R.id.ratetxt, R.id.order_num).map { screen.text(it) })

        screen.findViewById<View>(R.id.birhday_text).performClick()
        settle()
        // Clicking the birthday opens the date picker and shows the update layer before any date
        // is confirmed.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.update_layer).visibility)
        pickDate(1990, 4, 17)
        // Month 4 is May, because the picker's month is zero-based.
        assertEquals("1990-05-17", screen.text(R.id.birhday_text))
        screen.findViewById<View>(R.id.update_btn).performClick()
        await { screen.shows(R.string.done_change_info) }
        assertEquals("1990-05-17", backend.users().single()["birthday"])
        // A newly opened profile loads its details again, so the date must have been stored at the
        // backend.
        assertEquals("1990-05-17", openProfile().text(R.id.birhday_text))
    }

    @Test
    fun avatarFromTheGallery() {
        logIn()
        val screen = openProfile()
        screen.chooseAvatarFrom(0)
        // 121 serves as the request code for both the storage permission and the gallery pick.
        assertEquals(121, shadowOf(screen).lastRequestedPermission.requestCode)
        assertTrue(screen.shows(R.string.Galleryper))
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The shadow does not answer permission requests by itself, so the test grants the
        // permission and then calls the callback itself; that callback must start the pick.
        screen.onRequestPermissionsResult(121, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK to 121, pick.intent.action to pick.requestCode)

        Robolectric.setupContentProvider(Gallery::class.java, "media")
        // An empty file makes query return a cursor with no rows.
        Gallery.file = "" // a picked image the media store has no row for
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/6")))
        // The screen must show the photo error and close its progress dialog.
        assertTrue(screen.shows(R.string.error_change_photo) && !screen.dialogSpot!!.isShowing)
        Gallery.file = File(app.cacheDir, "picked.jpg").apply { outputStream().use { image().compress(Bitmap.CompressFormat.JPEG, 95, it) } }.path
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        // The avatar is set later, after the image is processed and uploaded, so the test polls
        // for the 40-pixel width.
        await { screen.avatarWidth() == 40 }
        assertTrue((backend.users().single()["avatar"] as String).startsWith("uploads/avatars/"))

        var uploaded: String? = null
        // The upload result now lands in uploaded and not in the screen.
        screen.mPresenter!!.delegate = object : ChangeProfileDelegate { override fun didUploadProfileImageSuccess(url: String) { uploaded = url } }
        screen.mPresenter!!.uploadImageTap(image())
        await { uploaded != null }
        // The url handed to the delegate equals the avatar path stored at the backend.
        assertEquals(backend.users().single()["avatar"], uploaded)
    }

    @Test
    fun avatarFromTheCamera() {
        logIn()
        // The camera permission is granted beforehand, so choosing the camera item starts the
        // capture with no permission step.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = openProfile()
        screen.chooseAvatarFrom(1)
        val shot = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE to 122, shot.intent.action to shot.requestCode)
        // The capture result carries the bitmap in its "data" extra.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, Intent().putExtra("data", image()))
        await { screen.avatarWidth() == 40 }
        // Exactly one file must now exist in that folder: the screen writes the captured picture
        // there.
        assertEquals(1, File(Environment.getExternalStorageDirectory(), "transporterCustomer").list()!!.size)
    }

    /** The avatar tapped, then the gallery (0) or camera (1) item of the dialog it opens. */
    private fun Activity.chooseAvatarFrom(item: Int) {
        // Tapping the avatar opens a list dialog, whose item is then clicked by position.
        findViewById<View>(R.id.imgUser).performClick()
        settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, 0)
        settle()
    }

    /** A 60 x 40 picture: the avatar made of it is its centred 40 x 40 circle (the placeholder is 64 x 64). */
    private fun image() = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)

    /**
     * Null while the image view holds no bitmap drawable; otherwise the bitmap's width tells the
     * placeholder from the test image.
     */
    private fun Activity.avatarWidth() = (findViewById<ImageView>(R.id.avatar_img).drawable as? BitmapDrawable)?.bitmap?.width

    /** The gallery's side: the media store answers the picked image's file path. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * Any uri or selection gets one DATA column, with a single row holding file, or no row
         * when file is empty.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { if (file != "") addRow(arrayOf(file)) }
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Insert, delete and update are not used by the screen and return fixed values.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Kept in the companion because Robolectric creates the provider instance; tests set
             * it before each delivered result.
             */
            var file = ""
        }
    }
}
