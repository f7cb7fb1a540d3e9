/*
 * Base class for the app's Robolectric tests. Before each test, setUpHost nulls static singletons
 * by reflection, tears Glide down and clears the companions' instance fields. It starts the
 * Backend once per JVM on the port of the app's live base URL, and sets the device id and the
 * running task. Tests then drive the app with startApp and runUntil, which pump the main looper
 * while network threads work, and they inspect what the backend kept.
 */
package il.co.calrivia.actograph;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import il.co.calrivia.actograph.activities.MainActivity;
import il.co.calrivia.actograph.activities.StartUpActivity;
import il.co.calrivia.actograph.data_base.IFeelDatabase;
import il.co.calrivia.actograph.data_base.Repository;
import il.co.calrivia.actograph.managers.DatabaseManager;
import il.co.calrivia.managers.UserAccountManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/**
 * Runs the app under Robolectric against the backend stand-in. The host's part: the app's task is
 * reported running, activities the app starts are launched, and the main looper and the network
 * run until a condition holds. Singletons left by an earlier test's application are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * keepSignedInParticipant writes these credentials, and keptPeriodWith matches the kept
     * periods against this email; they must match a participant in the backend's settings.
     */
    protected static final String PARTICIPANT_EMAIL = "participant1@study.test";
    protected static final String PARTICIPANT_PASSWORD = "study1";
    /**
     * Static, so one backend serves every test in the JVM. It is started on first use and not
     * stopped here.
     */
    protected static Backend backend;
    protected IFeelApplication app;

    /**
     * Pairs of class name and static field. A renamed class or field makes forName or
     * getDeclaredField throw, and every test then fails at setup.
     */
    private static final String[][] SINGLETONS = {
            {"il.co.calrivia.managers.BaseAppManager", "baseAppManager"},
            {"il.co.calrivia.managers.BaseDialogManager", "dialogManager"},
            {"il.co.calrivia.actograph.managers.IFeelDialogManager", "newDeliDialogManager"},
            {"il.co.calrivia.managers.BaseStartUpManager", "baseStartUpManager"},
            {"il.co.calrivia.managers.TimeManager", "timeManager"},
            {"il.co.calrivia.managers.BaseRequestManager", "sInstance"},
            {"il.co.calrivia.actograph.managers.IFeelNotificationTokenManager", "iFeelNotificationTokenManager"},
            {"il.co.calrivia.analytics.AnalyticsManager", "analyticsManager"},
            {"il.co.calrivia.analytics.GoogleAnalyticsManager", "analyticsManager"},
            {"il.co.calrivia.managers.UserAccountManager", "userAccountManager"},
            {"il.co.calrivia.managers.BaseLocationManager", "baseLocationManager"},
            {"il.co.calrivia.actograph.managers.IFeelDeepLinkManager", "newDeliDeepLinkManager"},
            {"il.co.calrivia.managers.SystemServicesManager", "systemServicesManager"},
            {"il.co.calrivia.managers.FragmentManager", "fragmentManager"},
            {"il.co.calrivia.actograph.managers.GeneralManager", "generalManager"},
            {"il.co.calrivia.actograph.managers.UserLogsManager", "userLogsManager"},
            {"il.co.calrivia.actograph.managers.ZipFileManager", "zipFileManager"},
            {"il.co.calrivia.actograph.managers.FusedLocationManager", "fusedLocationManager"},
            {"il.co.calrivia.actograph.data_base.IFeelDatabase", "INSTANCE"},
            {"il.co.calrivia.actograph.data_base.db_helpers.DbHelper", "dbHelper"},
            {"il.co.calrivia.managers.TimeManager", "offestServerTimeInMili"},
            {"il.co.calrivia.utils.images_fetcher.ImageUtils", "mImageFetcher"},
    };

    @Before
    public void setUpHost() throws Exception {
        app = IFeelApplication.getApp();
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // Field.set with null on a primitive throws IllegalArgumentException, so the long
            // offset gets 0L instead.
            field.set(null, field.getType() == long.class ? (Object) 0L : null);
        }
        // Glide keeps one process-wide instance tied to the earlier application; tearDown drops
        // it, so the next Glide.get builds a new one.
        Glide.tearDown();
        for (Object holder : new Object[]{DatabaseManager.Companion, Repository.Companion}) {
            // The instance field is declared in the superclass of each companion's class, hence
            // getSuperclass; it is cleared on the companion object itself.
            Field instance = holder.getClass().getSuperclass().getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(holder, null);
        }
        // Started once per JVM, so later tests reuse the backend with its kept data and settings.
        // Tests that change a setting must put it back in finally.
        if (backend == null) {
            // The backend's data lives in a fresh temporary directory, so each run starts empty.
            File data = Files.createTempDirectory("backend").toFile();
            // Listens on the port taken from the app's live base URL, the port the app's requests
            // go to.
            backend = Backend.start(Uri.parse(app.getString(R.string.base_url_live)).getPort(), data);
        }
        // a device has an id
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        // BaseApplication.isAppInForeground reads the running tasks
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A task topped by StartUpActivity, so the app counts as being in the foreground.
        task.topActivity = new ComponentName(app, StartUpActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Lets the main looper (with its clock) and the network run until the condition holds.
     */
    protected static void runUntil(BooleanSupplier condition) {
        // A wall-clock limit of 20 s, checked before each round, so a condition that never holds
        // fails with "timed out" rather than hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper's clock 50 ms, running messages due by then, and the 5
            // ms sleep gives network threads real time. So 100 rounds advance app time by 5 s in
            // about 0.5 s of wall time plus the work done.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * From the launcher to the main screen: start-up runs against the backend stand-in, then the
     * main activity it starts is launched.
     */
    protected MainActivity startApp() {
        // setup takes the activity through create, start and resume; start-up then runs until it
        // starts the next activity.
        ActivityController<StartUpActivity> startUp = Robolectric.buildActivity(StartUpActivity.class).setup();
        Intent[] main = new Intent[1];
        // The one-slot array lets the lambda hand back the intent. getNextStartedActivity removes
        // it from the queue, so it can be read only once.
        runUntil(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main[0]).setup();
        // Waits until the main activity shows a fragment in its fragments layout.
        runUntil(() -> showing(controller.get()) != null);
        return controller.get();
    }

    /**
     * Keeps a participant of the stand-in's settings the way a sign-in does, so start-up's silent
     * login signs them in.
     */
    protected void keepSignedInParticipant() {
        // Must run before startApp, since start-up reads these values when it begins.
        app.writeToDisk(UserAccountManager.FILE_NAME, UserAccountManager.USER_EMAIL, PARTICIPANT_EMAIL);
        app.writeToDisk(UserAccountManager.FILE_NAME, UserAccountManager.PASSWORD, PARTICIPANT_PASSWORD);
    }

    /**
     * The period the backend stand-in kept for the participant with an event of this comment.
     */
    protected static Map<String, Object> keptPeriodWith(String comment) {
        // Searches every period the backend has kept, across all earlier tests, and returns the
        // first match; a unique comment per test keeps tests apart.
        for (Map<String, Object> period : backend.kept("periods")) {
            for (Object event : (List<?>) period.get("events")) {
                // Periods of other users are skipped even when an event comment matches.
                if (PARTICIPANT_EMAIL.equals(period.get("user")) && comment.equals(((Map<?, ?>) event).get("comment"))) {
                    return period;
                }
            }
        }
        throw new AssertionError("no period kept with " + comment);
    }

    protected static Fragment showing(MainActivity activity) {
        // Null until a fragment is in the fragments layout, which startApp waits for.
        return activity.getSupportFragmentManager().findFragmentById(activity.getFragmentsLayout().getId());
    }

    /**
     * BaseApplication.restartApp ends the process with System.exit: under the host the exit
     * throws, and the action must end in it.
     */
    @SuppressWarnings("removal")
    protected static void assertRestarts(Runnable action) {
        // The previous manager is put back in finally, so later tests can exit normally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing from checkExit stops System.exit before the JVM ends.
                throw new Exit();
            }
        });
        try {
            action.run();
            // Reached only when the action returned without exiting.
            fail("the app did not restart");
        } catch (Exit restarted) {
            // the exit ended the action
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /**
     * Its own type, so the catch tells the intercepted exit apart from any other
     * SecurityException.
     */
    private static class Exit extends SecurityException {
    }

    /**
     * BaseFragmentActivity ignores a screen change within 500 ms of the last one.
     */
    protected static void waitForScreenChange() {
        try {
            // Sleeps 50 ms past the 500 ms window. The thread sleeps in real time; the looper's
            // clock is not advanced.
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
