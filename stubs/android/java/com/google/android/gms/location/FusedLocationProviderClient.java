// Stand-in for Google Play services location (FusedLocationProviderClient): the real client needs
// the Google Play services app, which is missing here; this one hands on to
// android.location.LocationManager (GPS and network providers).
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresPermission;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, CallbackListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last known location among the enabled providers, or null when none has one.
     */
    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public Task<Location> getLastLocation() {
        Location last = null;
        // Takes the newest last known fix of the enabled providers, rather than the fused location
        // Play services keeps.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime()))
                last = location;
        }
        return Tasks.forResult(last);
    }

    /**
     * Registers the callback with the GPS and network providers. It first hears whether either
     * of them is enabled, then each new location, and again whenever that availability changes.
     */
    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        CallbackListener listener = new CallbackListener(callback);
        listeners.put(callback, listener);
        List<String> allProviders = locationManager.getAllProviders();
        // Only the request's interval is used, with no minimum distance; the priority and other
        // settings Play services honours play no part here.
        for (String provider : PROVIDERS) {
            if (allProviders.contains(provider))
                locationManager.requestLocationUpdates(provider, request.interval, 0, listener, looper);
        }
        new Handler(looper).post(() -> {
            if (listeners.get(callback) == listener)
                listener.reportAvailability();
        });
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        CallbackListener listener = listeners.remove(callback);
        if (listener != null)
            locationManager.removeUpdates(listener);
        return Tasks.forResult(null);
    }

    private boolean isAvailable() {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider))
                return true;
        }
        return false;
    }

    private class CallbackListener implements LocationListener {
        private final LocationCallback callback;
        private Boolean reportedAvailable;

        CallbackListener(LocationCallback callback) {
            this.callback = callback;
        }

        void reportAvailability() {
            boolean available = isAvailable();
            if (!Boolean.valueOf(available).equals(reportedAvailable)) {
                reportedAvailable = available;
                callback.onLocationAvailability(new LocationAvailability(available));
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        }

        @Override
        public void onProviderEnabled(String provider) {
            reportAvailability();
        }

        @Override
        public void onProviderDisabled(String provider) {
            reportAvailability();
        }
    }
}
