// Stand-in for Google Play services location (GeofencingEvent): geofencing needs the Google Play
// services app, which is missing here; the event is read from the extras of the intent the host
// delivers (keys below).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    /** int: a Geofence.GEOFENCE_TRANSITION_* value. */
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.extra.TRANSITION";
    /** ArrayList&lt;String&gt;: the request ids of the triggering geofences. */
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.extra.REQUEST_IDS";

    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    /**
     * Null when the intent carries no transition.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        // The Play services event also reports failures through hasError and getErrorCode, which
        // this event lacks.
        if (intent == null || !intent.hasExtra(EXTRA_TRANSITION))
            return null;
        List<Geofence> geofences = null;
        ArrayList<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            geofences = new ArrayList<>();
            for (String requestId : requestIds)
                geofences.add(() -> requestId);
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
    }

    public int getGeofenceTransition() {
        return transition;
    }

    /** Null when the intent names no geofences. */
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
