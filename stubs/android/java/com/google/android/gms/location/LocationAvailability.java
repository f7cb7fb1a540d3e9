// Stand-in for Google Play services location (LocationAvailability): the real client needs the
// Google Play services app, which is missing here; FusedLocationProviderClient makes these.
package com.google.android.gms.location;

public class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
