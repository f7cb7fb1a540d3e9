/*
 * Checks that geofence enter and exit transitions reach the location manager's set of entered
 * geofences by either of two paths: a broadcast delivered to the app's receivers, or an intent
 * handed straight to GeofenceTransitionsIntentService. Both paths get the same intent, built with
 * the extras GeofencingEvent reads. The test mixes the two paths so that each one is shown both
 * adding and removing an id.
 */
package il.co.calrivia.geofance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import il.co.calrivia.actograph.AppTestCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GeofenceTransitionsTest extends AppTestCase {

    /**
     * Builds an intent holding a single request id. It is wrapped in a mutable ArrayList because
     * putStringArrayListExtra takes an ArrayList.
     */
    private static Intent transition(int transition, String requestId) {
        return new Intent(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(Collections.singletonList(requestId)));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper runs the receivers queued by sendBroadcast before the test reads
        // the state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void handle(Intent intent) {
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void receiverAndServicePassEntersAndExitsToTheLocationManager() {
        broadcast(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "clinic"));
        handle(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "lab"));
        // Set equality ignores order, so this checks only that both ids are present, whichever
        // path added them.
        assertEquals(new LinkedHashSet<>(Arrays.asList("clinic", "lab")), app.getLocationManager().getEnteredGeofences());

        handle(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "clinic"));
        broadcast(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "lab"));
        assertEquals(Collections.emptySet(), app.getLocationManager().getEnteredGeofences());
    }
}
