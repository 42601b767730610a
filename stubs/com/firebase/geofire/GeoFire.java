// Stand-in for GeoFire for Android (not served here), over the stand-in Realtime Database: each key
// under the reference holds {g: geohash, l: [latitude, longitude]}.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeoFire {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    final DatabaseReference reference;

    public GeoFire(DatabaseReference reference) {
        this.reference = reference;
    }

    public void setLocation(String key, GeoLocation location) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("g", geohash(location, 10));
        entry.put("l", Arrays.asList(location.latitude, location.longitude));
        reference.child(key).setValue(entry);
    }

    /** Keys within radius km of center (great-circle distance). */
    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(reference, center, radius);
    }

    // Geohash: halve the longitude and latitude ranges in turn, one bit per halving (1 = upper
    // half), five bits per base-32 character.
    private static String geohash(GeoLocation location, int length) {
        double[] longitude = {-180, 180};
        double[] latitude = {-90, 90};
        StringBuilder hash = new StringBuilder();
        int bits = 0;
        int character = 0;
        for (boolean even = true; hash.length() < length; even = !even) {
            double[] range = even ? longitude : latitude;
            double value = even ? location.longitude : location.latitude;
            double middle = (range[0] + range[1]) / 2;
            character <<= 1;
            if (value >= middle) {
                character |= 1;
                range[0] = middle;
            } else {
                range[1] = middle;
            }
            if (++bits == 5) {
                hash.append(BASE32.charAt(character));
                bits = 0;
                character = 0;
            }
        }
        return hash.toString();
    }
}
