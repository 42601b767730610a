// Stand-in for the Maps SDK's PolygonOptions (play-services-maps). The app only declares a variable of this
// type and never fills one, so it has no members.
package com.google.android.gms.maps.model;

public final class PolygonOptions {
}
