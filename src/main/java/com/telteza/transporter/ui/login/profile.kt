/*
 * Shows and edits the signed-in user's profile, painting cached values from userConfig first and
 * then asking ProfilePresenter for fresh details. The presenter answers through the
 * ChangeProfileDelegate callbacks, which write the result back into userConfig, the login session
 * and Firebase, then repaint the screen. Saving text fields, picking a gallery photo or taking a
 * camera photo each end in a presenter call. Every delegate callback hides the shared dialogSpot
 * spinner. Photo picks go through a runtime permission check and reuse one request code for both
 * the permission request and the activity result.
 */
package com.telteza.transporter.ui.login

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.remote.model.UserDetailsResponse
import com.telteza.transporter.helper.Alert
import com.telteza.transporter.helper.MyDatePickerFragment
import com.telteza.transporter.helper.Utilites
import com.telteza.transporter.helper.extentions.translate
import com.telteza.transporter.ui.base.BaseActivity
import com.telteza.transporter.ui.splash.userConfig
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import dmax.dialog.SpotsDialog

import kotlinx.android.synthetic.main.activity_profile.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

import timber.log.Timber

/**
 * Presenter callbacks may arrive off the main thread, so each delegate method below wraps its view
 * work in runOnUiThread.
 */
class profile : BaseActivity(), ChangeProfileDelegate, MyDatePickerFragment.DateListener {
    /**
     * Assigned in onCreate before any listener or fetch can run; later uses rely on that and
     * dereference with !!.
     */
    var mPresenter: ProfilePresenter? = null

    /**
     * One spinner shared by the fetch, save and upload flows; it is shown before a presenter call
     * and hidden by whichever callback answers.
     */
    var dialogSpot: AlertDialog? = null


    /**
     * Left empty; onCreate wires listeners and views itself through initListiner and initUi.
     */
    override fun listeners() {

    }

    override fun setUp() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // Must exist before getDataUser and the listeners run, since they call show() on it
        // through !!.
        dialogSpot =
            SpotsDialog(this, resources.getString(R.string.waiting))

