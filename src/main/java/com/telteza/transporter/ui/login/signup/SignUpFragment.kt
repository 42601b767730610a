/*
 * Collects a name, email and gender choice, stores them in the signed-in user's Firebase profile
 * and realtime-database node, then registers the user with the server and logs in. A button click
 * validates the name, shows a progress dialog and plays an animation. When the animation ends,
 * createUserInDatabaseRealTime writes the database fields and calls the sign-up presenter. A
 * successful sign-up triggers a login with the phone number, and a successful login saves the
 * session and opens MapsActivity. The steps share the userConfig object and the dialog created on
 * click, so every presenter callback relies on that click having run first.
 */
package com.telteza.transporter.ui.login.signup

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.navigation.fragment.findNavController

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.User
import com.telteza.transporter.data.local.data.remote.model.LoginResponse
import com.telteza.transporter.data.local.data.remote.model.SignUpResponse
import com.telteza.transporter.helper.Alert
import com.telteza.transporter.helper.extentions.isNameValid
import com.telteza.transporter.helper.extentions.translate
import com.telteza.transporter.ui.base.BaseFragment
import com.telteza.transporter.ui.custome.BaseDialog
import com.telteza.transporter.ui.login.checkPhone.LoginListener
import com.telteza.transporter.ui.login.checkPhone.LoginPresnter
import com.telteza.transporter.ui.login.checkPhone.SignUpListener
import com.telteza.transporter.ui.login.checkPhone.SignUpPresnter
import com.telteza.transporter.ui.map.MapsActivity
import com.telteza.transporter.ui.splash.userConfig
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import dmax.dialog.SpotsDialog

import kotlinx.android.synthetic.main.fragment_sign_up.*
import kotlinx.android.synthetic.main.fragment_sign_up.view.*

