/*
 * Registers repeating broadcast alarms. One fires UserLogsAlarmReceiver every few hours to collect
 * data, and one fires RealTimeLogsAlarmReceiver every configured number of seconds. startAlarm
 * reads both intervals and aligns each first trigger to the next whole multiple of its interval
 * through getTriggerAtMilli. It then hands everything to startAlarmManager, which skips
 * registration when a matching pending intent already exists. The real-time interval is kept
 * through readFromDisk and writeToDisk under one file name and key, with 30 minutes as the
 * default.
 */
package il.co.calrivia.actograph.alarm_managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.R;
import il.co.calrivia.actograph.broadcast_receivers.LocationAlarmReceiver;
import il.co.calrivia.actograph.broadcast_receivers.RealTimeLogsAlarmReceiver;
import il.co.calrivia.actograph.broadcast_receivers.UserLogsAlarmReceiver;
import il.co.calrivia.actograph.enums.ActionTypeEnum;
import il.co.calrivia.actograph.managers.UserLogsManager;
import il.co.calrivia.utils.NumberUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Schedules the repeating alarms that collect the user logs and wake up the real time logs service.
 */
public class UserLogsAlarmManager
{
    /**
     * File name and keys passed to the application's disk read and write helpers.
     */
    private static final String FILE_NAME = "il.co.calrivia.actograph.alarm_managers.UserLogsAlarmManager";
    private static final String KEY_COLLECT_LOCATION_INTERVAL_TS = "collectLocationIntervalSecondsTs";
    private static final String KEY_COLLECT_REAL_TIME_INTERVAL_TS = "collectRealTimeIntervalSecondsTs";

    /**
     * Separate request codes keep each alarm's pending intent distinct, so the existence check in
     * startAlarmManager tests each alarm on its own.
     */
    private static final int REQUEST_CODE_COLLECT_DATA = 10000;
    private static final int REQUEST_CODE_LOCATION = 20000;
    private static final int REQUEST_CODE_REAL_TIME = 30000;

    private static UserLogsAlarmManager userLogsAlarmManager;

    private UserLogsAlarmManager()
    {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static UserLogsAlarmManager getInstance()
    {
        if (userLogsAlarmManager == null)
        {
            userLogsAlarmManager = new UserLogsAlarmManager();
        }
        return userLogsAlarmManager;
    }

    public void startAlarm(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without the alarm service nothing is scheduled and the method returns.
        if (alarmManager == null) return;

        // This interval is in hours, and its first trigger lands on the next hour of day that
        // divides evenly by it.
        int collectEachXHoursInterval = app().getUserLogsManager().getCollectDataHourInterval();
        startCollectDataAlarm(context, alarmManager, REQUEST_CODE_COLLECT_DATA,
                        collectEachXHoursInterval,
                        getTriggerAtMilli(collectEachXHoursInterval, Calendar.HOUR_OF_DAY),
                        UserLogsManager.CollectTypeEnum.COLLECT_DATA);

        // This interval is in seconds, and its first trigger is aligned within the current hour.
        int collectRealTimeEachXSecondsInterval = getWakeupRealTimeServiceSecondsInterval(app());
        startCollectRealTimeAlarm(context, alarmManager,
                collectRealTimeEachXSecondsInterval,
                getTriggerAtMilli(collectRealTimeEachXSecondsInterval, Calendar.SECOND));


    }

    private void startCollectDataAlarm(Context context, AlarmManager alarmManager, int requestCode, int interval, long timeToTriggerMilli, UserLogsManager.CollectTypeEnum collectType)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("actionType", ActionTypeEnum.ALARM_MANAGER.ordinal());
        bundle.putInt("collectType", collectType.ordinal());
        String action = context.getResources().getString(R.string.alarm_intent_action_user_logs);
        // startAlarmManager expects seconds, so the hour count is converted here: 6 hours becomes
        // 21600 seconds.
        startAlarmManager(context, alarmManager, action, bundle, requestCode, UserLogsAlarmReceiver.class, (int) TimeUnit.HOURS.toSeconds(interval), timeToTriggerMilli);

        // The same bundle then gains the action, interval and trigger time, so the analytics event
        // records what was scheduled.
        bundle.putString("action", action);
        bundle.putInt("interval", interval);
        bundle.putLong("triggerAtMilli", timeToTriggerMilli);
        IFeelApplication.getApp().getAnalyticsManager().sendLogEventFireBase("s3_start_alarm", bundle);
    }

    private void startCollectLocationAlarm(Context context, AlarmManager alarmManager, int interval, long timeToTriggerMilli)
    {
        startAlarmManager(context, alarmManager, context.getResources().getString(R.string.alarm_intent_action_location), null, REQUEST_CODE_LOCATION,
                LocationAlarmReceiver.class, interval, timeToTriggerMilli);
    }

