// Stand-in for Google Play services location (LocationCallback): the real client needs the Google
// Play services app, which is missing here; FusedLocationProviderClient calls it.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }

    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }
}
