/*
 * Receives broadcasts carrying geofencing events and passes a triggering geofence's request id to
 * the application's location manager. Only intents whose action equals ACTION_PROCESS_UPDATES are
 * processed. Enter transitions also call the overridable enter hook after the manager call, while
 * exit transitions only notify the manager; other transition types are ignored.
 */
package il.co.calrivia.geofance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import il.co.calrivia.base.BaseApplication;

import java.util.List;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_PROCESS_UPDATES =
			"il.co.calrivia.action.PROCESS_UPDATES";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			// A null event ends processing before the action is even checked.
			GeofencingEvent geo = GeofencingEvent.fromIntent(intent);
			if (geo == null) {
				return;
			}
			final String action = intent.getAction();
			if (ACTION_PROCESS_UPDATES.equals(action)) {
				int transition = geo.getGeofenceTransition();
				List<Geofence> triggeringGeofences = geo.getTriggeringGeofences();
				if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
					if (triggeringGeofences != null) {
						// only the first triggering geofence is handled
						for (Geofence geofence : triggeringGeofences) {
							BaseApplication.getApp().getLocationManager().enterGeofence(geofence.getRequestId());
							// The hook gets the same request id that the manager just received;
							// its base body is empty, so subclasses add behaviour here.
							onGeofenceTransitionEnter(intent, geofence.getRequestId());
							break;
						}
					}
				} else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
					if (triggeringGeofences != null) {
						for (Geofence geofence : triggeringGeofences) {
							// Exits reach only the manager, since this class has no exit hook to
							// call.
							BaseApplication.getApp().getLocationManager().exitGeofence(geofence.getRequestId());
							break;
						}
					}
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


}
