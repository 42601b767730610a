/*
 * Runs the OTP entry screen. A 60-second countdown starts when the fragment is created, updates
 * the timer text each second and navigates back when it runs out. Once the view exists, a text
 * watcher enables the verify button only while the code has exactly four characters. A verify tap
 * that passes validate shows the loading indicator. The timer is cancelled and cleared in both
 * onDestroy and onDetach, so a pending tick or finish cannot fire after the fragment is torn down.
 */
package com.telteza.transporter.ui.login.phoneVerification

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import com.telteza.transporter.R
import com.telteza.transporter.helper.extentions.alertDialog
import com.telteza.transporter.helper.extentions.hideLoading
import com.telteza.transporter.helper.extentions.showLoading
import com.telteza.transporter.ui.base.BaseFragment
import com.telteza.transporter.ui.custome.BaseDialog
import com.telteza.transporter.ui.custome.DialogClickListener
import kotlinx.android.synthetic.main.fragment_phone_verification.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class PhoneVerificationFragment : BaseFragment() {

    /**
     * Set only by countDownTimer, and set back to null on teardown so the second cancel finds
     * nothing to do.
     */
    var timer: CountDownTimer? = null

    private val viewModel: PhoneVerificationViewModel by lazy {
        getViewModel<PhoneVerificationViewModel>()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_phone_verification, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started once per fragment instance, not again each time the view is recreated.
        countDownTimer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        otpWatcher()
    }

    // Enables the verify button only once a full 4-digit code has been entered
    private fun otpWatcher() {
        // Starts in the same dimmed, disabled state that the watcher uses, so an empty field
        // cannot be submitted.
        verifyBtn.alpha = 0.7f
        verifyBtn.isEnabled = false
        otpEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any length other than 4, including 0 after clearing, disables the button again.
                if (otpEditText.text!!.length != 4) {
                    verifyBtn.alpha = 0.7f
                    verifyBtn.isEnabled = false
                } else {
                    verifyBtn.alpha = 1f
                    verifyBtn.isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        })
    }

    private fun countDownTimer() {
        // Counts down 60000 ms in total, with a tick every 1000 ms.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The safe call is needed because the timer starts in onCreate, before the layout
                // is inflated. The seconds are not zero-padded: 42000 ms left shows "00:42" and
                // 7000 ms shows "00:7".
                otpTimeCounterTextView?.text = "00:" + millisUntilFinished / 1000
            }

            override fun onFinish() {
                verifyBtn.isVisible = false
                findNavController().navigateUp()
            }

        }
        timer!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        timer = null
    }

    override fun onDetach() {
        super.onDetach()
        timer?.cancel()
        timer = null
    }


    /**
     * A status of "true" moves on to sign-up. Any other string only hides the loading indicator.
     */
    private fun handleStatus(status: String) {
        when (status) {
            "true" -> {
                findNavController().navigate(PhoneVerificationFragmentDirections.actionPhoneVerificationFragmentToSignUpFragment())
            }
            else -> {
                hideLoading()
            }
        }
    }

    private fun showErrorMessage() {
        // Shows a connection-error alert whose single Ok button just dismisses it.
        alertDialog(
            icon = R.drawable.ic_error,
            message = getString(R.string.connection_error)
        )
            .singleButton("Ok", object : DialogClickListener {
                override fun onButtonClick(baseDialog: BaseDialog) {
                    baseDialog.dismiss()
                }
            }).showDialog()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun setUp() {
    }

    private fun startCheckCode() {
        showLoading()
    }

    fun validate(): Boolean {

        // Always passes, so every verify tap goes on to startCheckCode.
        return true
    }

    override fun listeners() {
        // Verify only runs after the watcher has enabled the button, that is, with a
        // four-character code.
        verifyBtn.setOnClickListener {
            if (!validate())
                return@setOnClickListener
            startCheckCode()
        }
        arrowBack.setOnClickListener {
            findNavController().navigateUp()
        }
    }
}
