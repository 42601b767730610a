// Stand-in for play-services-base's Api: names an API a GoogleApiClient is built with. Only LocationServices.API
// is used, and it needs nothing connected here.
package com.google.android.gms.common.api;

public final class Api {
}
