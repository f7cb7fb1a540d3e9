/*
 * Tests of the alarms the user-logs alarm manager schedules, read through Robolectric's
 * ShadowAlarmManager. They check which receivers get alarms, their request codes, intervals and
 * first triggers, and that a second start leaves existing alarms alone. They also check that
 * firing each alarm starts its matching service. The helpers find an alarm by its receiver's class
 * name and wait for the next started service.
 */
package il.co.calrivia.actograph.alarm_managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.R;
import il.co.calrivia.actograph.broadcast_receivers.LocationAlarmReceiver;
import il.co.calrivia.actograph.broadcast_receivers.RealTimeLogsAlarmReceiver;
import il.co.calrivia.actograph.broadcast_receivers.UserLogsAlarmReceiver;
import il.co.calrivia.actograph.enums.ActionTypeEnum;
import il.co.calrivia.actograph.managers.UserLogsManager;
import il.co.calrivia.actograph.services.RealTimeLogsService;
import il.co.calrivia.actograph.services.UserLocationService;
import il.co.calrivia.actograph.services.UserLogsService;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class UserLogsAlarmManagerTest extends AppTestCase {
    /**
     * Robolectric resets system services between tests, so each test sees only its own alarms.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUpAlarms() {
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void collectDataAndRealTimeAlarmsAreScheduledOnceFromTheNextBoundary() {
        // a minute's interval: the next boundary is the next whole minute
        UserLogsAlarmManager.setWakekupRealTimeServiceSecondsInterval(app, 60);
        // Read before startAlarm, so each first trigger must fall after this time and at most one
        // interval later.
        long now = System.currentTimeMillis();
        app.getUserLogsAlarmManager().startAlarm(app);

        ScheduledAlarm collect = alarm(UserLogsAlarmReceiver.class);
        assertEquals(10000, shadowOf(collect.operation).getRequestCode());
        // The collect-data alarm repeats every 3 hours and starts from a whole 3-hour mark of the
        // day.
        assertRepeatsFromNextBoundary(now, collect, TimeUnit.HOURS.toMillis(3));
        ScheduledAlarm realTime = alarm(RealTimeLogsAlarmReceiver.class);
        assertEquals(30000, shadowOf(realTime.operation).getRequestCode());
        // Uses the 60 s set above. With now at 10:15:20, the alarm is first due at 10:16:00.
        assertRepeatsFromNextBoundary(now, realTime, TimeUnit.MINUTES.toMillis(1));

        // an alarm already set is left as it is
        UserLogsAlarmManager.setWakekupRealTimeServiceSecondsInterval(app, 600);
        // Although the interval is now 600 s, the real-time alarm keeps its first trigger and its
        // one-minute interval, and no third alarm is added.
        app.getUserLogsAlarmManager().startAlarm(app);
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(realTime.triggerAtTime, alarm(RealTimeLogsAlarmReceiver.class).triggerAtTime);
        assertEquals(realTime.interval, alarm(RealTimeLogsAlarmReceiver.class).interval);
    }

    @Test
    public void alarmsStartTheirServices() {
        // uploaded today, so the alarm runs the user-logs service rather than an upload
        app.getUserAccountManager().saveS3Sent();
        app.getUserLogsAlarmManager().startAlarm(app);

        // fireAlarm sends the alarm's PendingIntent, so the receiver runs and starts the service.
        alarms.fireAlarm(alarm(UserLogsAlarmReceiver.class));
        Intent userLogs = nextStartedService(UserLogsService.class);
        // The action type and the collect type travel as enum ordinals, so reordering either enum
        // changes these values.
        assertEquals(ActionTypeEnum.ALARM_MANAGER.ordinal(), userLogs.getIntExtra("actionType", -1));
        assertEquals(UserLogsManager.CollectTypeEnum.COLLECT_DATA.ordinal(),
                userLogs.getBundleExtra(UserLogsService.KEY_BUNDLE).getInt("collectType", -1));

        alarms.fireAlarm(alarm(RealTimeLogsAlarmReceiver.class));
        nextStartedService(RealTimeLogsService.class);
    }

    @Test
    public void locationAlarmRunsUserLocationServiceWhichStops() {
        // Sent directly as a broadcast with the location action, without going through
        // AlarmManager.
        app.sendBroadcast(new Intent(app, LocationAlarmReceiver.class).setAction(app.getString(R.string.alarm_intent_action_location)));
        // Robolectric records the start but does not run the service. buildService creates it from
        // the recorded intent and delivers one start command with flags 0 and start id 1.
        ServiceController<UserLocationService> service = Robolectric.buildService(UserLocationService.class,
                nextStartedService(UserLocationService.class)).create().startCommand(0, 1);

        // Shows that the service called startForeground with a notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // The service stops itself once its work ends; destroy then completes the lifecycle.
        runUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    private ScheduledAlarm alarm(Class<?> receiver) {
        // Matches the class name of the component in the alarm's saved intent; get throws
        // NoSuchElementException when no alarm targets that receiver.
        return alarms.getScheduledAlarms().stream()
                .filter(alarm -> receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().get();
    }

    private Intent nextStartedService(Class<?> service) {
        // peek waits without removing the intent. getNextStartedService then removes it, so each
        // call consumes one start and checks its service class.
        runUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * A wake-up alarm repeating every interval, first due at the next whole interval of the day.
     */
    private static void assertRepeatsFromNextBoundary(long now, ScheduledAlarm alarm, long interval) {
        // RTC_WAKEUP: triggers are wall-clock times and wake the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(interval, alarm.interval);
        // The upper bound is inclusive, so a now sitting exactly on a boundary still passes with a
        // trigger one full interval later.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + interval);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.triggerAtTime);
        // Fields are read in the default time zone, so boundaries count from local midnight.
        long sinceMidnight = TimeUnit.HOURS.toMillis(trigger.get(Calendar.HOUR_OF_DAY)) + TimeUnit.MINUTES.toMillis(trigger.get(Calendar.MINUTE))
                + TimeUnit.SECONDS.toMillis(trigger.get(Calendar.SECOND)) + trigger.get(Calendar.MILLISECOND);
        // 10:16:00 is 36,960,000 ms after midnight, a multiple of 60,000. For 3 hours, 12:00:00 is
        // 43,200,000 ms, which is 4 × 10,800,000.
        assertEquals(0, sinceMidnight % interval);
    }
}
