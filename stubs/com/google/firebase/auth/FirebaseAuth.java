// Stand-in for FirebaseAuth of Firebase Auth (not served here): a sign-in service in memory. An
// account is made at its first sign-in, with a uid that depends only on its phone number (or email),
// and the signed-in user stays until signOut, for the whole process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> accounts = new HashMap<>(); // by "phone:<number>" or "email:<address>"
    private final Map<String, String> passwords = new HashMap<>();     // by email
    private FirebaseUser currentUser;
    String languageCode;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** The language of the verification message. */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /** Succeeds only with the code sent for that verification id. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phoneNumber = PhoneAuthProvider.verifiedPhoneNumber(credential);
        if (phoneNumber == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        return signIn(account("phone:" + phoneNumber, phoneNumber, null));
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email)) {
            return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
        }
        passwords.put(email, password);
        return signIn(account("email:" + email, null, email));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (password == null || !password.equals(passwords.get(email))) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The password is invalid or the user does not have a password."));
        }
        return signIn(account("email:" + email, null, email));
    }

    private FirebaseUser account(String name, String phoneNumber, String email) {
        return accounts.computeIfAbsent(name, key -> new FirebaseUser(
                UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""),
                phoneNumber, email));
    }

    // The task is complete at once; its listeners still run later, on the main thread.
    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }
}
