/*
 * Checks the app's uncaught-exception handler. A crash on any thread must be passed on to the
 * handler that was the default before the app's handler, and a report with device, version, last
 * request and screen must reach the backend's "exceptions" store. Before each test the default
 * handler is replaced by a recorder, and after each test it is restored. The app's handler, once
 * installed over it, hands each exception on to the recorder.
 */
package il.co.calrivia.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import il.co.calrivia.actograph.AppTestCase;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CustomExceptionHandlerTest extends AppTestCase {
    /**
     * Thread-safe because the recorder runs on the crashing worker thread.
     */
    private final List<Throwable> passedOn = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler previous;

    /** The platform's handler, which the app's handler hands the exception on to. */
    @Before
    public void recordPassedOn() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void uncaughtExceptionIsReportedWithDeviceAppLastRequestAndScreen() throws Exception {
        startApp();
        String report = crash("sensor read failed");

        assertTrue(report, report.contains("Model:" + Build.MODEL + "\n"));
        assertTrue(report, report.contains("VersionNumber:1.0\n"));
        // Only the prefix is checked, because the text of the last request depends on what the app
        // sent while starting.
        assertTrue(report, report.contains("LastRequest:Method: "));
        assertTrue(report, report.contains("activityName:MainActivity\n"));
        // After startApp, the screen in the report is MainActivity showing MainFragment.
        assertTrue(report, report.contains("fragmentName:MainFragment\n"));
    }

    @Test
    public void crashWithNoActivityOpenIsReportedWithoutScreen() throws Exception {
        // a service starts the managers when no screen is open
        app.getAppManager().init();
        String report = crash("alarm without screen");

        // With no activity open, the report leaves out the activity line entirely.
        assertFalse(report, report.contains("activityName:"));
    }

    /** Throws on a worker thread; returns the report the backend keeps once it is handed on. */
    private String crash(String fault) throws InterruptedException {
        // The worker has no handler of its own, so its exception goes to the default handler on
        // that thread. join waits until that handling is done.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(fault);
        });
        worker.start();
        worker.join();
        assertTrue(passedOn.stream().anyMatch(e -> fault.equals(e.getMessage())));
        // The report reaches the backend later, so the test waits until it appears.
        runUntil(() -> report(fault) != null);
        return report(fault);
    }

    private static String report(String fault) {
        for (Map<String, Object> kept : backend.kept("exceptions")) {
            String message = (String) kept.get("message");
            // Matched on the full "Message:" line including its newline, so one test's report is
            // not taken for another's.
            if (message.contains("Message:" + fault + "\n")) {
                return message;
            }
        }
        return null;
    }
}
