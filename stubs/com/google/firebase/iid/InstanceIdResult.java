// Stand-in for InstanceIdResult of firebase-iid: what FirebaseInstanceId.getInstanceId() hands back.
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
