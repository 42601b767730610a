// Stand-in for the Maps SDK's CameraUpdateFactory (play-services-maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike the Maps SDK, whose factory throws until the map is initialized, these updates can be
 * made at any time and are only worked out when a map applies them.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, width, height, density) -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the map less padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            if (east < west) east += 1; // the bounds cross the 180th meridian
            double north = Projection.worldY(bounds.northeast.latitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            double scale = Math.min(Math.max(1, width - 2 * padding) / (east - west),
                    Math.max(1, height - 2 * padding) / (south - north));
            float zoom = (float) (Math.log(scale / Projection.worldSize(0, density)) / Math.log(2));
            LatLng center = new LatLng(Projection.latitude((north + south) / 2), (west + east) / 2 * 360.0 - 180.0);
            return new CameraPosition(center, zoom, 0, 0);
        });
    }
}