        // The delegate is set right after construction so the reply to the getDataUser call a few
        // lines below reaches this activity.
        mPresenter = ProfilePresenter(this, common, mServerManager, prefsDao)
        mPresenter!!.delegate = this
        // Cached values are painted before the network fetch, so the screen is filled while the
        // request is pending.
        initListiner()
        initUi()
        initData()
        Alert.getInstance().showMessage(this, R.string.loadingGeo, true)
        getDataUser()

    }

    private fun getDataUser() {
        // The details request carries no fields of its own.
        val params = mutableMapOf<String, Any>()
        dialogSpot!!.show()
        mPresenter!!.getUserDetails(params)
    }


    private fun initData() {

        // Reads only the cached userConfig; it runs again after each successful fetch or save to
        // repaint with the new values.
        username_txt.text = userConfig.uname
        birhday_text.text = userConfig.birthday
        email.text = userConfig.email
        phone_txt.text = userConfig.phone
        tv_name.text = userConfig.uname
        reload_Avatar()
    }

    private fun initUi() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setMirrorRtl(R.drawable.ic_action_back, back_btn)
        // The update controls stay hidden until the birthday field is tapped.
        update_layer.visibility = View.GONE
    }
    fun setDate() {
        hideKeyboard()
        val datePickerFragment = MyDatePickerFragment()
        datePickerFragment.setListenerClick(this)
        datePickerFragment.show(supportFragmentManager, "date picker")
    }

    /**
     * The picked date is written straight into the birthday field; a null time becomes the text
     * "null", because Kotlin's toString on a nullable value returns that string.
     */
    override fun onSelectDate(time: String?) {
        birhday_text.text = time.toString()      }

    private fun initListiner(){
        // Tapping the birthday is the only action here that reveals update_layer, and with it the
        // save button.
        birhday_text.setOnClickListener {
            update_layer.visibility = View.VISIBLE
            setDate()
        }
        back_btn.setOnClickListener { onBackPressed() }
        // The map keys are the server field names; the values are the current on-screen text. If
        // the server had no birthday, the field holds the translated setbirth placeholder, and
        // that text is what gets sent.
        update_btn.setOnClickListener {
            dialogSpot!!.show()
            update_layer.visibility = View.GONE
            hideKeyboard()
            Alert.getInstance().showMessage(this, R.string.updating, true)

            val params = mutableMapOf<String, Any>()
            params["fullname"] = username_txt.text.toString()
            params["birthday"] = birhday_text.text.toString()
            params["phone"] = phone_txt.text.toString()
            params["email"] = email.text.toString()

            mPresenter!!.profileSaveTap(params)
        }
        update_active_btn.setOnClickListener {
            // editProfile answers with RELOAD_PROFILE, and a RESULT_OK answer triggers a fresh
            // fetch in onActivityResult.
            startActivityForResult(Intent(this, editProfile::class.java), common.RELOAD_PROFILE)
        }
        imgUser.setOnClickListener {
            showPictureDialog()
        }

    }
    /**
     * Called with false after a successful save and with true after a failed one.
     */
    private fun toggle_editText(isActive: Boolean) {
        username_txt.isEnabled = isActive
        birhday_text.isEnabled = isActive
        email.isEnabled = isActive
        phone_txt.isEnabled = isActive
    }
    private fun showPictureDialog() {
        val galleryOption = getString(R.string.select_action_from_gallery)
        val cameraOption = getString(R.string.select_action_from_camera)

        val pictureDialog = androidx.appcompat.app.AlertDialog.Builder(this)
        pictureDialog.setTitle(getString(R.string.select_action))
        val pictureDialogItems = arrayOf(galleryOption, cameraOption)

        // The index follows the array order: 0 is gallery, 1 is camera.
        pictureDialog.setItems(pictureDialogItems) { _, which ->
            when (which) {
                0 -> choosePhotoFromGallary()
                1 -> takePhotoFromCamera()
            }
        }
        pictureDialog.show()
    }

    /**
     * RESULT_LOAD_IMAGE_GALLERY serves both as the permission request code and as the pick request
     * code, so a grant in onRequestPermissionsResult calls this method again and it then opens the
     * picker.
     */
    fun choosePhotoFromGallary() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // If Permission MEMORY is GRANTED
            val galleryIntent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(galleryIntent, common.RESULT_LOAD_IMAGE_GALLERY)
        } else {
            // HERE NO PERMISSION:
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                common.RESULT_LOAD_IMAGE_GALLERY
            )
            Alert.getInstance().showMessage(this, translate(R.string.Galleryper).toString())
        }

    }

    /**
     * Mirrors the gallery flow with the camera permission and RESULT_LOAD_IMAGE_CAMERA, which
     * likewise relaunches this method after a grant.
     */
    private fun takePhotoFromCamera() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // If Permission CAMERA is GRANTED:
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, common.RESULT_LOAD_IMAGE_CAMERA)
        } else {
            // HERE NO PERMISSION
            // Request Permission:
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                common.RESULT_LOAD_IMAGE_CAMERA
            )
            Alert.getInstance().showMessage(
                this,
                "Camera permission needed"
            )
        }

    }

    /**
     * Only the first grant result is checked; an empty array, as from a cancelled request, takes
     * the denial toast branch.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == common.RESULT_LOAD_IMAGE_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // If sub Permission is granted
                takePhotoFromCamera()
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show()
            }
        }
        if (requestCode == common.RESULT_LOAD_IMAGE_GALLERY) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // If sub Permission is granted
                choosePhotoFromGallary()
            } else {
                Toast.makeText(this, translate(R.string.Galleryper).toString(), Toast.LENGTH_LONG).show()
            }
        }
    }
    /**
     * Compresses the bitmap to JPEG at quality 90 in memory, then writes it under IMAGE_DIRECTORY
     * on external storage as <current millis>.jpg. It returns the absolute path, or an empty
     * string if an IOException occurs.
     */
    fun saveImage(myBitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val imageDirectory = File(
            (Environment.getExternalStorageDirectory()).toString() + IMAGE_DIRECTORY
        )

        Log.d("fee", imageDirectory.toString())
        // The folder and any missing parents are created on the first save.
        if (!imageDirectory.exists()) {


            imageDirectory.mkdirs()
        }

        try {
            Log.d("heel", imageDirectory.toString())
            val f = File(
                imageDirectory, ((Calendar.getInstance()
                    .timeInMillis).toString() + ".jpg")
            )
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())

            // The media scan registers the new file as image/jpeg so gallery apps can list it.
            MediaScannerConnection.scanFile(
                this,
                arrayOf(f.path),
                arrayOf("image/jpeg"), null
            )
            fo.close()
            Log.d("TAG", "File Saved::--->" + f.absolutePath)





            return f.absolutePath
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        return ""
    }
    /**
     * The three request codes are checked in separate ifs, and only a matching code with the
     * needed result code acts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == common.RESULT_LOAD_IMAGE_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            try {
                val selectedImage = data.data

                // The DATA column resolves the picked content URI to a file path, which
                // BitmapFactory then decodes.
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

                val cursor = contentResolver.query(selectedImage!!, filePathColumn, null, null, null)
                cursor!!.moveToFirst()

                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                val picturePath = cursor.getString(columnIndex)
                cursor.close()

                // The spinner is shown only after the path lookup has succeeded; if decoding or
                // the upload call throws, the catch routes to didUploadProfileImageFail, which
                // hides it again.
                dialogSpot!!.show()

                val myBitmap = BitmapFactory.decodeFile(picturePath)
                mPresenter!!.uploadImageTap(myBitmap)
            } catch (e: Exception) {
                // A path that cannot be read or decoded ends here: the spinner is hidden and the
                // failure shown in place of the upload message.
                didUploadProfileImageFail(e.toString())
                return
            }


            // Shown once the lookup and upload call above have started.
            Alert.getInstance().showMessage(this, R.string.upload, true)

        }
        if (requestCode == common.RESULT_LOAD_IMAGE_CAMERA && resultCode == Activity.RESULT_OK && data != null) {
            val extras = data.extras

            // A capture intent without an output URI returns a small bitmap under the "data"
            // extra. The upload starts without showing the spinner, and the local copy is saved
            // afterwards with its path unused.
            val myBitmap = extras!!["data"] as Bitmap
            mPresenter!!.uploadImageTap(myBitmap)

            saveImage(myBitmap)
        }
        // This branch needs no returned data, only RESULT_OK from editProfile.
        if (requestCode == common.RELOAD_PROFILE && resultCode == Activity.RESULT_OK ) {
            getDataUser()

        }


    }

/**
 * After a successful save, the on-screen text becomes the new cached profile and is persisted
 * through session.createLoginSession before the screen is repainted and the fields are locked.
 */
