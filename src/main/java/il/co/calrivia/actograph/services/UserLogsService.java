package il.co.calrivia.actograph.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.enums.ActionTypeEnum;
import il.co.calrivia.actograph.managers.UserLogsManager;
import il.co.calrivia.actograph.utils.NotificationCreator;
import il.co.calrivia.actograph.workers.ZipUploadWorker;
import il.co.calrivia.managers.BaseManager;
import il.co.calrivia.managers.TimeManager;
import il.co.calrivia.utils.LoggingHelper;
import il.co.calrivia.utils.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

public class UserLogsService extends Service {

    public static final String KEY_BUNDLE = "bundle";
    private static final String KEY_LAST_SERVICE_RUNNING_TS = "lastServiceRunningTs";
    private static final int START_FOREGROUND_ID = 10000;
    private static final String FILE_NAME = UserLogsManager.class.getName();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Called before super.onCreate, so startForeground comes as early as possible after
        // startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this, "App logs Service", null));
        }
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NotificationCreator.getNotificationId(), NotificationCreator.getNotification(this, "App logs Service", null));
        }
        // Work runs on a new thread, so onStartCommand returns without waiting for it. A sticky
        // restart brings no intent, and runs with the defaults.
        runService(intent != null ? intent : new Intent());
        return super.onStartCommand(intent, flags, startId);
    }

    public static void startServiceByAction(Context context, ActionTypeEnum actionTypeEnum, Bundle bundle) {
        // The alarm is re-armed on every call, before any upload or start decision.
        IFeelApplication.getApp().getUserLogsAlarmManager().startAlarm(context);
        if(bundle == null) {
            bundle = new Bundle();
        }

        boolean isServiceRunning = isServiceRunning(context);
        UserLogsManager.saveLogToFile("startServiceByAction: is service running:" + isServiceRunning);
        //Send FB Log Event
        IFeelApplication.getApp().getAnalyticsManager().sendLogEventFireBase("s3_check_if_upload", bundle);

        //Send Zip Upload
        if (actionTypeEnum == ActionTypeEnum.SEND_DB || isUploadZipFile()) {
            bundle.putString("actionType", actionTypeEnum.name());
            bundle.putLong("timestamp", TimeManager.getCurrentTimeWithOffsetInMilli(context));
            IFeelApplication.getApp().getAnalyticsManager().sendLogEventFireBase("sendZipFromStartServiceByAction", bundle);
            ZipUploadWorker.INSTANCE.s3UploadFile(IFeelApplication.getApp());
        } else {

            if (!isServiceRunning) {
                Intent intent = new Intent(context, UserLogsService.class);
                // Stored as the enum ordinal here; other paths put the name string into the bundle
                // instead.
                intent.putExtra("actionType", actionTypeEnum.ordinal());
                if (bundle != null) {
                    intent.putExtra(KEY_BUNDLE, bundle);
                }
                UserLogsManager.saveLogToFile("startServiceByAction: before start service actionTypeEnum:" + actionTypeEnum.name());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                    UserLogsManager.saveLogToFile("startServiceByAction: startForegroundService");
                    // This analytics event is sent only on the startForegroundService path.
                    sendLogOnServiceStart(bundle, actionTypeEnum);
                } else {
                    context.startService(intent);
                    UserLogsManager.saveLogToFile("startServiceByAction: startService");
                }
            } else {
                // Written by onProcessStarted during a run; it is only logged here.
                long lastServiceRunningTs = NumberUtils.getLongFromString(IFeelApplication.getApp().readFromDisk(FILE_NAME, KEY_LAST_SERVICE_RUNNING_TS));
                long currentTimeTs = TimeManager.getCurrentTimeWithOffsetInMilli(context);

                UserLogsManager.saveLogToFile("startServiceByAction: lastServiceRunningTs: " + lastServiceRunningTs);
                UserLogsManager.saveLogToFile("startServiceByAction: currentTimeTs: " + currentTimeTs);
                UserLogsManager.saveLogToFile("startServiceByAction: currentTimeTs: " + (currentTimeTs - lastServiceRunningTs));
                // Stops the running instance and retries through the same checks, so the alarm,
                // analytics and upload decision all run again.
                stopService(context);
                startServiceByAction(context, actionTypeEnum, bundle);

            }
        }
    }

    public static void sendLogOnServiceStart(Bundle bundle, ActionTypeEnum actionTypeEnum) {
        if(bundle== null){
            bundle = new Bundle();
        }

        bundle.putString("actionType", actionTypeEnum.name());
        IFeelApplication.getApp().getAnalyticsManager().sendLogEventFireBase("startServiceByAction", bundle);
    }


    public void runService(Intent intent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserLogsManager.saveLogToFile("onHandleIntent: service is running");
                    Bundle bundle = intent.getBundleExtra(KEY_BUNDLE);
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    // Defaults to the OPEN_APP ordinal when the intent has no actionType extra.
                    bundle.putInt("actionType", intent.getIntExtra("actionType", ActionTypeEnum.OPEN_APP.ordinal()));
                    initManagers();
                    UserLogsManager userLogsManager = getApp().getUserLogsManager();
                    UserLogsManager.saveLogToFile("onHandleIntent: after get user logs ");
                    // The thread waits until onProcessFinished counts down; if that callback never
                    // fires, the thread waits indefinitely.
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    UserLogsManager.saveLogToFile("onHandleIntent: after CountDownLatch");
                    // Registered before startProcess, so onProcessStarted cannot be missed.
                    userLogsManager.addOnStateChangedListeners(new UserLogsManager.OnStateChangedListener() {
                        @Override
                        public void onProcessStarted() {
                            LoggingHelper.d("onProcessStarted ts: " + TimeManager.getUnixTime());
                            // Records the start time that startServiceByAction reads when the
                            // service is found running.
                            getApp().writeToDisk(FILE_NAME, KEY_LAST_SERVICE_RUNNING_TS, TimeManager.getCurrentTimeWithOffsetInMilli(getApplicationContext()) + "");

                        }

                        @Override
                        public void onProcessFinished() {
                            // Removes itself, so later runs do not trigger this listener or its
                            // latch again.
                            userLogsManager.removeOnStateChangedListeners(this);
                            LoggingHelper.d("onProcessFinished ts: " + TimeManager.getUnixTime());
                            countDownLatch.countDown();
                        }
                    });
                    UserLogsManager.saveLogToFile("onHandleIntent: after addOnStateChangedListeners");
                    userLogsManager.startProcess(bundle);
                    UserLogsManager.saveLogToFile("onHandleIntent: after startProcess");
                    countDownLatch.await();
                    stopSelf();
                } catch (Exception e) {
                    UserLogsManager.saveLogToFile("onHandleIntent: exception message:" + e.getLocalizedMessage());
                }


            }
        }).start();

    }

    /**
     * Each manager is initialised at most once; ones already set up are skipped.
     */
    private void initManagers() {
        for (BaseManager manager : getApp().getManagers()) {
            if (!manager.isInitialized()) {
                manager.init();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserLogsManager.saveLogToFile("onDestroy:");
    }

    private IFeelApplication getApp() {
        return (IFeelApplication) getApplication();
    }

    private static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Android O this lists only the caller's own services, which is enough to find this
        // class.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (UserLogsService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isUploadZipFile() {
        long currentDay = TimeManager.getInstance(IFeelApplication.getApp()).getDayInWeek(TimeManager.getCurrentTimeWithOffsetInMilli(IFeelApplication.getApp()));
        long lastS3SentTs = IFeelApplication.getApp().getUserAccountManager().getLastS3SentTs();
        int uploadDayInWeek = IFeelApplication.getApp().getUserLogsManager().getUploadZipDay();

        Bundle bundle = new Bundle();
        bundle.putInt("day",(int) currentDay);
        bundle.putLong("lastSent",lastS3SentTs);
        bundle.putBoolean("isSameDate",isUploadedAlready());
        IFeelApplication.getApp().getAnalyticsManager().sendLogEventFireBase("s3_check_if_upload_file_day_ok",bundle);

        // Upload if nothing was ever sent, if the gap since the last upload exceeds the interval,
        // or if today is the upload day and no upload happened today.
        return (isFirstUploading(lastS3SentTs) || isLateUploading() || isUploadingDay(currentDay, uploadDayInWeek));

    }

    private static boolean isLateUploading() {
        long intervalInMillis = getIntervalInMillis();
        long lastSentIntervalMillis = getIntervalFromLastSentMillis();
        // Strictly greater; a gap exactly equal to the interval is handled by isUploadingDay.
        return lastSentIntervalMillis > intervalInMillis;
    }


    private static boolean isUploadingDay(long currentDay, int uploadDayInWeek) {
        long intervalInMillis = getIntervalInMillis();
        long lastSentIntervalMillis = getIntervalFromLastSentMillis();
        return (currentDay == uploadDayInWeek || lastSentIntervalMillis == intervalInMillis) && !isUploadedAlready();
    }

    private static long getIntervalFromLastSentMillis() {
        long lastS3SentTs = IFeelApplication.getApp().getUserAccountManager().getLastS3SentTs();
        return TimeManager.getCurrentTimeWithOffsetInMilli(IFeelApplication.getApp()) - lastS3SentTs;
    }

    private static long getIntervalInMillis() {
        long uploadZipDayInterval = IFeelApplication.getApp().getUserLogsManager().getUploadZipFileDayInterval();
        // Days to milliseconds in long arithmetic, so a 7-day interval is 7 × 86,400,000 =
        // 604,800,000.
        return uploadZipDayInterval * TimeManager.DAY;
    }

    /**
     * Compares calendar days as yyyyMMdd strings in the default time zone; any exception counts as
     * not uploaded.
     */
    private static boolean isUploadedAlready() {
        try {

            Date dateLastSent = new Date(IFeelApplication.getApp().getUserAccountManager().getLastS3SentTs());
            Date dateNow = new Date(TimeManager.getCurrentTimeWithOffsetInMilli(IFeelApplication.getApp()));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

            return sdf.format(dateLastSent).equals(sdf.format(dateNow));

        } catch (Exception e) {
            return false;
        }
    }

    private static void stopService(Context context) {
        Intent intent = new Intent(context, UserLogsService.class);
        context.stopService(intent);
        IFeelApplication.getApp().getAnalyticsManager().sendLogEventFireBase("stopService");
    }

    private static boolean isFirstUploading(long lastS3SentTs) {
        // A zero timestamp means no upload has ever been recorded.
        return lastS3SentTs == 0L;
    }


}
