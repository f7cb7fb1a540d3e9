/*
 * Keeps process-wide location state in a lazily created singleton. setTimeout copies the GPS
 * time-out from the session's general declaration. enterGeofence and exitGeofence maintain the set
 * of geofence request ids the device is inside. turnOffGps unregisters a held listener from the
 * system LocationManager. reset clears the base init flag and drops the singleton, so the next
 * getInstance builds a fresh instance with an empty geofence set and a zero time-out.
 */
package il.co.calrivia.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.server_responses.BaseGeneralDeclarationResponse;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Location state of the app: the GPS time-out from the general declaration, the geofences the
 * device is inside, and the location permission check.
 */
public class BaseLocationManager extends BaseManager {
    private static BaseLocationManager baseLocationManager;
    /**
     * Insertion order is kept, and a repeated id is stored once; exitGeofence of an unknown id
     * does nothing.
     */
    private final Set<String> enteredGeofences = new LinkedHashSet<>();
    private int timeout;
    private LocationListener gpsListener;

    protected BaseLocationManager(BaseApplication app) {
        super(app);
    }

    /**
     * The app argument only matters on the first call after start or after reset; later calls
     * return the existing instance.
     */
    public static BaseLocationManager getInstance(BaseApplication app) {
        if (baseLocationManager == null)
            baseLocationManager = new BaseLocationManager(app);
        return baseLocationManager;
    }

    @Override
    public void reset() {
        super.reset();
        baseLocationManager = null;
    }

    /**
     * Takes the GPS time-out of the current general declaration.
     */
    public void setTimeout() {
        BaseGeneralDeclarationResponse response = app().getSessionData().getGeneralDeclarationResponse();
        // Without a general declaration the previous value stays, which is 0 before any successful
        // call.
        if (response != null)
            timeout = response.getGpsTimeout();
    }

    public int getTimeout() {
        return timeout;
    }

    public void enterGeofence(String requestId) {
        enteredGeofences.add(requestId);
    }

    public void exitGeofence(String requestId) {
        enteredGeofences.remove(requestId);
    }

    /**
     * Returns the live set, not a copy, so callers see later enter and exit changes.
     */
    public Set<String> getEnteredGeofences() {
        return enteredGeofences;
    }

    public boolean hasLocationPermissionAllowed() {
        // Either permission is enough, so coarse location alone still counts as allowed.
        return ContextCompat.checkSelfPermission(app(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(app(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops the GPS updates this manager requested, if any.
     */
    public void turnOffGps() {
        if (gpsListener != null) {
            ((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
            gpsListener = null;
        }
    }
}
