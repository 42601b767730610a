// Stand-in for FirebaseDatabase of the Firebase Realtime Database (not served here): one in-memory
// tree per process. Writes change the tree at once; value listeners hear of every change at or below
// their path, later, on the main looper, as on a device.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The tree: nested TreeMaps ordered by key, with String, Long, Double and Boolean leaves; null when empty. */
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static final List<TaskCompletionSource<Void>> pendingWrites = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Values.split(path));
    }

    /** For tests: empties the tree and drops every listener. */
    public static synchronized void reset() {
        root = null;
        registrations.clear();
        pendingWrites.clear();
    }

    static synchronized Object nodeAt(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Puts a tree value (null removes) at each path, in one step, and returns the write's task. */
    static synchronized TaskCompletionSource<Void> write(List<List<String>> paths, List<Object> values) {
        for (int i = 0; i < paths.size(); i++) {
            root = put(root, paths.get(i), 0, values.get(i));
        }
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        pendingWrites.add(done);
        scheduleDispatch();
        return done;
    }

    // Nodes are never changed once made: a write copies the maps along its path only.
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(Values.KEY_ORDER);
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            map.remove(path.get(index));
        } else {
            map.put(path.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    static synchronized void addListener(Query query, ValueEventListener listener, boolean single) {
        registrations.add(new Registration(query, listener, single));
        scheduleDispatch();
    }

    static synchronized void removeListener(List<String> path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.path.equals(path));
    }

    private static void scheduleDispatch() {
        new Handler(Looper.getMainLooper()).post(FirebaseDatabase::dispatch);
    }

    // Tells each listener whose value differs from what it was last told (single ones once), then
    // completes the writes made since the last round.
    private static void dispatch() {
        List<Registration> round;
        List<TaskCompletionSource<Void>> written;
        synchronized (FirebaseDatabase.class) {
            round = new ArrayList<>(registrations);
            written = new ArrayList<>(pendingWrites);
            pendingWrites.clear();
        }
        for (Registration registration : round) {
            Object value;
            synchronized (FirebaseDatabase.class) {
                if (!registrations.contains(registration)) {
                    continue;
                }
                value = registration.query.result(nodeAt(registration.query.path));
                if (registration.told && Objects.equals(value, registration.lastValue)) {
                    continue;
                }
                registration.told = true;
                registration.lastValue = value;
                if (registration.single) {
                    registrations.remove(registration);
                }
            }
            registration.listener.onDataChange(new DataSnapshot(registration.query.getRef(), value));
        }
        for (TaskCompletionSource<Void> write : written) {
            write.setResult(null);
        }
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;
        boolean told;
        Object lastValue;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }
}
