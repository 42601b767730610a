/*
 * Drives phone-number sign-in for the login screen. The user picks a country code and types a
 * number, and Firebase phone auth sends an SMS code. That code, typed in or picked up
 * automatically, becomes a credential that is then signed in. After a successful sign-in, the
 * user's record under common.user_rider_tbl is read once: if it is missing the user goes to the
 * create-user screen, otherwise LoginPresnter logs in and reports back through the LoginListener
 * callbacks, which store the session and open MapsActivity. The verification ID and resend token
 * are kept in common between the send, verify and resend steps, and one timer field limits how
 * long the code screen stays open. A separate email-and-password dialog registers, stores and
 * signs in a user without the phone flow.
 */
package com.telteza.transporter.ui.login.checkPhone

import android.app.Activity
import android.content.ContentValues.TAG
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.navigation.fragment.findNavController

import com.telteza.transporter.R
import com.telteza.transporter.data.local.data.User
import com.telteza.transporter.data.local.data.UserConfig
import com.telteza.transporter.data.local.data.remote.model.LoginResponse
import com.telteza.transporter.helper.Alert
import com.telteza.transporter.helper.Utilites
import com.telteza.transporter.helper.extentions.alertDialog
import com.telteza.transporter.helper.extentions.convertToPhoneFormat
import com.telteza.transporter.helper.extentions.isPhoneValid
import com.telteza.transporter.ui.base.BaseFragment
import com.telteza.transporter.ui.custome.BaseDialog
import com.telteza.transporter.ui.custome.DialogClickListener
import com.telteza.transporter.ui.map.MapsActivity
import com.telteza.transporter.ui.splash.userConfig
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.jkb.vcedittext.VerificationCodeEditText
import com.rengwuxian.materialedittext.MaterialEditText
import com.rilixtech.widget.countrycodepicker.CountryCodePicker

import dmax.dialog.SpotsDialog

import org.koin.androidx.viewmodel.ext.android.getViewModel

import timber.log.Timber

import java.util.concurrent.TimeUnit

/**
 * Acts as the LoginListener of its own LoginPresnter, so the presenter's results come back through
 * didLoginSuccess and didLoginFail.
 */
class CheckPhoneFragment : BaseFragment(), LoginListener {

