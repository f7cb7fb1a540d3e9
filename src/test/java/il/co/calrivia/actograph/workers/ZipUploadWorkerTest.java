/*
 * Drives one whole S3 send through the app's start and checks everything it leaves behind. A
 * signed-in participant has a large day's log and one event. Stderr is captured before startApp
 * because the printed upload failure is the only signal the wait loop has, and it is restored
 * afterwards. The test then checks the server report, the zip's entries, its first part, the AWS
 * client's request, and the untouched database and timestamps. The last step reuses the start
 * timestamp the failed run left behind.
 */
package il.co.calrivia.actograph.workers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.data_base.DatabaseExtractor;
import il.co.calrivia.actograph.data_base.entities.Events;
import il.co.calrivia.actograph.enums.ActionTypeEnum;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;
import il.co.calrivia.actograph.managers.UserLogsManager;
import il.co.calrivia.actograph.services.UserLogsService;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The S3 path as opening the app starts it when no database was ever sent to S3: the logs are
 * reported, the database, the day's log and a CSV per table are zipped, the zip is split into
 * parts and each part is handed to the AWS client, which cannot reach S3 from here, so the split
 * ends at the first part.
 */
public class ZipUploadWorkerTest extends AppTestCase {
    /**
     * Size in bytes of each part the zip is split into; the first part must be exactly this long
     * and hold the zip's first CHUNK bytes.
     */
    private static final long CHUNK = 11953766L;

    @Test
    public void s3PathZipsSplitsAndTriesTheFirstPartThenKeepsEverythingWhenTheUploadFails() throws Exception {
        keepSignedInParticipant();
        // a day's log large enough for the zip to take more than one part
        Random random = new Random(1);
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < 15_000_000; i++) {
            log.append((char) ('!' + random.nextInt(94)));
        }
        UserLogsManager.saveLogToFile(log.toString());
        Events event = new Events(null, EventTypeEnum.SCREEN_DEVICE.ordinal(), ModeTypeEnum.ON.ordinal(), "s3 path");
        app.getDatabaseManager().insertEvent(event);
        // The insert is awaited so the event is in the table before the app starts and zips the
        // database.
        runUntil(() -> count("SELECT COUNT(*) FROM events WHERE comment = ?", "s3 path") == 1);

        File dir = new File(DatabaseExtractor.INSTANCE.getDataFilesPath(app));
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // An autoflushing stream puts every print into the buffer at once, so the polling below
        // sees it without delay.
        System.setErr(new PrintStream(err, true));
        try {
            startApp();
            // the upload of the first part throws (and is printed) once the AWS client gives up,
            // and the split stops there
            runUntil(() -> err.toString().contains(".zip.001 was not uploaded") || thrown(err) > 1);
        } finally {
            // Restored in finally so a failed wait does not leave later tests writing into the
            // buffer.
            System.setErr(stderr);
        }

        // the logs went to the server first, as the S3 process sends them
        Map<?, ?> collectData = (Map<?, ?>) keptPeriodWith("s3 path").get("collectData");
        assertEquals(event.getPeriodId(), collectData.get("id"));
        assertEquals((long) ActionTypeEnum.SEND_DB.ordinal(), collectData.get("actionType"));

        // the zip: the database, the day's log and a CSV of each table
        File zip = new File(zipOf(dir));
        List<String> entries = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.stream().forEach(entry -> entries.add(entry.getName()));
        }
        assertTrue(entries.contains("IFeel_db"));
        assertTrue(entries.contains(UserLogsManager.getUserLogsFileName() + ".txt"));
        for (String table : app.getDatabaseManager().getDaoListNames()) {
            assertTrue(table, entries.contains(table + ".csv"));
        }

        // its first part: a whole chunk named .zip.001, the zip's start; no later part is made
        File first = new File(zip.getPath() + ".001");
        assertEquals(CHUNK, first.length());
        assertArrayEquals(Arrays.copyOf(Files.readAllBytes(zip.toPath()), (int) CHUNK), Files.readAllBytes(first.toPath()));
        // Only the zip and its .001 part are in the folder, so the failure stopped the split
        // before a second part was made.
        assertEquals(2, dir.list().length);
        // the part went to the AWS client, which asked S3 for the bucket
        assertTrue(1 <= ShadowLog.getLogsForTag("AmazonS3Client").stream()
                .filter(item -> item.msg.startsWith("Key: null; Request: HEAD https://s3.eu-central-1.amazonaws.com")).count());

        // the upload failed: the tables are not cleared, nothing is marked sent, no zip time is reported
        assertEquals(1, count("SELECT COUNT(*) FROM events WHERE comment = ?", "s3 path"));
        assertEquals(0L, app.getUserAccountManager().getLastS3SentTs());
        assertTrue(backend.received("updateUserLastZipFileTs").isEmpty());

        // within 15 minutes another S3 upload is not started
        long started = app.getUserAccountManager().getS3UploadingStartedTs();
        UserLogsService.startServiceByAction(app, ActionTypeEnum.SEND_DB, null);
        // The timestamp is unchanged, so the new SEND_DB request did not restart the upload within
        // the window.
        assertEquals(started, app.getUserAccountManager().getS3UploadingStartedTs());
    }

    private static String zipOf(File dir) {
        File[] zips = dir.listFiles((d, name) -> name.endsWith(".zip"));
        // Any number of zips other than one gives an empty path, and opening a ZipFile on it then
        // fails the test.
        return zips.length == 1 ? zips[0].getPath() : "";
    }

    private static int thrown(ByteArrayOutputStream err) {
        // Splitting with limit -1 keeps trailing empty pieces, so a match at the very end still
        // counts: "x AmazonClientException" splits into two pieces, giving 1.
        return err.toString().split("AmazonClientException", -1).length - 1;
    }

    private long count(String sql, Object... args) {
        try (Cursor cursor = app.getDatabaseManager().getDatabase().getOpenHelper().getReadableDatabase().query(sql, args)) {
            cursor.moveToFirst();
            // The query must return a row, as COUNT(*) always does, and its first column holds the
            // count.
            return cursor.getLong(0);
        }
    }
}
