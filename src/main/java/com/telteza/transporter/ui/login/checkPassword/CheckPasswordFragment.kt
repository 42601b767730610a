/*
 * Password step of the login flow: inflates the password screen, and listeners() attaches handlers
 * for the back arrow, the forgotten-password link and the next button. The forgotten-password
 * request goes through CheckPasswordViewModel with the phone stored in prefsDao, and its LiveData
 * result is observed here. Input is checked on the view before any request, and showLoading runs
 * before each one.
 */
package com.telteza.transporter.ui.login.checkPassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.telteza.transporter.R
import com.telteza.transporter.helper.extentions.hideKeyBoard
import com.telteza.transporter.helper.extentions.hideLoading
import com.telteza.transporter.helper.extentions.showError
import com.telteza.transporter.helper.extentions.showLoading
import com.telteza.transporter.ui.base.BaseFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

class CheckPasswordFragment : BaseFragment() {

    /**
     * Koin's viewModel delegate resolves this lazily on first access.
     */
    private val viewModel: CheckPasswordViewModel by viewModel()

    override fun setUp() {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_check_password, container, false)
    }

    override fun listeners() {
        // The keyboard is hidden before navigating up so it does not stay open over the previous
        // screen.
        requireView().findViewById<ImageButton>(R.id.arrowBack).setOnClickListener {
            activity!!.hideKeyBoard()
            findNavController().navigateUp()
        }
        requireView().findViewById<TextView>(R.id.tvForgetPassword).setOnClickListener {
            callForgetPassword()
        }
        requireView().findViewById<MaterialButton>(R.id.loginNextBtn).setOnClickListener {
            // isNotBlank rejects empty and whitespace-only input, so "   " shows the
            // enter_password error rather than reaching callLoginApi.
            if (requireView().findViewById<TextInputEditText>(R.id.sign_in_password_edit_txt).text.toString().isNotBlank()) {
                requireView().findViewById<TextInputLayout>(R.id.sign_in_password_edit_txt_layout).showError(null)
                callLoginApi(requireView().findViewById<TextInputEditText>(R.id.sign_in_password_edit_txt).text.toString())
            } else {
                requireView().findViewById<TextInputLayout>(R.id.sign_in_password_edit_txt_layout).showError(getString(R.string.enter_password))
            }
        }
    }

    private fun callForgetPassword() {
        showLoading()
        // The !! throws if no phone was stored. observe(this) ties the observer to this fragment's
        // lifecycle, and hideLoading runs once the request's result is posted.
        viewModel.forgetPassword(prefsDao.userPhone!!).observe(this) {
            hideLoading()
            it.success
        }
    }

    /**
     * The password is the untrimmed field text, already checked to be non-blank.
     */
    private fun callLoginApi(password: String) {
        showLoading()
    }
}