    private val viewModel by lazy { getViewModel<CheckPhoneViewModel>() }
    /**
     * Created in onCreate and used with !!, so the listeners and the sign-in callbacks must only
     * run after onCreate.
     */
    private var loginPresenter: LoginPresnter? = null;
    /**
     * Holds the single active countdown. countDownTimer cancels the previous instance before
     * replacing it, and onDestroy cancels and clears it so that no tick reaches a destroyed view.
     */
    var timer: CountDownTimer? = null


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false)


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built before any view exists so that every later show or hide call finds a dialog. The
        // next-button handler replaces it with a waiting dialog.
        dialog = SpotsDialog(
            activity!!,
            resources.getString(R.string.sign_in));
        loginPresenter = LoginPresnter(
            requireContext(),
            common,
            mServerManager,
            prefsDao
        )
        // Must be set before doLoginNow is called, or the presenter has nobody to report the login
        // result to.
        loginPresenter!!.delegate = this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utilites.getInstance()
            .AutoRTLmirror(requireView().findViewById(R.id.loginNextBtn))
        requireView().findViewById<LinearLayout>(R.id.countryCode).layoutDirection =
            View.LAYOUT_DIRECTION_RTL
        // Binding the picker to the phone field lets the picker parse the typed digits. The
        // next-button handler later reads them back as a country code and a national number.
        requireView().findViewById<CountryCodePicker>(R.id.ccp)
            .registerPhoneNumberTextView(requireView().findViewById<EditText>(R.id.userNameTxt))
        requireView().findViewById<CountryCodePicker>(R.id.ccp).enablePhoneAutoFormatter(true)
        requireView().findViewById<CountryCodePicker>(R.id.ccp).enableHint(false)

        requireView().findViewById<EditText>(R.id.userNameTxt).convertToPhoneFormat()
    }

    override fun setUp() {
    }

    override fun listeners() {
        // Checks run in order: terms box, empty input, then full number format. The first failure
        // shows its message and returns before any SMS is requested.
        requireView().findViewById<ImageButton>(R.id.loginNextBtn).setOnClickListener {
            val terms =
                requireView().findViewById<CheckBox>(R.id.agree)
            if (!terms.isChecked) {
                requireView().findViewById<CheckBox>(R.id.agree).error = ""
                return@setOnClickListener
            }
            if (requireView().findViewById<EditText>(R.id.userNameTxt).text.length == 0
                || requireView().findViewById<EditText>(R.id.userNameTxt).text.isBlank()
            ) {
                Alert.getInstance().showMessageError(
                    activity!!,
                    resources.getString(R.string.enter_your_phone_number)
                )
                return@setOnClickListener
            }
            val code =
                requireView().findViewById<CountryCodePicker>(R.id.ccp).phoneNumber.countryCode
            val phone =
                requireView().findViewById<CountryCodePicker>(R.id.ccp).phoneNumber.nationalNumber

            // For example, country code 44 and national number 7700900123 give "+447700900123". It
            // is stored in the field so that a resend targets the same number.
            phoneNum = "+" + code + phone
            if (!phoneNum.isPhoneValid()) {
                Alert.getInstance().showMessageError(
                    activity!!,
                    resources.getString(R.string.enter_valid_phone_number)
                )
                return@setOnClickListener

            }

            // Only starts the request; the result arrives later through the callbacks. They read
            // the dialog field when they fire, so they hide the waiting dialog created just after
            // this call.
            loginByphone()
            Alert.getInstance().showMessage(activity!!, R.string.sms, true)

            dialog =
                SpotsDialog(activity!!,
                    resources.getString(R.string.waiting));
            dialog!!.show()
        }

        requireView().findViewById<AppCompatButton>(R.id.verifyBtn).setOnClickListener {
            if (!validatePhoneConfirm()) {
                return@setOnClickListener
            }
            // The verification ID is saved by onCodeSent, so this button only builds a usable
            // credential after a code has been sent for the current number.
            if (common.storedVerificationId != "" || common.storedVerificationId != null) {
                try {
                    // Create a credential using the verificationid and the OTP
                    val credential = PhoneAuthProvider.getCredential(
                        common.storedVerificationId!!,
                        requireView().findViewById<VerificationCodeEditText>(R.id.otpEditText)
                            .text!!.toString()
                    )
                    signInWithPhoneAuthCredential(credential)
                } catch (e: Exception) {
                }
            }
        }

        // Resending reuses phoneNum and the token saved by onCodeSent.
        requireView().findViewById<TextView>(R.id.resendCodeLabel).setOnClickListener {
            resendVerificationCode()
        }

    }

    private fun resendVerificationCode() {
        dialog!!.show()

        // Passing common.resendToken makes Firebase send a new SMS for the same number. The dialog
        // shown above is hidden once one of the callbacks fires.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNum, // Phone number to verify
            60, // Timeout duration
            TimeUnit.SECONDS, // Unit of timeout
            activity!!, // Activity (for callback binding)
            onVerificationStateChangedCallbacks(), // Verification state changed callbacks
            common.resendToken
        )


        if (timer != null) {
            timer!!.cancel()
        }
        // The countdown restarts here at once, and again when onCodeSent switches to the code
        // screen.
        countDownTimer()

    }

    // [START], start phone auth
    // to obtain just mobile number of the user.
    fun loginByphone() {
        // Sets the language of the verification SMS that Firebase sends.
        auth!!.setLanguageCode("en")

        // Phone Auth
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
            phoneNum, // Phone number to verify
            60, // Timeout duration
            TimeUnit.SECONDS, // Unit of timeout
            activity!!, // Activity (for callback binding)
            onVerificationStateChangedCallbacks()
        )
    }// [END]

    /**
     * Each request gets a new callback object, but all of them write to the same shared dialog and
     * common fields, so the most recent response decides the state.
     */
    private fun onVerificationStateChangedCallbacks(): PhoneAuthProvider.OnVerificationStateChangedCallbacks {
        return object :
            PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verificaiton without
                //     user action.
                Timber.d("storedVerificationId :" + "Sign in with the credential")
                dialog!!.show()
                // Skips the code screen entirely: the credential supplied by Firebase is signed in
                // directly.
                signInWithPhoneAuthCredential(credential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Alert.getInstance()
                    .showMessageError(activity!!, resources.getString(R.string.notdoncfirm))
                // Every failure shows the same message to the user; the type checks below only
                // choose which line is logged.
                Log.w(TAG, "onVerificationFailed", e)
                if (e is FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    Timber.e("SMS Invalid request")
                } else if (e is FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Timber.e("The SMS quota for the project has been exceeded")
                }

                Timber.d("storedVerificationId :" + "Sign in with the credential error")
                dialog!!.hide()
            }

            override fun onCodeSent(
                verificationId: String,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                hideKeyboard()
                dialog!!.hide()

                // Save verification ID and resending token so we can use them later
                common.storedVerificationId = verificationId
                common.resendToken = token
                Timber.d("storedVerificationId :$verificationId")
                showConfirmKeyBox(verificationId);

            }
        }// [END phone_auth_callbacks]
    }

    // [END send verification]
    fun showConfirmKeyBox(verificationId: String) {
        // Hides the phone entry layout and shows the code entry layout, then starts the one-minute
        // countdown.
        requireView().findViewById<View>(R.id.loginLayout).visibility = View.GONE
        requireView().findViewById<View>(R.id.phonelayout).visibility = View.VISIBLE
        countDownTimer()


    }

    private fun countDownTimer() {
        if (timer != null) {
            timer!!.cancel();

        }
        // Ticks once per second for one minute. With 42000 ms left the label reads "00:42"; below
        // ten seconds the digit is not padded, so 7000 ms shows "00:7".
        timer = object : CountDownTimer(60000, 1000) {
            // 60000 = 1min
            override fun onTick(millisUntilFinished: Long) {
                requireView().findViewById<TextView>(R.id.otpTimeCounterTextView).text =
                    "00:" + millisUntilFinished / 1000
            }

            // If the minute passes without a sign-in, the verify button is hidden and the user is
            // sent back up the navigation stack.
            override fun onFinish() {
                requireView().findViewById<AppCompatButton>(R.id.verifyBtn).visibility = View.GONE
                findNavController().navigateUp()
            }
        }
        timer!!.start()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops onTick and onFinish, which call requireView and findNavController,
        // from running after the fragment is destroyed.
        if (timer != null) {
            timer!!.cancel()
            timer=null
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    // [START sign_in_with_phone]
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        // The completion listener is bound to the activity, so it is removed if the activity stops
        // before sign-in finishes.
        auth!!.signInWithCredential(credential)
            .addOnCompleteListener(activity!!) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI with the signed-in user's information
                    Timber.d("signInWithCredential:success")
                    val user = task.result.user
                    // A one-time read of this uid's record decides between registration and login.
                    FirebaseDatabase.getInstance().getReference(common.user_rider_tbl)
                        .child(task.result.user!!.uid)
                        .addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(userDataSnap: DataSnapshot) {
                                Timber.e(userDataSnap.toString())

                                var userData = userDataSnap.getValue(User::class.java)
                                // No record means a new user. UserConfig gets only the uid and the
                                // Firebase phone number, with an empty name and email, for the
                                // create-user screen to fill in.
                                if (userDataSnap.getValue() == null) {
                                    userConfig = UserConfig(
                                        uname = "",
                                        userid = user!!.uid,
                                        email = "",
                                        phone = user.phoneNumber!!
                                    )
                                    dialog!!.hide()
                                    findNavController().navigate(
                                        CheckPhoneFragmentDirections.actionLoginFragmentToCreateUserInformation()
                                    )
                                    if (timer != null) {
                                        timer!!.cancel()
                                    }
                                } else {
                                    // An existing record supplies the email, name and phone. The
                                    // presenter logs in with the stored phone, not the one typed
                                    // on this screen.
                                    userConfig = UserConfig(
                                        userid = task.result.user!!.uid,
                                        email = userData!!.email,
                                        uname = userData.name,
                                        phone = userData.phone
                                    )

                                    if (timer != null) {
                                        timer!!.cancel()
                                    }
                                    var config = HashMap<String, Any>()
                                    config.put("phone", userData.phone)
                                    // The result comes back through didLoginSuccess or
                                    // didLoginFail, which finish userConfig and hide the dialog.
                                    loginPresenter!!.doLoginNow(config)

                                    Alert.getInstance().showMessageCorrect(
                                        activity!!,
                                        resources.getString(R.string.smsconfirmed)
                                    )
                                }


                            }

                            override fun onCancelled(p0: DatabaseError) {

                            }
                        }
                        )
                } else {
                    // Sign in failed, display a message and update the UI
                    Timber.d("signInWithCredential:failure" + task.exception)
                    dialog!!.hide()
                    // Other failure types only hide the dialog and show no message.
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        // The verification code entered was invalid
                        Alert.getInstance()
                            .showMessageError(
                                activity!!,
                                resources.getString(R.string.verification_code_notcorrect)
                            )

                    }
                }
            }
    }

    // [END sign_in_with_phone]
    private fun showErrorMessage() {
        // Shows an error icon with the connection message and one OK button that just closes the
        // dialog.
        alertDialog(icon = R.drawable.ic_error, message = getString(R.string.connection_error))
            .singleButton("Ok", object : DialogClickListener {
                override fun onButtonClick(baseDialog: BaseDialog) {
                    baseDialog.dismiss()
                }
            })
            .showDialog()
    }

    /**
     * Overwritten by the next-button handler before any verification request, and read again by
     * resendVerificationCode.
     */
    var phoneNum = "+962700000000";

    val testVerificationCode = "123456";

    fun validatePhoneConfirm(): Boolean {
        return true;
    }

    /**
     * Email-and-password registration flow. It creates a Firebase account, writes a User record
     * under users for that uid, then signs in through signInProccess and opens the map screen.
     */
    fun showRegisterDialog() {
        val inflater = LayoutInflater.from(requireContext())
        val mDialogView = inflater.inflate(R.layout.layout_register, null)

        val mBuilder = AlertDialog.Builder(requireContext())
            .setView(mDialogView)
            .setTitle("Login Form")
        val mAlertDialog = mBuilder.show()


        mDialogView.findViewById<Button>(R.id.register).setOnClickListener {

            val name = mDialogView.findViewById<MaterialEditText>(R.id.name).text.toString()
            val email = mDialogView.findViewById<MaterialEditText>(R.id.username).text.toString()

            val password = mDialogView.findViewById<MaterialEditText>(R.id.password).text.toString()

            val phone = mDialogView.findViewById<MaterialEditText>(R.id.phone).text.toString()

            // Fields are checked in the order email, password, name, phone, and only the first
            // empty one is reported. The dialog stays open so the user can correct it.
            if (email.isEmpty()) {
                Alert.getInstance().showMessage(requireContext() as Activity, "Enter email")
            } else if (password.isEmpty()) {
                Alert.getInstance().showMessage(requireContext() as Activity, "Enter password")
            } else if (name.isEmpty()) {
                Alert.getInstance().showMessage(requireContext() as Activity, "Enter user name")
            } else if (phone.isEmpty()) {
                Alert.getInstance().showMessage(requireContext() as Activity, "Enter phone")
            } else {
                dialog = SpotsDialog(
                    requireContext(),
                    "Register");

                dialog!!.show()

                // Creating the account also signs the new user in, so currentUser below is that
                // user when the record is written.
                auth!!.createUserWithEmailAndPassword(email, password)
                    .addOnSuccessListener { auth ->
                        val user = User(name, email, "", phone)
                        users!!.child(FirebaseAuth.getInstance().currentUser!!.uid).setValue(user)
                            .addOnSuccessListener {
                                Alert.getInstance()
                                    .showMessage(activity!!, "Register succees fully")
                                // Signs in again with the same credentials before opening
                                // MapsActivity. Any failure along the chain shows the error text
                                // and hides the progress dialog.
                                signInProccess(email, password)
                            }.addOnFailureListener {
                                Alert.getInstance()
                                    .showMessage(activity!!, "signin fail" + it.localizedMessage)
                                dialog!!.hide()
                            }
                    }.addOnFailureListener {
                        Alert.getInstance().showMessage(activity!!, "signin fail" + it.localizedMessage)
                        dialog!!.hide()
                    }
            }
        }
        mDialogView.findViewById<Button>(R.id.cancel).setOnClickListener {
            mAlertDialog.dismiss()
        }

    }

    /**
     * The caller passes the email as the first parameter.
     */
    fun signInProccess(name: String, password: String) {
        auth!!.signInWithEmailAndPassword(name, password).addOnSuccessListener {
            // This read finishes asynchronously, so MapsActivity may start before
            // common.currentUser is set.
            createUserInDatabaseRealTime()

            val intent = Intent(requireContext(), MapsActivity::class.java)
            startActivity(intent)


            dialog!!.hide()
        }.addOnFailureListener {
            Alert.getInstance()
                .showMessage(requireContext() as Activity, "signin fail" + it.localizedMessage)
            dialog!!.hide()
        }
    }

    /**
     * Reads the current user's record once and stores it in common.currentUser; it writes nothing
     * to the database.
     */
    private fun createUserInDatabaseRealTime() {

        FirebaseDatabase.getInstance().getReference(common.user_rider_tbl)
            .child(FirebaseAuth.getInstance().currentUser!!.uid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    common.currentUser = dataSnapshot.getValue(User::class.java)
                }

                override fun onCancelled(databaseError: DatabaseError) {

                }
            })


    }

    override fun didLoginSuccess(loginResponse: LoginResponse) {

        // userConfig must already be built by signInWithPhoneAuthCredential, because only the
        // token and the user ID are added here. The user ID is stored in the country field as
        // text.
        userConfig.auth_token = loginResponse.authToken!!
        userConfig.country = loginResponse.userId!!.toString()
        session.createLoginSession(userConfig)


        // Finishing the hosting activity after starting MapsActivity removes the login screens
        // from the back stack.
        startActivity(Intent(requireContext(), MapsActivity::class.java))
        activity!!.finish()
        dialog!!.hide()
    }

    /**
     * Shows the presenter's message and hides the dialog. The timer was already cancelled before
     * the login call, so the code screen stays open without a countdown.
     */
    override fun didLoginFail(msg: String) {
        Alert.getInstance().showMessage(requireContext() as Activity, msg)
        dialog!!.hide()
    }

    val TAG_FRAGMENT: String ="CheckPhoneFragment";
}
