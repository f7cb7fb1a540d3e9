/*
 * Tests the real-time logs service. The main screen must start it and schedule two alarms, and
 * creating it stores and reports an ON row. Trimming memory stores nothing, while task removal and
 * destruction store and report OFF and notify the alarm receiver. While running, it samples
 * location every 30 seconds into rows and asks for background permission when that is missing.
 * Rows are counted through LoggedRows and reports through the backend's received requests, each
 * measured against a baseline taken first.
 */
package il.co.calrivia.actograph.services;

import static il.co.calrivia.actograph.enums.ModeTypeEnum.OFF;
import static il.co.calrivia.actograph.enums.ModeTypeEnum.ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.broadcast_receivers.RealTimeLogsAlarmReceiver;
import il.co.calrivia.actograph.data_base.LoggedRows;
import il.co.calrivia.actograph.enums.ModeTypeEnum;
import il.co.calrivia.activities.BaseFragmentActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

public class RealTimeLogsServiceTest extends AppTestCase {
    /**
     * Backend request name for every ON/OFF report; reports carry the mode as the enum's ordinal
     * in string form.
     */
    private static final String REPORT = "realTimeLogsServiceChanged";

    @Test
    public void mainScreenStartsTheServiceAndTheAlarms() {
        startApp();

        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(intent -> RealTimeLogsService.class.getName().equals(intent.getComponent().getClassName())));
        // Exactly two alarms are expected, so any other alarm scheduled during start-up would
        // change this count.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void onAndOffAreStoredAndReported() {
        keepSignedInParticipant();
        long onReports = reports(ON);
        long offReports = reports(OFF);
        ServiceController<RealTimeLogsService> service = Robolectric.buildService(RealTimeLogsService.class).create();
        // The ON row and its report both arrive after create returns, so the test waits for both.
        runUntil(() -> LoggedRows.logs(ON, null) == 1 && reports(ON) > onReports);
        // the report names the stored row
        Map<String, String> report = backend.received(REPORT).stream()
                .filter(r -> String.valueOf(ON.ordinal()).equals(r.get("mode"))).skip(onReports).findFirst().get();
        assertEquals(PARTICIPANT_EMAIL, report.get("user_identifier"));
        // The report's id must name the stored row; 1 is expected because this is the only ON row
        // stored.
        assertEquals("1", report.get("id"));

        // trimmed memory leaves the service running: nothing is stored
        service.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        // Idling lets any work posted by onTrimMemory run before the OFF rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, LoggedRows.logs(OFF, null));
        // task removal and destruction each store and report OFF, and tell the alarm receiver,
        // which stores and reports OFF as well
        service.get().onTaskRemoved(null);
        service.destroy();
        // Two broadcasts, each giving a row from the service and a row from the receiver, make 4
        // OFF rows. Reports use >= so any extra OFF reports do not stall the wait.
        runUntil(() -> LoggedRows.logs(OFF, null) == 4 && reports(OFF) >= offReports + 4);
        // Only explicit broadcasts to the receiver with DESTROYED_MODE count; the default 0 covers
        // intents that lack the extra.
        assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(intent -> intent.getComponent() != null
                && RealTimeLogsAlarmReceiver.class.getName().equals(intent.getComponent().getClassName())
                && intent.getIntExtra(RealTimeLogsAlarmReceiver.MODE, 0) == RealTimeLogsAlarmReceiver.DESTROYED_MODE).count());
    }

    @Test
    public void locationIsSampledEvery30SecondsIntoRows() {
        // Both location permissions are granted so sampling proceeds without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Robolectric.buildService(RealTimeLogsService.class).create().startCommand(0, 1);

        // with no fix known yet, the first sample asks the providers for one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // At 29 seconds there is still no GPS listener, which pins the first sample to the
        // 30-second mark.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        runUntil(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.08);
        fix.setLongitude(34.78);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix answers the request and must be stored as exactly one row with these
        // coordinates and provider.
        shadowOf(locationManager).simulateLocation(fix);
        runUntil(() -> LoggedRows.locations(32.08, 34.78, LocationManager.GPS_PROVIDER) == 1);

        // 30 s later the last known fix is sampled
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // A second row with the same coordinates shows the later sample reused the last known fix.
        runUntil(() -> LoggedRows.locations(32.08, 34.78, LocationManager.GPS_PROVIDER) == 2);
    }

    @Test
    public void locationSamplingAsksForTheMissingBackgroundPermission() {
        BaseFragmentActivity activity = startApp();
        // Only fine location is granted; background location is left missing on purpose.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(RealTimeLogsService.class).create().startCommand(0, 1);

        // After one sampling interval, the permission request must have gone through the started
        // activity with the shared request code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(BaseFragmentActivity.REQUEST_CODE_ASK_PERMISSIONS, request.requestCode);
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
    }

    /**
     * Counts received reports whose mode string equals the given mode's ordinal.
     */
    private static long reports(ModeTypeEnum mode) {
        return backend.received(REPORT).stream().filter(report -> String.valueOf(mode.ordinal()).equals(report.get("mode"))).count();
    }
}
