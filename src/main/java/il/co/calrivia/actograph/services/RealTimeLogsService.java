package il.co.calrivia.actograph.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.R;
import il.co.calrivia.actograph.broadcast_receivers.AirplaneModeChangeReceiver;
import il.co.calrivia.actograph.broadcast_receivers.BatteryPluggedChangeReceiver;
import il.co.calrivia.actograph.broadcast_receivers.BluetoothChangeReceiver;
import il.co.calrivia.actograph.broadcast_receivers.ConnectivityReceiver;
import il.co.calrivia.actograph.broadcast_receivers.DevicePowerChangeReceiver;
import il.co.calrivia.actograph.broadcast_receivers.DozeModeChangeReceiver;
import il.co.calrivia.actograph.broadcast_receivers.LocationChangeReceiver;
import il.co.calrivia.actograph.broadcast_receivers.RealTimeLogsAlarmReceiver;
import il.co.calrivia.actograph.broadcast_receivers.ScreenChangeReceiver;
import il.co.calrivia.actograph.broadcast_receivers.UserPresentReceiver;
import il.co.calrivia.actograph.data_base.entities.RealTimeLogs;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;
import il.co.calrivia.actograph.managers.FusedLocationManager;
import il.co.calrivia.actograph.managers.UserLogsManager;
import il.co.calrivia.actograph.server_request.RealTimeLogsServiceChangedServerRequest;
import il.co.calrivia.actograph.utils.NotificationCreator;
import il.co.calrivia.intefraces.OnServerRequestDoneListener;
import il.co.calrivia.server_requests.BaseServerRequest;
import il.co.calrivia.server_requests.OptionsRequest;
import il.co.calrivia.server_responses.BaseServerRequestResponse;
import il.co.calrivia.utils.LoggingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * It will get last location every 30 seconds and save it in the DB.
 * It will register all the ACTIONS that are needed for Real time logging.
 */
public class RealTimeLogsService extends Service {
    private List<BroadcastReceiver> registeredReceivers;

