/*
 * An Android screen that lets the user edit name, email, birthday and gender, prefilled from
 * userConfig. onCreate sets up the toolbar and waiting dialog, creates a ProfilePresenter with
 * this activity as its delegate, and wires the birthday, radio and update listeners. A valid
 * update tap sends a field map to profileSaveTap, and the presenter answers through
 * didChangeProfileSuccess or didChangeProfileFail. The gender field is shared by the radio
 * listener, the save step and the success callback.
 */
package com.telteza.transporter.ui.login

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.remote.model.UserDetailsResponse
import com.telteza.transporter.helper.Alert
import com.telteza.transporter.helper.MyDatePickerFragment
import com.telteza.transporter.helper.Utilites
import com.telteza.transporter.helper.extentions.translate
import com.telteza.transporter.ui.base.BaseActivity
import com.telteza.transporter.ui.splash.userConfig

import dmax.dialog.SpotsDialog

class editProfile : BaseActivity(),  MyDatePickerFragment.DateListener, ChangeProfileDelegate {

    var mPresenter: ProfilePresenter? = null
    var dialogSpot: AlertDialog? = null
    /**
     * Holds the checked radio button's label text, not a server code; it is converted to 1 or 2
     * only when the map is built.
     */
    var gender:String=""
    override fun setUp() {

    }
    override fun listeners() {

    }
    /**
     * This override and the three after it only defer to the inherited implementation.
     */
    override fun didGetProfileFail(msg: String) {
        super.didGetProfileFail(msg)
    }

    override fun didGetProfileSuccess(response: UserDetailsResponse) {
        super.didGetProfileSuccess(response)
    }

    override fun didUploadProfileImageFail(msg: String) {
        super.didUploadProfileImageFail(msg)
    }

    override fun didUploadProfileImageSuccess(url: String) {
        super.didUploadProfileImageSuccess(url)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        setSupportActionBar(findViewById(R.id.my_toolbar))
        val mToolbar = findViewById<Toolbar>(R.id.my_toolbar)
        // Relies on setSupportActionBar running first; otherwise supportActionBar is null and !!
        // throws.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // Shown when a save starts, dismissed on success, and only hidden on failure.
        dialogSpot=SpotsDialog(this, resources.getString(R.string.waiting))
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        // Enabling home-as-up above is what gives the toolbar a navigation icon; without it this
        // !! would throw.
        val upArrow: Drawable = mToolbar.navigationIcon!!
        upArrow.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        mPresenter = ProfilePresenter(this, common, mServerManager, prefsDao)
        // The delegate must be set before any save tap so that the presenter's callbacks reach
        // this activity.
        mPresenter!!.delegate = this

        gender=userConfig.gender
        // Any stored gender that differs from the translated male label, including an empty one,
        // checks the female button.
        if (gender== translate(R.string.male)){
            findViewById<RadioButton>(R.id.male).isChecked=true

        }
        else{
            findViewById<RadioButton>(R.id.female).isChecked=true
        }

        val birthdayText: TextView = findViewById(R.id.birhday_text)
        birthdayText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val updateLayer = findViewById<LinearLayout>(R.id.update_layer)
                // The update layer appears while a date is being picked and is hidden again when a
                // save starts.
                updateLayer.visibility = (View.VISIBLE)
                setDate()
            }
        })
        initData()
        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener(object  : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // Stores the button's displayed text, so the later comparison with
                // translate(R.string.male) expects the male button to show that same string.
                val radio: RadioButton = findViewById(checkedId)
                gender=radio.text.toString()
            }
        })


        findViewById<Button>(R.id.update_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in order: empty name, empty email, email format, empty birthday. The
                // first failure marks that field and shows a message, and nothing is sent.
                if (findViewById<EditText>(R.id.username_txt).text.toString() == "") {
                    findViewById<EditText>(R.id.username_txt).error =
                          this@editProfile.translate(R.string.enter_your_name)
                    Alert.getInstance().showMessage(this@editProfile, R.string.enter_your_name,false)
                } else if (findViewById<EditText>(R.id.email).text.toString() == "") {
                    findViewById<EditText>(R.id.email).error =
                            this@editProfile.translate(R.string.enter_email)
                    Alert.getInstance().showMessage(this@editProfile, R.string.enter_email,false)
                } else if (!Utilites.getInstance().isValidEmail(findViewById<EditText>(R.id.email).text.toString())) {
                    Alert.getInstance().showMessage(this@editProfile, R.string.enter_email_valid,false)
                    findViewById<EditText>(R.id.email).error =
                            this@editProfile.translate(R.string.enter_email_valid)

                } else if (findViewById<TextView>(R.id.birhday_text).text.toString() == "") {
                    Alert.getInstance().showMessage(this@editProfile, R.string.setbirth,false)
                    findViewById<TextView>(R.id.birhday_text).error =
                            this@editProfile.translate(R.string.setbirth)
                } else {
                    // The waiting dialog stays up until one of the didChangeProfile callbacks
                    // runs.
                    dialogSpot!!.show()
                    val updateLayer = findViewById<LinearLayout>(R.id.update_layer)
                    updateLayer.visibility = (View.GONE)
                    hideKeyboard()
                    Alert.getInstance().showMessage(this@editProfile,R.string.updating,true)
                    val data: MutableMap<String, Any> = mutableMapOf()
                    data["fullname"] = findViewById<EditText>(R.id.username_txt).text.toString()
                    data["birthday"] = findViewById<TextView>(R.id.birhday_text).text.toString()
                    data["email"] = findViewById<EditText>(R.id.email).text.toString()
                    // the server expects 1 for male and 2 for female
                    data["gender"] = if ( gender==this@editProfile.translate(R.string.male)) 1 else 2
                    mPresenter!!.profileSaveTap(data)
                }
            }

        })

    }

    override fun onSelectDate(date: String?) {
        // The picker's chosen date becomes the birthday text, which validation checks and the save
        // map sends unchanged.
        findViewById<TextView>(R.id.birhday_text).text=date.toString()
    }

    private fun initData() {
        // Runs after the gender buttons are set and fills only the text fields from userConfig.
        findViewById<EditText>(R.id.username_txt).setText(userConfig.uname)
        findViewById<TextView>(R.id.birhday_text).text = userConfig.birthday
        findViewById<EditText>(R.id.email).setText(userConfig.email)
    }
    fun setDate(){
        hideKeyboard()
        val newFragment = MyDatePickerFragment()
        // Registering this activity as the listener is how the picked date returns through
        // onSelectDate.
        newFragment.setListenerClick(this)
        newFragment.show(supportFragmentManager, "date picker")
    }

    override fun didChangeProfileSuccess() {
        dialogSpot!!.dismiss()
        // Of the edited fields, only gender is written back to userConfig here. The caller
        // receives RESULT_OK with common.RELOAD_PROFILE under "result".
        userConfig.gender = gender
        val returnIntent = Intent()
        returnIntent.putExtra("result", common.RELOAD_PROFILE)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun didChangeProfileFail(msg: String) {

        // The UI work is posted to the main thread, so the presenter may call this from another
        // thread. The activity stays open so the user can retry.
        runOnUiThread(Runnable {
            hideMessage()
            Alert.getInstance().showMessageCorrect(this, msg)
            dialogSpot!!.hide()
        })
    }


    fun radio_button_click(view:View){

    }

}
