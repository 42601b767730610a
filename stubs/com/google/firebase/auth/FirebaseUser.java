// Stand-in for FirebaseUser of Firebase Auth (not served here): an account of the stand-in sign-in
// service, with its uid, phone number, display name and email.
package com.google.firebase.auth;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String phoneNumber;
    private String displayName;
    private String email;

    FirebaseUser(String uid, String phoneNumber, String email) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        return Tasks.forResult(null);
    }

    /** A malformed address is refused, as by the service. */
    public Task<Void> updateEmail(String email) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        this.email = email;
        return Tasks.forResult(null);
    }
}
