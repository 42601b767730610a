// Stand-in for FirebaseInstanceId of firebase-iid, whose token comes from the Google Play services app
// that these machines lack: the app installation's token, made once at random and kept in the app's own
// preferences, handed back as a play-services Task completed on the main looper. The app's context comes
// from the real FirebaseApp (firebase-common), which the manifest's Firebase init provider starts.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> result = new TaskCompletionSource<>();
        String token = token();
        new Handler(Looper.getMainLooper()).post(() -> result.setResult(new InstanceIdResult(token)));
        return result.getTask();
    }

    private static synchronized String token() {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase-iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
