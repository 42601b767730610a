// Stand-in for FirebaseRemoteConfig of Firebase Remote Config (not served here). The app only names
// the type (an unused field of the splash), so the class has no members.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

    private FirebaseRemoteConfig() {
    }
}
