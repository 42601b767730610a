// Stand-in for DatabaseReference of the Firebase Realtime Database (not served here): a path in the
// in-memory tree of FirebaseDatabase, with writes that return a real play-services Task.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastPushRandom = new int[12];

    DatabaseReference(List<String> path) {
        super(path, null, false, null, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Values.split(pathString));
        return new DatabaseReference(childPath);
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * A child with a new key: 8 characters of the time in ms, then 12 random ones, so keys sort in
     * the order they were made (within one ms the random part is counted up by one).
     */
    public DatabaseReference push() {
        char[] key = new char[20];
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            if (now == lastPushTime) {
                int i = 11;
                while (lastPushRandom[i] == 63) {
                    lastPushRandom[i--] = 0;
                }
                lastPushRandom[i]++;
            } else {
                lastPushTime = now;
                for (int i = 0; i < 12; i++) {
                    lastPushRandom[i] = RANDOM.nextInt(64);
                }
            }
            for (int i = 7; i >= 0; i--, now >>>= 6) {
                key[i] = PUSH_CHARS.charAt((int) (now % 64));
            }
            for (int i = 0; i < 12; i++) {
                key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
            }
        }
        return child(new String(key));
    }

    public Task<Void> setValue(Object value) {
        return FirebaseDatabase.write(Collections.singletonList(path),
                Collections.singletonList(Values.toTree(value))).getTask();
    }

    /** Writes each value at its path below this one ("a" or "a/b"), all in one step. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            paths.add(child(entry.getKey()).path);
            values.add(Values.toTree(entry.getValue()));
        }
        return FirebaseDatabase.write(paths, values).getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
