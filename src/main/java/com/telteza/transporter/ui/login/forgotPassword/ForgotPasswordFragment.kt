/*
 * Shows the forgot-password screen and fills its phone field from the view model's phone LiveData.
 * The view model is fetched through Koin on first access. Observation starts in onCreate with the
 * fragment as lifecycle owner. LiveData delivers values only once the fragment is started, which
 * comes after onCreateView, so the synthetic phone field exists when the observer runs. The
 * listeners and setUp hooks from BaseFragment do nothing here.
 */
package com.telteza.transporter.ui.login.forgotPassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telteza.transporter.R
import com.telteza.transporter.ui.base.BaseFragment
import kotlinx.android.synthetic.main.forgot_password_fragment.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ForgotPasswordFragment : BaseFragment() {

    private val viewModel: ForgotPasswordViewModel by lazy {
        getViewModel<ForgotPasswordViewModel>()
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle.
         */
        fun newInstance() =
            ForgotPasswordFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.phoneLiveData.observe(this, {
            // A null phone, such as when none is stored, leaves the field unchanged.
            it?.let {
                // Prefill the stored phone only if the user hasn't typed one yet
                if (reset_phone_edit_txt.text.isNullOrBlank())
                    // EDITABLE keeps the prefilled text editable by the user.
                    reset_phone_edit_txt.setText(it, TextView.BufferType.EDITABLE)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.forgot_password_fragment, container, false)
    }

    override fun listeners() {
    }

    override fun setUp() {
    }

}