    /**
     * 30 seconds as milliseconds, so 30000; the cast to int cannot overflow at this size.
     */
    public static final int LOCATION_INTERVAL = (int) TimeUnit.SECONDS.toMillis(30);
    public static final int NOTIFICATION_ID = 300001;
    /**
     * Static, so every instance shares one handler and runnable; each onCreate replaces both
     * through initLocationHandler.
     */
    private static Handler handler;
    private static Runnable locationRunnable;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RealTimeLogs realTimeLogServiceEvent = saveRealTimeLogServiceEvent(ModeTypeEnum.ON);
        sendRealTimeLogsChangedRequest(app(),realTimeLogServiceEvent);
        // From Android O, a service started with startForegroundService must call startForeground
        // soon after, or the system stops the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this, "App logs Service", null));
        }
        // Drops receivers this instance already holds before registering a fresh set; on a new
        // instance the list is still null and nothing is unregistered.
        unregisterBroadcastReceivers();
        registerBroadcastReceivers();
        UserLogsManager.saveLogToFile("RealTimeLogsService onCreate register to all broadcast receivers");
        // Must run here, because onStartCommand uses the handler and onCreate always runs before
        // the first onStartCommand.
        initLocationHandler();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated for every start command, so each startForegroundService call is matched by a
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this, "App logs Service", null));
        }
        // Called on every start command; it removes any pending run first, so repeated starts do
        // not stack several sampling loops.
        startRepeatingLocationSampling();
        // The system recreates the service after killing it, delivering a null intent on restart.
        return START_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        UserLogsManager.saveLogToFile("start onTaskRemoved");
        // Each of onTaskRemoved and onDestroy records its own OFF event, so one shutdown can
        // store several OFF rows.
        sendDestroyedBroadcast();
        UserLogsManager.saveLogToFile("end onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        UserLogsManager.saveLogToFile("start onDestroy");
        sendDestroyedBroadcast();
        UserLogsManager.saveLogToFile("end onDestroy");
        stopRepeatingLocationSampling();
        unregisterBroadcastReceivers();
        super.onDestroy();
    }


    @Override
    public void onTrimMemory(int level) {
        // Trimming memory does not stop the service, so no OFF event is recorded here.
        UserLogsManager.saveLogToFile("start onTrimMemory");
        UserLogsManager.saveLogToFile("end onTrimMemory");
        super.onTrimMemory(level);

    }

    /**
     * Called on onDestroy() and onTaskRemoved().
     * It will save in DB an OFF ServiceEvent,
     * send it in a server request
     * and broadcast to {@link RealTimeLogsAlarmReceiver}.
     */
    private void sendDestroyedBroadcast() {
        RealTimeLogs realTimeLogServiceEvent = saveRealTimeLogServiceEvent(ModeTypeEnum.OFF);
        sendRealTimeLogsChangedRequest(app(),realTimeLogServiceEvent);
        Intent intent = new Intent(this, RealTimeLogsAlarmReceiver.class);
        intent.setAction(getResources().getString(R.string.alarm_intent_action_real_time));
        intent.putExtra(RealTimeLogsAlarmReceiver.MODE, RealTimeLogsAlarmReceiver.DESTROYED_MODE);
        sendBroadcast(intent);
    }


    /**
     * Save last location in Room DB.
     */
    private static void saveToRoomDB(Location location) {
        // Speed accuracy exists only from API 26; older devices store "0.0", the text of 0f.
        String speedAccuracy = Float.toString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? location.getSpeedAccuracyMetersPerSecond() : 0f);
        // Speed and speed accuracy are stored as text, so 1.5f becomes "1.5".
        il.co.calrivia.actograph.data_base.entities.Location locationEntity = new il.co.calrivia.actograph.data_base.entities.Location(null, location.getLatitude(), location.getLongitude(), location.getProvider(), Float.toString(location.getSpeed()), speedAccuracy);
        IFeelApplication.getApp().getDatabaseManager().insertLocation(locationEntity);
    }


    // BROADCAST RECEIVER REGISTRATION
    private void registerBroadcastReceivers() {
        // A new list on every call; receivers are registered on the application context rather
        // than the service.
        registeredReceivers = new ArrayList<>();
        registerBroadcastReceiver(new DozeModeChangeReceiver(), PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED); //DozeModeChangeReceiver
        registerBroadcastReceiver(new DevicePowerChangeReceiver(), Intent.ACTION_SHUTDOWN); //DevicePowerChangeReceiver
        registerBroadcastReceiver(new UserPresentReceiver(), Intent.ACTION_USER_PRESENT); //USER PRESENT

        registerBroadcastReceiver(new ConnectivityReceiver(), ConnectivityManager.CONNECTIVITY_ACTION); //CONNECTIVITY ,WIFI NETWORK MANAGER

        // Screen on and off each get their own receiver instance and registration, and both are
        // tracked for unregistering.
        registerBroadcastReceiver(new ScreenChangeReceiver(), Intent.ACTION_SCREEN_ON);  //SCREENchangeReceiver
        registerBroadcastReceiver(new ScreenChangeReceiver(), Intent.ACTION_SCREEN_OFF);  //SCREENchangeReceiver

        registerBroadcastReceiver(new AirplaneModeChangeReceiver(), Intent.ACTION_AIRPLANE_MODE_CHANGED); //AirplaneModeChangeReceiver

        registerBroadcastReceiver(new LocationChangeReceiver(), LocationManager.PROVIDERS_CHANGED_ACTION); //LocationChangeReceiver

        registerBroadcastReceiver(new BluetoothChangeReceiver(), BluetoothAdapter.ACTION_STATE_CHANGED);  //BluetoothChangeReceiver

        registerBroadcastReceiver(new BatteryPluggedChangeReceiver(), Intent.ACTION_POWER_CONNECTED); //BatteryPluggedChangeReceiver
        registerBroadcastReceiver(new BatteryPluggedChangeReceiver(), Intent.ACTION_POWER_DISCONNECTED); //BatteryPluggedChangeReceiver
    }

    /**
     * All given actions share one filter and one receiver; every receiver is kept in the list so
     * it can be unregistered later.
     */
    private void registerBroadcastReceiver(BroadcastReceiver receiver, String... intents) {
        IntentFilter intentFilter = new IntentFilter();
        for (String intent : intents) {
            intentFilter.addAction(intent);
        }
        getApplicationContext().registerReceiver(receiver, intentFilter);
        registeredReceivers.add(receiver);
    }

    private void unregisterBroadcastReceivers() {
        // The list is null until registerBroadcastReceivers has run once.
        if (registeredReceivers != null && !registeredReceivers.isEmpty()) {
            for (BroadcastReceiver registeredReceiver : registeredReceivers) {
                getApplicationContext().unregisterReceiver(registeredReceiver);
            }
        }
    }


    private IFeelApplication app() {
        return (IFeelApplication) getApplication();
    }

    public static RealTimeLogs saveRealTimeLogServiceEvent(ModeTypeEnum mModeTypeEnum) {
        return saveRealTimeLogServiceEvent(mModeTypeEnum, null);
    }

    /**
     * @return return the current {@link RealTimeLogs} event that save in DB.
     */
    public static RealTimeLogs saveRealTimeLogServiceEvent(ModeTypeEnum mModeTypeEnum, EventTypeEnum event) {
        // Returns the same object that was handed to the insert, now with its id.
        RealTimeLogs realTimeLogs = new RealTimeLogs(null, mModeTypeEnum, event);
        IFeelApplication.getApp().getDatabaseManager().insertRealTimeLog(realTimeLogs);
        return realTimeLogs;
    }


    /**
     * Sending {@link RealTimeLogs } change mode to the server
     *
     * @param realTimeLogServiceEvent {@link RealTimeLogs }
     */
    public static void sendRealTimeLogsChangedRequest(IFeelApplication baseApplication, RealTimeLogs realTimeLogServiceEvent) {
        UserLogsManager.saveLogToFile("Sending Realtime Logs");
        // The request is queued only when the silent-login user has an email; otherwise the event
        // exists only in the DB.
        String email = baseApplication.getUserAccountManager().createSignUpUserForSilentLogin().getEmail();
        RealTimeLogsServiceChangedServerRequest request = new RealTimeLogsServiceChangedServerRequest(email, realTimeLogServiceEvent, new OnServerRequestDoneListener() {
            @Override
            public void onSuccess(String requestName, BaseServerRequest request, BaseServerRequestResponse mResponse) {
                UserLogsManager.saveLogToFile("Realtime Logs OnSuccess : " + requestName + "\n" + request.getApiCallLog() + "\n" + request.getParams());
            }

            @Override
            public void onFailure(String requestName, BaseServerRequest request, BaseServerRequestResponse.ServerRequestFailureResponse serverRequestFailureResponse) {
                UserLogsManager.saveLogToFile("Realtime Logs OnFailure : " + requestName + "\n" + request.getApiCallLog() + "\n" + request.getParams() + "\n" + serverRequestFailureResponse.getErrorId() + "\n" + serverRequestFailureResponse.getResponseMessage() + "\n" + serverRequestFailureResponse.getContent());
            }
        });

        OptionsRequest options = new OptionsRequest(false, false, false);
        options.setCheckRestartApp(false);
        if (email != null) {
            request.setOptionsRequest(options);
            // This can run from static callers such as stopService while the service is not
            // running, so the request manager is initialised on demand.
            if (!baseApplication.getRequestManager().isInitialized()) {
                baseApplication.getRequestManager().init();
            }
            baseApplication.getRequestManager().addToRequestQueue(request);
        }
    }


    /**
     * Initialize {@link Runnable} for every scheduled location sampling
     */
    private void initLocationHandler() {
        handler = new Handler();
        // Each run fetches the last location and then reposts itself, giving one sample every 30
        // seconds until removeCallbacks breaks the chain.
        locationRunnable = () -> {
            app().getFusedLocationManager().getLastKnownLocation(onLocationResultListener);
            handler.postDelayed(locationRunnable, LOCATION_INTERVAL);
        };
    }

    /**
     * Schedule single location sampling
     */
    private void startRepeatingLocationSampling() {
        // The first sample comes after one interval, not at once.
        handler.removeCallbacks(locationRunnable);
        handler.postDelayed(locationRunnable, LOCATION_INTERVAL);
    }

    /**
     * Stop any scheduled location sampling
     */
    private void stopRepeatingLocationSampling() {
        handler.removeCallbacks(locationRunnable);
    }

    /**
     * Permission is checked when a result arrives; without it the location is logged as missing
     * and not saved.
     */
    private static FusedLocationManager.OnLocationResultListener onLocationResultListener = new FusedLocationManager.OnLocationResultListener() {
        @Override
        public void onLocationResult(Location location) {
            if (IFeelApplication.getApp().getLocationManager().hasLocationPermissionAllowed()) {
                LoggingHelper.d("mLocation : " + location.getLatitude() + " ," + location.getLongitude());
                saveToRoomDB(location);
            } else {
                LoggingHelper.d("mLocation : No permissions");
            }

        }

        @Override
        public void onLocationFailed() {

        }
    };

    /**
     * Start this service, as a foreground service from Android O.
     */
    public static void startService(Context context) {
        Intent service = new Intent(context, RealTimeLogsService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
            UserLogsManager.saveLogToFile("startServiceByAction: startForegroundService");
        } else {
            context.startService(service);
            UserLogsManager.saveLogToFile("startServiceByAction: startService");
        }
    }

    /**
     * Save an OFF event without event type and send it to the server.
     */
    public static void stopService(Context context) {
        UserLogsManager.saveLogToFile("stopService OnDestroy");
        RealTimeLogs realTimeLogServiceEvent = saveRealTimeLogServiceEvent(ModeTypeEnum.OFF, EventTypeEnum.NO_TYPE);
        sendRealTimeLogsChangedRequest(IFeelApplication.getApp(),realTimeLogServiceEvent);
        UserLogsManager.saveLogToFile("stopService OnDestroy Finish");
    }
}
