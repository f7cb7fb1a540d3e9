/*
 * Tests the log-upload service the app starts when it opens. A line written to the user log is
 * zipped and sent, and the log file is removed only once an upload is accepted. The first run is
 * refused because nobody is signed in, so the line stays. After a participant is kept signed in,
 * the same start intent is run again and the zip's contents are checked. runService builds the
 * service from the app's own start intent and waits until it stops itself.
 */
package il.co.calrivia.actograph.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.managers.UserLogsManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppLogsServiceTest extends AppTestCase {
    private static final String LINE = "a line of the app's log";

    @Test
    public void openingTheAppUploadsTheLogZipAndDeletesTheLogsOnlyAfterSuccess() throws Exception {
        UserLogsManager.saveLogToFile(LINE);
        String logName = UserLogsManager.getUserLogsFileName() + ".txt";
        File log = new File(app.getAppManager().getAppPath(), logName);
        // Baseline count, so the refused request is found at index received.
        int received = backend.received("saveUserDeviceDBFile").size();

        // nobody is signed in: the server refuses the zip and the logs stay
        startApp();
        // Reuses the exact intent the app started the service with, so both runs see the same
        // extras.
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(intent -> AppLogsService.class.getName().equals(intent.getComponent().getClassName())).findFirst().get();
        runService(started);
        runUntil(() -> backend.received("saveUserDeviceDBFile").size() == received + 1);
        // is_db_file "0" marks this request as the log zip rather than a database upload.
        assertEquals("0", backend.received("saveUserDeviceDBFile").get(received).get("is_db_file"));
        assertTrue(read(log).contains(LINE));

        keepSignedInParticipant();
        int kept = backend.kept("uploads").size();
        runService(started);
        // Both conditions are needed: the upload must be kept and the line gone from the log,
        // which shows deletion happens only after a successful upload.
        runUntil(() -> backend.kept("uploads").size() == kept + 1 && !read(log).contains(LINE));

        Map<String, Object> upload = backend.kept("uploads").get(kept);
        assertEquals(PARTICIPANT_EMAIL, upload.get("user_identifier"));
        assertEquals("0", upload.get("is_db_file"));
        // The zip must hold the log under its own file name, with the written line inside.
        try (ZipFile zip = new ZipFile((String) upload.get("path"))) {
            ZipEntry entry = zip.getEntry(logName);
            assertTrue(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8).contains(LINE));
        }

        // opened again within the days the general declaration gives, the app does not start it
        shadowOf(app).clearStartedServices();
        startApp();
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .noneMatch(intent -> AppLogsService.class.getName().equals(intent.getComponent().getClassName())));
    }

    /**
     * Starts the service the app asked for, as the system does, and waits until the service stops
     * itself once its upload is over.
     */
    private static void runService(Intent started) {
        // startCommand is what begins the upload; create alone is not enough.
        AppLogsService service = Robolectric.buildService(AppLogsService.class, started).create().startCommand(0, 1).get();
        runUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    private static String read(File file) {
        try {
            // A missing file reads as empty, so the contains checks simply turn false instead of
            // throwing once the log is deleted.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
