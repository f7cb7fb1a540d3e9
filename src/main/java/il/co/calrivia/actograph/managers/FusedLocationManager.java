/*
 * Fetches one device location through the fused location provider and delivers it to a listener.
 * getLastKnownLocation checks fine location and, from Android Q on, background location; if either
 * is missing, it asks the current activity for both and stops. Otherwise it reads the cached last
 * location. When that is null or the read fails, it falls back to restartFusedLocation, which
 * subscribes to updates on the main looper and unsubscribes after the first result.
 */
package il.co.calrivia.actograph.managers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.utils.LoggingHelper;

public class FusedLocationManager extends IFeelBaseManager {
	private static FusedLocationManager fusedLocationManager;

	/**
	 * Creates the instance on the first call; later calls ignore the argument and return the same
	 * object until reset clears it.
	 */
	public static FusedLocationManager getInstance(IFeelApplication baseApplication) {
		if(fusedLocationManager == null)
			fusedLocationManager = new FusedLocationManager(baseApplication);
		return fusedLocationManager;
	}

	protected FusedLocationManager(IFeelApplication baseApplication) {
		super(baseApplication);
	}

	/**
	 * Returns null on every path; the location reaches the caller only through the listener, later
	 * and on the main thread.
	 */
	public Location getLastKnownLocation(OnLocationResultListener onLocationResultListener) {
		LoggingHelper.d("mLocation : getLastKnownLocation");
		int result = app().getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

		// Before Q there is no separate background permission, so it counts as granted.
		int resultBackground = PackageManager.PERMISSION_GRANTED;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			resultBackground = app().getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

		// Permissions are requested when either is missing. In that case the listener is not
		// called, and the outcome comes back to the activity under REQUEST_CODE_ASK_PERMISSIONS.
		if(result != PackageManager.PERMISSION_GRANTED || resultBackground != PackageManager.PERMISSION_GRANTED) {
			if(app().getCurrentActivity() != null)
				app().getCurrentActivity().requestPermissions(
					new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_BACKGROUND_LOCATION
					},
					BaseFragmentActivity.REQUEST_CODE_ASK_PERMISSIONS);
			return null;
		} else {
			// The same client is handed to the fallback so that its callback can later be removed
			// from it.
			FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(app());

			fusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
					// A null last location means none is cached, so a fresh update is requested
					// instead of reporting nothing.
					if(location == null)
						restartFusedLocation(fusedLocationProviderClient, onLocationResultListener);
					else {
						if(onLocationResultListener != null) {
							onLocationResultListener.onLocationResult(location);
						}
					}
				}
			).addOnFailureListener(e -> restartFusedLocation(fusedLocationProviderClient, onLocationResultListener));
		}
		return null;
	}

	@SuppressLint("MissingPermission")
	public void restartFusedLocation(FusedLocationProviderClient fusedLocationProviderClient, OnLocationResultListener onLocationResultListener) {
		LoggingHelper.d("mLocation : restartFusedLocation");
		// Returns early only when a current activity exists and both permissions are denied; with
		// no current activity, the request goes ahead.
		if(app().getCurrentActivity() != null &&
			app().getCurrentActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
			app().getCurrentActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
			return;
		// A default request is used; only the first delivered result matters, because the callback
		// removes itself.
		LocationRequest locationRequest = new LocationRequest();
		fusedLocationProviderClient.requestLocationUpdates(locationRequest, new LocationCallback() {

				@Override
				public void onLocationResult(LocationResult locationResult) {
					super.onLocationResult(locationResult);
					// Removing the callback first makes this a one-shot request, so the listener
					// gets at most one location from it.
					fusedLocationProviderClient.removeLocationUpdates(this);

					if(onLocationResultListener != null) {
						onLocationResultListener.onLocationResult(locationResult.getLastLocation());
					}
				}

				@Override
				public void onLocationAvailability(LocationAvailability locationAvailability) {
					super.onLocationAvailability(locationAvailability);
					// Reports failure but leaves the callback registered, so a location result can
					// still follow the failure call.
					if(!locationAvailability.isLocationAvailable()) {
						if(onLocationResultListener != null) {
							onLocationResultListener.onLocationFailed();
						}
					}
				}
			},
			Looper.getMainLooper());
	}

	@Override
	public void reset() {
		super.reset();
		// Clearing the static field lets the next getInstance build a new manager.
		fusedLocationManager = null;
	}

	public interface OnLocationResultListener {
		void onLocationResult(Location location);

		void onLocationFailed();
	}
}
