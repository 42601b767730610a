/*
 * Supplies the action from phone verification to sign-up as argument-free NavDirections. The
 * private constructor leaves the companion factory as the only way to use it.
 */
package com.telteza.transporter.ui.login.phoneVerification

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.telteza.transporter.R

class PhoneVerificationFragmentDirections private constructor() {
  companion object {
    fun actionPhoneVerificationFragmentToSignUpFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_phoneVerificationFragment_to_signUpFragment)
  }
}
