// Stand-in for FirebaseStorage of Firebase Storage (not served here): files kept under the app's
// files directory, in firebase-storage/<path>. The app's context comes from the real FirebaseApp
// (firebase-common), which the manifest's Firebase init provider starts.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
