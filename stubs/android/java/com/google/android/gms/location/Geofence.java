// Stand-in for Google Play services location (Geofence): geofencing needs the Google Play services
// app, which is missing here; GeofencingEvent makes these from an intent.
package com.google.android.gms.location;

public interface Geofence {
    /**
     * There is no dwell transition here, unlike Play services.
     */
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;

    String getRequestId();
}
