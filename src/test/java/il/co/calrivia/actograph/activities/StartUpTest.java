/*
 * End-to-end start-up tests built on AppTestCase: a normal launch reaching the main screen, and
 * two version checks driven by the backend's settings. Each version test changes one setting,
 * starts only StartUpActivity and waits for its alert dialog. The setting is restored in finally,
 * because the backend and its settings outlive the test.
 */
package il.co.calrivia.actograph.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.alarm_managers.UserLogsAlarmManager;
import il.co.calrivia.actograph.fragments.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartUpTest extends AppTestCase {

    @Test
    public void launcherReachesMainScreenWithSessionAndDeclaration() {
        MainActivity main = startApp();

        assertTrue(showing(main) instanceof MainFragment);
        // Both values come from start-up's requests to the backend, so their presence shows those
        // calls succeeded.
        assertNotNull(app.getSessionData().getApplicationToken());
        assertNotNull(app.getSessionData().getGeneralDeclarationResponse());
        // the declaration's intervals are kept (the default would be 1800)
        assertEquals(900, UserLogsAlarmManager.getWakeupRealTimeServiceSecondsInterval(app));
    }

    @Test
    public void deprecatedVersionGoesOnAfterRemindLater() {
        // put returns the previous value, which finally restores even when an assertion fails.
        Object latestVersion = backend.settings().put("latestVersion", "9.0");
        try {
            Robolectric.buildActivity(StartUpActivity.class).setup();
            runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals("Remind me later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            // Choosing Remind me later lets start-up go on; the test passes once the next activity
            // is started.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            runUntil(() -> shadowOf(app).getNextStartedActivity() != null);
        } finally {
            backend.settings().put("latestVersion", latestVersion);
        }
    }

    @Test
    public void unsupportedVersionStopsAtItsDialog() {
        Object minVersion = backend.settings().put("minVersion", "9.0");
        try {
            // The number of declaration requests before start-up. An equal count afterwards shows
            // the dialog stops start-up before it asks for the declaration.
            int declarations = backend.received("generalDeclaration").size();
            Robolectric.buildActivity(StartUpActivity.class).setup();
            runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            assertEquals(declarations, backend.received("generalDeclaration").size());
            // No activity is started: start-up waits at the dialog.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            backend.settings().put("minVersion", minVersion);
        }
    }
}
