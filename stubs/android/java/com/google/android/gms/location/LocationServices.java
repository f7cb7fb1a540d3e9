// Stand-in for Google Play services location (LocationServices): the real client needs the Google
// Play services app, which is missing here; this one hands on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