override fun didChangeProfileSuccess() {
    runOnUiThread(Runnable {
        hideMessage()
        Alert.getInstance().showMessageCorrect(this, getString(R.string.done_change_info))
        userConfig.phone = phone_txt.text.toString()
        userConfig.uname = username_txt.text.toString()
        userConfig.birthday = birhday_text.text.toString()
        userConfig.email = email.text.toString()
        dialogSpot!!.hide()
        session.createLoginSession(userConfig)
        initData()
        toggle_editText(false)
        reload_Avatar()


    })
}

/**
 * Shows the server's message and re-enables the fields so the user can correct them and save
 * again.
 */
override fun didChangeProfileFail(msg: String) {
    runOnUiThread(Runnable {
        hideMessage()
        Alert.getInstance().showMessageCorrect(this, msg)
        dialogSpot!!.hide()
        toggle_editText(true)

    })
}

/**
 * The returned url is not used; the new avatar path instead arrives through a full details fetch,
 * which shows the spinner again.
 */
override fun didUploadProfileImageSuccess(url: String) {
    runOnUiThread(Runnable {
        dialogSpot!!.hide()

        Alert.getInstance().showMessageCorrect(this, getString(R.string.done_change_photo))
        getDataUser()


    })
}

/**
 * The msg argument is ignored and a fixed error string is shown, so the catch in onActivityResult
 * reports the same text as a server failure.
 */
override fun didUploadProfileImageFail(msg: String) {
    runOnUiThread(Runnable {
        dialogSpot!!.hide()

        Alert.getInstance().showMessageCorrect(this, getString(R.string.error_change_photo))


    })
}

/**
 * Reads only the first entry of response.data. A null birthday becomes the setbirth placeholder
 * and a null email becomes an empty string. A gender of "1" maps to male, and any other value,
 * null included, maps to female.
 */
override fun didGetProfileSuccess(response: UserDetailsResponse) {
    try {
        runOnUiThread(Runnable {
            userConfig.phone = response.data[0].phone
            userConfig.uname = response.data[0].fullname
            userConfig.birthday = if (response.data[0].birthday == null)
                translate(R.string.setbirth).toString()
            else
                response.data[0].birthday
            userConfig.gender = if (response.data[0].gender == "1")
                translate(R.string.male)
            else
                translate(R.string.female)
            userConfig.email = if (response.data[0].email == null)
                ""
            else
                response.data[0].email
            userConfig.avatar = response.data[0].avatar.toString()
            ratetxt.text = response.data[0].rating
            order_num.text = response.data[0].ordersNum
            initData()
            // Name, email and phone are mirrored under user_rider_tbl/<uid>; currentUser!!
            // requires a signed-in Firebase user at this point.
            FirebaseDatabase.getInstance().getReference(common.user_rider_tbl)
                .child(FirebaseAuth.getInstance().currentUser!!.uid)
                .child("name").setValue(userConfig.uname)
            FirebaseDatabase.getInstance().getReference(common.user_rider_tbl)
                .child(FirebaseAuth.getInstance().currentUser!!.uid)
                .child("email").setValue(userConfig.email)
            FirebaseDatabase.getInstance().getReference(common.user_rider_tbl)
                .child(FirebaseAuth.getInstance().currentUser!!.uid).child("phone").setValue(userConfig.phone)
            session.createLoginSession(userConfig)





            if (userConfig.avatar != "" || userConfig.avatar !=null) reload_Avatar()

            dialogSpot!!.hide()
            hideMessage()

        })
    } catch (e: Exception) {
        Timber.e(e)
    }
}

/**
 * The msg argument is ignored; the screen keeps the cached values painted by initData.
 */
override fun didGetProfileFail(msg: String) {
    runOnUiThread(Runnable {
        dialogSpot!!.hide()

        hideMessage()
    })
}
    /**
     * Skips loading when the avatar is empty or null. NO_CACHE and NO_STORE make Picasso fetch
     * again each time, so a re-uploaded avatar at the same path is not served from memory. A
     * failed load falls back to the profile_image drawable.
     */
    private fun reload_Avatar(){
        if (userConfig.avatar != "" && userConfig.avatar !=null) {
            try {
                Picasso.get().load(mServerManager.generateImagePath(userConfig.avatar))
                    .error(R.drawable.profile_image)
                    .transform(Utilites.getInstance().CircleTransform())
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)

                    .into(avatar_img)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    companion object {
        /**
         * Appended to the external storage root path to form saveImage's target folder.
         */
        private val IMAGE_DIRECTORY = "/transporterCustomer"
    }

}