class SignUpFragment : BaseFragment() , SignUpListener , LoginListener{
    override fun setUp() {
    }
    private var mAlertDialog: BaseDialog?=null
    // Text of the checked radio button, empty until one is picked; an empty value never equals the
    // male label, so it is sent as gender 2.
    var gender:String=""
    private var signupPresenter: SignUpPresnter?=null
    private var loginPresenter: LoginPresnter?=null
    override fun listeners() {
        signUpNextBtn.setOnClickListener {

            // When the name is invalid, the click does nothing except hide the keyboard.
            if (user_name_edit_txt_layout.isNameValid())
            {
                // Each presenter callback hides this dialog, so it must be assigned before any
                // request is sent.
                dialog= SpotsDialog(activity!!, resources.getString(R.string.waiting))
                dialog!!.show()
                // Throws if no Firebase user is signed in, so this screen requires an
                // authenticated session.
                val user=FirebaseAuth.getInstance().currentUser!!
                user.updateProfile(UserProfileChangeRequest.Builder().setDisplayName(user_name_edit_txt.text.toString()).build())
                user.updateEmail("empty")

                // The values are saved here because they are read after the animation ends, not at
                // click time.
                userConfig.uname=user_name_edit_txt.text.toString()
                userConfig.email=email_edit_txt.text.toString()
                animation_view.visibility=View.VISIBLE
                signUpNextBtn.visibility=View.INVISIBLE
                animation_view.playAnimation()
                // The database and server work starts only when the animation ends; didSignUpFail
                // removes all listeners before showing the button again.
                animation_view.addAnimatorListener( object :
                    Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        animation_view.pauseAnimation()
                        createUserInDatabaseRealTime()
                    }
                    override fun onAnimationEnd(animation: Animator,isReverse: Boolean) {
                        animation_view.pauseAnimation()
                        createUserInDatabaseRealTime()
                    }

                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                })


            }
            // Runs whether or not validation passed.
            hideKeyboard()
        }
        arrowBack.setOnClickListener {
            findNavController().navigateUp()
        }
    }

    // Both presenters are created here so they exist before any click, and each reports back to
    // this fragment through its delegate.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
           loginPresenter= LoginPresnter(context!!,common,mServerManager,prefsDao)
           loginPresenter!!.delegate = this
            signupPresenter= SignUpPresnter(context!!,common,mServerManager,prefsDao)
            signupPresenter!!.delegate = this

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_sign_up, container, false)
        // checkedId comes from the group, so looking it up in rootView finds the chosen button and
        // stores its label.
        rootView.radio_group.setOnCheckedChangeListener { group, checkedId ->
                val radiobutton=rootView.findViewById<RadioButton>(checkedId)
                gender= radiobutton.text.toString()
        }
        return rootView
    }
    // Reads the user's node under common.user_rider_tbl once and caches it in common.currentUser,
    // which is null when no node exists yet. It then writes four fields and sends the sign-up
    // request without waiting for those writes to finish.
    fun createUserInDatabaseRealTime(){
        FirebaseDatabase.getInstance().getReference(common.user_rider_tbl)
            .child(FirebaseAuth.getInstance().currentUser!!.uid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                   common.currentUser =dataSnapshot.getValue(User::class.java)
                    FirebaseDatabase.getInstance().getReference(common.user_rider_tbl)
                        .child(FirebaseAuth.getInstance().currentUser!!.uid)
                        .child("name").setValue(userConfig.uname)
                    FirebaseDatabase.getInstance().getReference(common.user_rider_tbl)
                        .child(FirebaseAuth.getInstance().currentUser!!.uid)
                        .child("email").setValue(userConfig.email)
                    FirebaseDatabase.getInstance().getReference(common.user_rider_tbl)
                        .child(FirebaseAuth.getInstance().currentUser!!.uid)
                        .child("phone").setValue(userConfig.phone)
                    FirebaseDatabase.getInstance().getReference(common.user_rider_tbl)
                        .child(FirebaseAuth.getInstance().currentUser!!.uid)
                        .child("password").setValue("")
                    // LinkedHashMap keeps the parameters in insertion order.
                    val params=LinkedHashMap<String,Any>()
                    params.put("phone",userConfig.phone)
                    params.put("fire_id",userConfig.userid)
                    params.put("fullname",userConfig.uname)
                    params.put("email",userConfig.email)
                    params.put("password","")
                    params.put("device_type","android")
                    params.put("country_code","+962")
                    params.put("status","1")
                    // 1 when the male option is selected, 2 otherwise
                    params.put("gender",if (gender==this@SignUpFragment.translate(R.string.male)) 1 else 2)
                    params.put("otp","1")
                    // If the stored token is null, toString sends the text "null".
                    params.put("fcm_token",prefsDao.fireBaseToken.toString())
                   signupPresenter!!.doSignUpNow(params)
                }
                override fun onCancelled(error: DatabaseError) {}
            })
    }

    // Keeps the server token and id, then logs in using only the phone number. The dialog is
    // hidden before the login reply arrives, and the login callbacks hide it again.
    override fun didSignUpSuccess(signup: SignUpResponse) {
        userConfig.auth_token=signup.authToken!!
        userConfig.country =signup.userId!!
        val params=LinkedHashMap<String,Any>()
        params.put("phone",userConfig.phone)
        loginPresenter!!.doLoginNow(params)
        dialog!!.hide()

    }

    // Shows the error, then hides the animation and restores the button so the user can submit
    // again.
    override fun didSignUpFail(msg: String) {
        Alert.getInstance().showMessage(context!! as Activity,msg)
        dialog!!.hide()
        animation_view.removeAllAnimatorListeners()
        animation_view.visibility=View.GONE
        signUpNextBtn.visibility=View.VISIBLE
    }

    // The login token replaces the one from sign-up, and the chosen gender is stored with the
    // session. Finishing the host activity prevents Back from returning to sign-up.
    override fun didLoginSuccess(loginResponse: LoginResponse) {
        userConfig.auth_token=loginResponse.authToken!!
        userConfig.country =loginResponse.userId!!.toString()
        userConfig.gender =gender
        session.createLoginSession(userConfig)
        startActivity(Intent(context,MapsActivity::class.java))
        dialog!!.hide()
        activity!!.finish()

    }

    // Unlike didSignUpFail, this leaves the animation and button as they are.
    override fun didLoginFail(msg: String) {
        dialog!!.hide()
        Alert.getInstance().showMessage(context!! as Activity,msg)
    }

}
