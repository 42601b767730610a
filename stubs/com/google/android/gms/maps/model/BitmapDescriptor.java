// Stand-in for the Maps SDK's BitmapDescriptor (play-services-maps): a marker image, kept as given.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** For tests: the drawable given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }
}
