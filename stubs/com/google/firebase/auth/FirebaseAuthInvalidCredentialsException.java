// Stand-in for FirebaseAuthInvalidCredentialsException of Firebase Auth (not served here): a wrong
// verification code, an unknown verification, a malformed phone number or email, a wrong password.
// It extends the real FirebaseException (play-services-basement), as the callers' checks need.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String detailMessage) {
        super(detailMessage);
    }
}
