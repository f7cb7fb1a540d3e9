/*
 * Checks that system broadcasts and shadowed system-state changes become stored event rows with
 * the expected type and mode. Before each test, a signed-in participant is kept and
 * RealTimeLogsService is created. Each case then sends an intent through the app context or
 * changes a Robolectric shadow. stores() counts matching rows through LoggedRows before and after
 * the change, and demands exactly one new row. The doze and shutdown cases also count reports the
 * backend received under REPORT. The boot and leave-doze cases read the service starts and alarms
 * recorded on the application shadow.
 */
package il.co.calrivia.actograph.broadcast_receivers;

import static il.co.calrivia.actograph.enums.EventTypeEnum.AIRPLANE;
import static il.co.calrivia.actograph.enums.EventTypeEnum.BLUETOOTH_DEVICE;
import static il.co.calrivia.actograph.enums.EventTypeEnum.CHARGE_DEVICE;
import static il.co.calrivia.actograph.enums.EventTypeEnum.DOZE_MODE_DEVICE;
import static il.co.calrivia.actograph.enums.EventTypeEnum.LOCATION_DEVICE;
import static il.co.calrivia.actograph.enums.EventTypeEnum.MOBILE_NETWORK_DEVICE;
import static il.co.calrivia.actograph.enums.EventTypeEnum.POWER_DEVICE;
import static il.co.calrivia.actograph.enums.EventTypeEnum.SCREEN_DEVICE;
import static il.co.calrivia.actograph.enums.EventTypeEnum.WIFI_DEVICE;
import static il.co.calrivia.actograph.enums.ModeTypeEnum.OFF;
import static il.co.calrivia.actograph.enums.ModeTypeEnum.ON;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.data_base.LoggedRows;
import il.co.calrivia.actograph.enums.ActionTypeEnum;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;
import il.co.calrivia.actograph.services.RealTimeLogsService;
import il.co.calrivia.actograph.services.UserLogsService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

/**
 * Each system broadcast reaches the receiver RealTimeLogsService registers (or the manifest's, for
 * boot) and stores one event in its period.
 */
public class ReceiversTest extends AppTestCase {
    /**
     * Name of the backend request whose received bodies offReports filters.
     */
    private static final String REPORT = "realTimeLogsServiceChanged";
    /**
     * Controller of the service created before each test; the device-state test destroys it to
     * check that a recreated service does not listen twice.
     */
    private ServiceController<RealTimeLogsService> service;

    @Before
    public void startRealTimeLogsService() {
        // The participant is kept before the service is created, and offReports later matches
        // reports by that participant's PARTICIPANT_EMAIL.
        keepSignedInParticipant();
        // create() runs only onCreate, which is enough for the receivers the service registers to
        // receive the broadcasts sent below.
        service = Robolectric.buildService(RealTimeLogsService.class).create();
    }