    private void startCollectRealTimeAlarm(Context context, AlarmManager alarmManager, int interval, long timeToTriggerMilli)
    {
        startAlarmManager(context, alarmManager, context.getResources().getString(R.string.alarm_intent_action_real_time), null, REQUEST_CODE_REAL_TIME,
                RealTimeLogsAlarmReceiver.class, interval, timeToTriggerMilli);
    }

    private void startAlarmManager(Context context, AlarmManager alarmManager, String actionKey, Bundle bundle, int requestCode, Class<?> receiverClass,
                                   int interval, long triggerAtMilli)
    {
        Intent intent = new Intent(context, receiverClass);
        intent.setAction(actionKey);
        if (bundle != null) intent.putExtras(bundle);
        PendingIntent pendingIntent = null;

        //Create a new pending intent only if it does not exist.
        boolean hasAlarm = false;
        // FLAG_NO_CREATE returns null when no pending intent matches this request code and intent,
        // so a non-null result is treated as an alarm already in place. Intent matching ignores
        // extras, so a changed interval or trigger time is not applied while the old pending
        // intent exists.
        if (PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE) != null)
        {
            hasAlarm = true;
        }

        UserLogsManager.saveLogToFile("UserLogsAlarmManager startAlarm request code" + requestCode + " hasAlarm: " + hasAlarm);
        if (!hasAlarm)
        {
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the new one carries the
            // current extras.
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            long intervalMillis = TimeUnit.SECONDS.toMillis(interval);
            // RTC_WAKEUP reads triggerAtMilli as wall-clock time and wakes the device when it
            // fires. The repeat period is the interval in milliseconds: 1800 seconds gives
            // 1800000.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMilli, intervalMillis, pendingIntent);
            UserLogsManager.saveLogToFile("UserLogsAlarmManager startAlarm request code" + requestCode + " triggerAtMilli: " + triggerAtMilli);
            UserLogsManager.saveLogToFile("UserLogsAlarmManager startAlarm request code" + requestCode + "interval: " + intervalMillis);
        }
    }


    /**
     * return app instance
     *
     * @return: IFeelApplication instance
     */
    private IFeelApplication app()
    {
        return IFeelApplication.getApp();
    }


    /**
     * Rounds the given Calendar field up to the next multiple of intervalTime and zeroes the
     * smaller fields; seconds count from the top of the hour. With a 6-hour step, 13:20 gives
     * 18:00. An exact multiple moves to the next one, so 12:00 gives 18:00. An intervalTime of 0
     * throws ArithmeticException.
     */
    private long getTriggerAtMilli(int intervalTime, int intervalType)
    {
        Calendar calendar = Calendar.getInstance();
        int currentTime = calendar.get(intervalType);
        // For seconds the count runs from the top of the hour: at 10:07:30 it is 30 + 7 * 60 =
        // 450.
        if (Calendar.SECOND == intervalType) currentTime += calendar.get(Calendar.MINUTE) * 60;

        //Get the next number that is dividable with the interval without remainder
        do
        {
            // The loop always moves at least one step, so an exact multiple advances to the next
            // one. With 1800 seconds, 450 climbs to 1800.
            currentTime++;
        }
        while (currentTime % intervalTime != 0);

        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (Calendar.HOUR_OF_DAY == intervalType)
        {
            calendar.set(Calendar.HOUR_OF_DAY, currentTime);
        }
        else if (Calendar.MINUTE == intervalType)
        {
            calendar.set(Calendar.MINUTE, currentTime);
        }
        // Calendar is lenient by default, so an out-of-range value rolls over. SECOND set to 1800
        // with minutes zeroed yields 10:30:00, and HOUR_OF_DAY set to 24 yields midnight of the
        // next day.
        calendar.set(intervalType, currentTime);
        return calendar.getTimeInMillis();
    }


    public static int getWakeupRealTimeServiceSecondsInterval(IFeelApplication baseApplication)
    {
        int timeInterval = NumberUtils.getIntegerFromString(baseApplication.readFromDisk(FILE_NAME, KEY_COLLECT_REAL_TIME_INTERVAL_TS), -1);
        // When the helper yields its -1 default, the interval falls back to 30 minutes, that is
        // 1800 seconds.
        if(timeInterval == -1)
        {
            timeInterval = (int) TimeUnit.MINUTES.toSeconds(30);
        }
        return timeInterval;
    }

    public static void setWakekupRealTimeServiceSecondsInterval(IFeelApplication baseApplication, int value)
    {
        // Stored as a decimal string under the same file name and key that the getter reads.
        baseApplication.writeToDisk(FILE_NAME, KEY_COLLECT_REAL_TIME_INTERVAL_TS, "" + value);
    }
}
