package il.co.calrivia.actograph.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    public void logZipIsUploadedAndTheLogsDeletedOnlyAfterSuccess() throws Exception {
        UserLogsManager.saveLogToFile(LINE);
        String logName = UserLogsManager.getUserLogsFileName() + ".txt";
        File log = new File(app.getAppManager().getAppPath(), logName);
        int received = backend.received("saveUserDeviceDBFile").size();

        // nobody is signed in: the server refuses the zip and the logs stay
        runService();
        runUntil(() -> backend.received("saveUserDeviceDBFile").size() == received + 1);
        assertEquals("0", backend.received("saveUserDeviceDBFile").get(received).get("is_db_file"));
        assertTrue(read(log).contains(LINE));

        keepSignedInParticipant();
        int kept = backend.kept("uploads").size();
        runService();
        runUntil(() -> backend.kept("uploads").size() == kept + 1 && !read(log).contains(LINE));

        Map<String, Object> upload = backend.kept("uploads").get(kept);
        assertEquals(PARTICIPANT_EMAIL, upload.get("user_identifier"));
        assertEquals("0", upload.get("is_db_file"));
        try (ZipFile zip = new ZipFile((String) upload.get("path"))) {
            ZipEntry entry = zip.getEntry(logName);
            assertTrue(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8).contains(LINE));
        }
    }

    /**
     * Asks for the service as the app does, and starts it as the system does.
     */
    private void runService() {
        AppLogsService.startService(app);
        Robolectric.buildService(AppLogsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
