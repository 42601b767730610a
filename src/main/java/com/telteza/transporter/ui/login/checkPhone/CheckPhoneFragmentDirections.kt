/*
 * Provides navigation directions for the phone-check screen: each factory returns an action-only
 * NavDirections that carries one navigation action id and no arguments, ready for a NavController.
 */
package com.telteza.transporter.ui.login.checkPhone

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.telteza.transporter.R

class CheckPhoneFragmentDirections private constructor() {
    companion object {
        fun actionLoginFragmentToPhoneVerificationFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_loginFragment_to_phoneVerificationFragment)

        fun actionLoginFragmentToCreateUserInformation(): NavDirections =
            ActionOnlyNavDirections(R.id.action_loginFragment_to_CreateUserInformation)
    }
}
