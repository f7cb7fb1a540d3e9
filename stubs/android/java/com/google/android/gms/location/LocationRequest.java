// Stand-in for Google Play services location (LocationRequest): the real client needs the Google
// Play services app, which is missing here; FusedLocationProviderClient reads the interval.
package com.google.android.gms.location;

public class LocationRequest {
    /** Milliseconds between updates; a new request asks for one an hour. */
    final long interval = 60 * 60 * 1000L;
}
