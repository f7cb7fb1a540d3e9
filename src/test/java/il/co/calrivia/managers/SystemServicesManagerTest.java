/*
 * Checks SystemServicesManager's wrappers around platform intents and services. Each opening
 * method must start an activity, and the test pulls that intent from the shadow application. The
 * alarm methods schedule and cancel RTC_WAKEUP broadcasts in the shadow AlarmManager. The log mail
 * attaches the request manager's API call log through a FileProvider. The @Before step starts the
 * app so the manager exists, and reads the base URL the link tests use.
 */
package il.co.calrivia.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.FileProvider;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class SystemServicesManagerTest extends AppTestCase {
    private SystemServicesManager services;
    private String base;

    @Before
    public void showMainScreen() {
        startApp();
        services = app.getSystemServicesManager();
        base = app.getString(R.string.base_url_live);
    }

    /**
     * Each call removes and returns the next activity intent started on the application, so it
     * must be called once per start, in order.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheBrowserACustomTabTheDialerAndTheShareSheet() {
        services.openBrowserIntent(base + "/pages/articles");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/pages/articles", browser.getDataString());

        // a link without a scheme opens as http, under the host's header color
        services.openCustomTabsIntent(app, "localhost/pages/qa");
        Intent tab = started();
        assertEquals("http://localhost/pages/qa", tab.getDataString());
        // This extra's presence marks the intent as a Custom Tab rather than a plain view intent.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // The extra is read as an int with default 0, so a missing extra fails rather than passes.
        assertEquals(0xff2e7d8c, tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));

        services.openDialer(app, "031234567");
        Intent dialer = started();
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());
        // The number gets the tel: scheme in front of it.
        assertEquals("tel:031234567", dialer.getDataString());

        services.startShareActivity("I take part in the study", "Actograph");
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I take part in the study", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Actograph", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Only the given link has an app that opens it. */
    private void onlyHandled(String link, String packageName) {
        // With activity checking on, startActivity throws when nothing resolves the intent, so a
        // link no app handles fails instead of silently starting.
        shadowOf(app).checkActivities(true);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = "Main";
        // Registered for an exact ACTION_VIEW intent with this URI, so only this link resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), handler);
    }

    @Test
    public void navigationGoesToGoogleMapsWhenWazeIsMissing() {
        // Only the google.navigation link resolves, so an attempt to open any other navigation
        // link fails and the manager has to end on this one.
        onlyHandled("google.navigation:q=32.08,34.78", "com.google.android.apps.maps");
        Location location = new Location("gps");
        location.setLatitude(32.08);
        location.setLongitude(34.78);

        services.openNavigationApp(location);

        // The coordinates come from the Location as latitude then longitude: 32.08 and 34.78 give
        // q=32.08,34.78.
        assertEquals("google.navigation:q=32.08,34.78", started().getDataString());
    }

    @Test
    public void facebookPageOpensOnTheWebWhenTheAppIsMissing() {
        // Only the web page resolves, so opening the page through the app fails and the manager
        // has to use this link.
        onlyHandled("http://www.facebook.com/12345", "com.android.chrome");

        services.startFacebook("12345");

        assertEquals("http://www.facebook.com/12345", started().getDataString());
    }

    @Test
    public void alarmsBroadcastTheirActionLaterUntilCancelled() {
        String action = "il.co.calrivia.actograph.action.TEST_ALARM";
        Bundle extras = new Bundle();
        extras.putString("kind", "reminder");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The count taken first lets the final check ignore alarms already scheduled when the app
        // started.
        int before = alarms.getScheduledAlarms().size();

        String[] received = new String[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent.getStringExtra("kind");
            }
        }, new IntentFilter(action));

        services.startAlarmManager(60000, action, extras);
        // Matched by the action saved in the PendingIntent, because other alarms may share the
        // list.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> action.equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger must be the offset-corrected current time plus the 60000 ms delay. The 1000
        // ms tolerance covers the time passing between scheduling and this check.
        assertEquals(TimeManager.getCurrentTimeWithOffsetInMilli(app) + 60000, alarm.getTriggerAtMs(), 1000);
        alarms.fireAlarm(alarm);
        // Firing sends the PendingIntent, and idling delivers it to the receiver registered above.
        // The receiver stores the "kind" extra, showing that the extras travel with the alarm.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reminder", received[0]);

        services.startAlarmManager(60000, action, extras);
        services.cancelAlarmManager(action);
        // Cancelling by the action alone must leave the scheduled count where it started.
        assertEquals(before, alarms.getScheduledAlarms().size());
    }

    /**
     * FileProvider keeps the folders it serves for the life of the process, and the host gives each
     * test its own storage folder.
     */
    public static void forgetServedFolders() throws ReflectiveOperationException {
        // getDeclaredField throws NoSuchFieldException if FileProvider has no field of this name.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    @Test
    public void apiCallLogIsMailedAsAFileAndCleared() throws IOException, ReflectiveOperationException {
        // Cleared first, so FileProvider maps paths against this test's storage folder and not one
        // cached by an earlier test.
        forgetServedFolders();
        services.sendLogToEmail();

        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // Android 7 and later let no file URI leave the app
        assertEquals(ContentResolver.SCHEME_CONTENT, file.getScheme());
        // Reading through the content resolver shows the URI opens a real file. The "Method:
        // generalDeclaration" line comes from the request the app made when @Before started it.
        String log = new String(app.getContentResolver().openInputStream(file).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("Method: generalDeclaration"));
        // Sending the log also empties the request manager's log.
        assertTrue(app.getRequestManager().getApiCallsLog().isEmpty());
    }
}
