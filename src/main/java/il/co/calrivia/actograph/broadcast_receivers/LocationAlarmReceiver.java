/*
 * Receives the location alarm broadcast, logs the entry to the user log file and then starts
 * UserLocationService.
 */
package il.co.calrivia.actograph.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import il.co.calrivia.actograph.managers.UserLogsManager;
import il.co.calrivia.actograph.services.UserLocationService;

public class LocationAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UserLogsManager.saveLogToFile("LocationAlarmReceiver onReceive: entered");
        UserLocationService.startService(context);
    }
}
