// Stand-in for GeoQuery of GeoFire for Android (not served here): while it has listeners it follows
// every change below its reference and reports the keys entering, leaving and moving inside its
// circle, and once, after the first data, that it is ready.
package com.firebase.geofire;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeoQuery {

    private static final double EARTH_RADIUS_KM = 6371.0088;

    private final DatabaseReference reference;
    private final GeoLocation center;
    private final double radius;
    private final List<GeoQueryEventListener> listeners = new ArrayList<>();
    private Map<String, GeoLocation> inside = new HashMap<>();
    private boolean ready;

    private final ValueEventListener watcher = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            update(snapshot);
        }

        @Override
        public void onCancelled(DatabaseError error) {
            for (GeoQueryEventListener listener : new ArrayList<>(listeners)) {
                listener.onGeoQueryError(error);
            }
        }
    };

    GeoQuery(DatabaseReference reference, GeoLocation center, double radius) {
        this.reference = reference;
        this.center = center;
        this.radius = radius;
    }

    /** A listener added once the query is ready is told of the keys inside, then ready. */
    public void addGeoQueryEventListener(GeoQueryEventListener listener) {
        // Adding the same listener twice is accepted here, and it then hears every event twice,
        // whereas GeoFire for Android throws an IllegalArgumentException for a listener that was
        // already added.
        listeners.add(listener);
        if (listeners.size() == 1) {
            // The first listener makes this stub follow every entry under the reference and
            // measure the distance of each one, where GeoFire for Android only queries the geohash
            // ranges that cover the circle.
            reference.addValueEventListener(watcher);
        } else if (ready) {
            Map<String, GeoLocation> now = new HashMap<>(inside);
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Map.Entry<String, GeoLocation> entry : now.entrySet()) {
                    if (listeners.contains(listener)) listener.onKeyEntered(entry.getKey(), entry.getValue());
                }
                if (listeners.contains(listener)) listener.onGeoQueryReady();
            });
        }
    }

    public void removeAllListeners() {
        listeners.clear();
        reference.removeEventListener(watcher);
        inside = new HashMap<>();
        ready = false;
    }

    private void update(DataSnapshot all) {
        Map<String, GeoLocation> before = inside;
        Map<String, GeoLocation> now = new HashMap<>();
        for (DataSnapshot entry : all.getChildren()) {
            Object l = entry.child("l").getValue();
            if (l instanceof List && ((List<?>) l).size() == 2
                    && ((List<?>) l).get(0) instanceof Number && ((List<?>) l).get(1) instanceof Number) {
                GeoLocation location = new GeoLocation(((Number) ((List<?>) l).get(0)).doubleValue(),
                        ((Number) ((List<?>) l).get(1)).doubleValue());
                if (distanceKm(center, location) <= radius) {
                    now.put(entry.getKey(), location);
                }
            }
        }
        inside = now;
        for (String key : before.keySet()) {
            if (!now.containsKey(key)) {
                for (GeoQueryEventListener listener : current()) listener.onKeyExited(key);
            }
        }
        for (Map.Entry<String, GeoLocation> entry : now.entrySet()) {
            GeoLocation old = before.get(entry.getKey());
            GeoLocation location = entry.getValue();
            if (old == null) {
                for (GeoQueryEventListener listener : current()) listener.onKeyEntered(entry.getKey(), location);
            } else if (old.latitude != location.latitude || old.longitude != location.longitude) {
                for (GeoQueryEventListener listener : current()) listener.onKeyMoved(entry.getKey(), location);
            }
        }
        if (!ready && !listeners.isEmpty()) {
            ready = true;
            for (GeoQueryEventListener listener : current()) listener.onGeoQueryReady();
        }
    }

    // The listeners as they are now: one removed during an event hears no more of it.
    private List<GeoQueryEventListener> current() {
        return new ArrayList<>(listeners);
    }

    // Great-circle distance (haversine formula).
    private static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
