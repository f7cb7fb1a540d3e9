package il.co.calrivia.actograph.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.managers.UserLogsManager;
import il.co.calrivia.actograph.utils.NotificationCreator;
import il.co.calrivia.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * onHandleIntent stops the service at once, so each start leads to onDestroy, which turns off GPS
 * and writes a log line.
 */
public class UserLocationService extends IntentService {

    public static final String KEY_BUNDLE = "bundle";
    private static final String KEY_LAST_SERVICE_RUNNING_TS = "lastServiceRunningTs";
    private static final int START_FOREGROUND_ID = 20000;
    private static final String FILE_NAME = UserLogsManager.class.getName();
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

    public UserLocationService() {
        super("UserLocationService");
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startService(Context context) {

        // Uses the application context, so the intent does not hold the caller.
        Intent intent = new Intent(context.getApplicationContext(), UserLocationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
            saveLogToFile("UserLocationService startServiceByAction: startForegroundService");
        } else {
            context.startService(intent);
            saveLogToFile("UserLocationService startServiceByAction: startService");
        }
    }

    /**
     * The day-month-year pattern gives one log file per calendar day.
     */
    private static String getLocationLogsFileName() {
        return "locationLogs - " + sdf.format(new Date());
    }

    private static void saveLogToFile(String content) {
        FileUtils.saveInFile(getLocationLogsFileName(), content);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService from Android O, so it must call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this, "App logs Service", null));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getApp().getLocationManager().turnOffGps();
        saveLogToFile("UserLocationService onDestroy:");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        stopSelf();
    }

    private IFeelApplication getApp() {
        return (IFeelApplication) getApplication();
    }
}