    @Test
    public void deviceStateBroadcastsStoreTheirEvents() {
        // Rows pile up across these calls in one database, so stores() compares each count with
        // the one taken just before its own broadcast rather than with zero.
        stores(send(new Intent(Intent.ACTION_SCREEN_ON)), SCREEN_DEVICE, ON);
        stores(send(new Intent(Intent.ACTION_SCREEN_OFF)), SCREEN_DEVICE, OFF);
        // USER_PRESENT also stores SCREEN_DEVICE ON, a second row of that pair; the relative count
        // in stores() keeps the first row from mattering.
        stores(send(new Intent(Intent.ACTION_USER_PRESENT)), SCREEN_DEVICE, ON);
        stores(send(new Intent(Intent.ACTION_POWER_CONNECTED)), CHARGE_DEVICE, ON);
        stores(send(new Intent(Intent.ACTION_POWER_DISCONNECTED)), CHARGE_DEVICE, OFF);
        // The airplane intent carries no state extra, so the ON mode can only come from the
        // setting switched here first.
        ShadowSettings.setAirplaneMode(true);
        stores(send(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED)), AIRPLANE, ON);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // No intent is sent here: the OFF row must follow from the provider change made through
        // the location shadow alone.
        stores(() -> shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false), LOCATION_DEVICE, OFF);

        // a state between off and on has no mode: nothing is stored for it
        app.sendBroadcast(bluetooth(BluetoothAdapter.STATE_TURNING_OFF));
        // The TURNING_OFF broadcast just above is not awaited; this STATE_OFF broadcast must add
        // exactly one OFF row.
        stores(send(bluetooth(BluetoothAdapter.STATE_OFF)), BLUETOOTH_DEVICE, OFF);
        // The sum over both modes is 1, which shows the in-between state added no row of either
        // mode.
        assertEquals(1, LoggedRows.events(BLUETOOTH_DEVICE, OFF) + LoggedRows.events(BLUETOOTH_DEVICE, ON));

        // the service destroyed and created again listens once
        service.destroy();
        // A fresh service after destroy: if the destroyed one's receiver still listened, the next
        // screen broadcast would store two rows and the exact +1 check in stores() would fail.
        Robolectric.buildService(RealTimeLogsService.class).create();
        stores(send(new Intent(Intent.ACTION_SCREEN_ON)), SCREEN_DEVICE, ON);
    }

    @Test
    public void connectivityStoresNetworkSwitches() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The receiver reads the active network from the connectivity shadow, not from the intent,
        // so it is set before each broadcast.
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        stores(send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)), WIFI_DEVICE, ON);

        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        // Switching from wifi to mobile stores MOBILE ON, and the check below shows it also closes
        // the wifi that was active with one WIFI OFF row.
        stores(send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)), MOBILE_NETWORK_DEVICE, ON);
        assertEquals(1, LoggedRows.events(WIFI_DEVICE, OFF));

        // A null active network means no connection at all: the mobile link is closed, and WIFI
        // OFF stays at 1 because wifi was not active.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        stores(send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)), MOBILE_NETWORK_DEVICE, OFF);
        assertEquals(1, LoggedRows.events(WIFI_DEVICE, OFF));

        // a switch right after another reads what the first one wrote
        for (NetworkInfo active : new NetworkInfo[]{network(ConnectivityManager.TYPE_WIFI), null}) {
            // Wifi, then no network, in quick succession: the main looper is idled after each
            // broadcast, but the test does not wait for rows in between.
            shadowOf(connectivity).setActiveNetworkInfo(active);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The second switch can only write the second WIFI OFF if it sees the WIFI ON the first
        // switch stored. Wifi rows total 2 ON (one from the start, one from the loop) and 2 OFF.
        runUntil(() -> LoggedRows.events(WIFI_DEVICE, OFF) == 2);
        assertEquals(2, LoggedRows.events(WIFI_DEVICE, ON));
    }

    @Test
    public void dozeAndShutdownStoreTheirEventAndReportTheServiceOff() {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Report counts are taken before the changes and later compared with greater-than, so only
        // reports sent during this test count.
        long dozeReports = offReports(DOZE_MODE_DEVICE);
        long shutdownReports = offReports(POWER_DEVICE);
        // Entering idle mode through the power shadow is the whole trigger for the
        // DOZE_MODE_DEVICE OFF row.
        stores(() -> shadowOf(power).setIsDeviceIdleMode(true), DOZE_MODE_DEVICE, OFF);
        stores(send(new Intent(Intent.ACTION_SHUTDOWN)), POWER_DEVICE, OFF);

        // Besides the event row, each of the two off events also leaves exactly one OFF row in the
        // logs table.
        assertEquals(1, LoggedRows.logs(OFF, DOZE_MODE_DEVICE));
        assertEquals(1, LoggedRows.logs(OFF, POWER_DEVICE));
        // Reports reach the backend asynchronously, so the test waits until both counts have grown
        // instead of asserting at once.
        runUntil(() -> offReports(DOZE_MODE_DEVICE) > dozeReports && offReports(POWER_DEVICE) > shutdownReports);

        // leaving doze starts the user-logs process
        app.getUserAccountManager().saveS3Sent();
        stores(() -> shadowOf(power).setIsDeviceIdleMode(false), DOZE_MODE_DEVICE, ON);
        // getNextStartedService hands back the oldest service start not yet taken from the shadow.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UserLogsService.class.getName(), started.getComponent().getClassName());
        // The -1 default makes a missing actionType extra fail the comparison with the DOZE_MODE
        // ordinal.
        assertEquals(ActionTypeEnum.DOZE_MODE.ordinal(), started.getIntExtra("actionType", -1));
    }

    @Test
    public void bootStoresPowerOnAndStartsLoggingAndAlarms() {
        stores(send(new Intent(Intent.ACTION_BOOT_COMPLETED)), POWER_DEVICE, ON);

        // Boot restarts RealTimeLogsService, and that must be the next service start recorded.
        assertEquals(RealTimeLogsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Boot schedules exactly two alarms on the AlarmManager shadow.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    /**
     * Reports of the service going off for the event, from the kept participant.
     */
    private static long offReports(EventTypeEnum event) {
        // Report fields are compared as strings: the mode must equal OFF's ordinal written as
        // decimal text, and eventType must equal the enum name, for example "POWER_DEVICE".
        return backend.received(REPORT).stream().filter(report -> PARTICIPANT_EMAIL.equals(report.get("user_identifier"))
                && String.valueOf(OFF.ordinal()).equals(report.get("mode")) && event.name().equals(report.get("eventType"))).count();
    }

    private Runnable send(Intent intent) {
        // The broadcast is wrapped so stores() can take its before-count first and only then run
        // it.
        return () -> app.sendBroadcast(intent);
    }

    /**
     * The broadcast stores one row of the type and mode in the period covering its time.
     */
    private static void stores(Runnable broadcast, EventTypeEnum type, ModeTypeEnum mode) {
        // Counting happens before the broadcast runs, so rows left by earlier steps are excluded.
        long before = LoggedRows.events(type, mode);
        broadcast.run();
        // Rows are written asynchronously, so the test waits for the count to grow.
        runUntil(() -> LoggedRows.events(type, mode) > before);
        // The exact before + 1 check catches a broadcast stored twice. The message names the pair,
        // for example "SCREEN_DEVICE ON".
        assertEquals(type + " " + mode, before + 1, LoggedRows.events(type, mode));
    }

    private static Intent bluetooth(int state) {
        // The new Bluetooth state travels in EXTRA_STATE, the extra a Bluetooth state-change
        // receiver reads.
        return new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state);
    }

    private static NetworkInfo network(int type) {
        // Builds a connected, available network of the given type, with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }
}
