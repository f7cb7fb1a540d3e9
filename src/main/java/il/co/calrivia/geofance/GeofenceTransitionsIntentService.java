package il.co.calrivia.geofance;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import il.co.calrivia.base.BaseApplication;

import java.util.List;

/**
 * Each intent is handled on the IntentService worker thread, one at a time. Subclasses react to
 * entries by overriding onGeofenceTransitionEnter.
 */
public class GeofenceTransitionsIntentService extends IntentService {

	public GeofenceTransitionsIntentService() {
		super("GeoFenceService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// An intent that yields no geofencing event is ignored.
		GeofencingEvent geo = GeofencingEvent.fromIntent(intent);
		if (geo == null) {
			return;
		}
		int transition = geo.getGeofenceTransition();
		List<Geofence> triggeringGeofences = geo.getTriggeringGeofences();
		if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
			if (triggeringGeofences != null) {
				// only the first triggering geofence is handled
				for (Geofence geofence : triggeringGeofences) {
					// The location manager records the entry before the subclass hook runs.
					BaseApplication.getApp().getLocationManager().enterGeofence(geofence.getRequestId());
					onGeofenceTransitionEnter(intent, geofence.getRequestId());
					break;
				}
			}
		} else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
			if (triggeringGeofences != null) {
				// Exits also act on the first geofence only, and no subclass hook is called for
				// them.
				for (Geofence geofence : triggeringGeofences) {
					BaseApplication.getApp().getLocationManager().exitGeofence(geofence.getRequestId());
					break;
				}
			}
		}
	}

	/***
	 * Callback method when enter geofence
	 * Called only when transition type equals Geofence.GEOFENCE_TRANSITION_ENTER
	 * @param intent intent which received
	 * @param requestId id of enter Geofence
	 */
	protected void onGeofenceTransitionEnter(Intent intent, String requestId) {

	}

	/***
	 * Callback hook for exiting a geofence; not invoked by this class
	 * @param intent intent which received
	 * @param requestId id of exit Geofence
	 */
	protected void onGeofenceTransitionExit(Intent intent, String requestId) {

	}

}
