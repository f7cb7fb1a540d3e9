/*
 * Exercises the user-logs process for each collect type. Each test sets the participant's collect
 * window on the test backend, signs in, inserts event and location rows, and runs the service as
 * the system would. openApp sets the window, signs in, and attaches a listener that records
 * started and finished into heard. runService starts the service and waits for both the finish
 * callback and the self-stop. count reads one number back from the app's database. setUp remembers
 * the participant's window and restoreParticipant puts it back after each test, because the tests
 * edit the backend's user record in place.
 */
package il.co.calrivia.actograph.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.data_base.db_helpers.DbHelper;
import il.co.calrivia.actograph.data_base.entities.Events;
import il.co.calrivia.actograph.data_base.entities.Location;
import il.co.calrivia.actograph.enums.ActionTypeEnum;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;
import il.co.calrivia.actograph.enums.StatusSentTypeEnum;
import il.co.calrivia.actograph.managers.UserLogsManager;
import il.co.calrivia.managers.TimeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/**
 * The user-logs process as the service runs it for each collect type, for a participant signed in
 * at the backend stand-in.
 */
public class UserLogsServiceTest extends AppTestCase {
    /**
     * Durations in seconds, matching now; the usage-stats timestamps below are multiplied by 1000
     * to get milliseconds.
     */
    private static final long HOURS = 60 * 60;
    private static final long DAYS = 24 * HOURS;
    /**
     * Filled by the state listener and polled by runUntil conditions; the synchronized wrapper
     * covers that access across threads.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * The backend's own user map for the participant, edited in place to move the collect window.
     */
    private Map<String, Object> participant;
    /**
     * Original window values, null when the key was absent, restored after each test.
     */
    private Object startExperimentTs;
    private Object endExperimentTs;
    /**
     * Taken once per test so all inserted timestamps and windows share one reference point.
     */
    private long now;

    @Before
    public void setUp() {
        now = TimeManager.getUnixTime();
        // If several users share the email, the last one wins. If none matches, participant stays
        // null and the next line throws.
        for (Map<String, Object> user : backend.kept("users")) {
            if (PARTICIPANT_EMAIL.equals(user.get("email"))) {
                participant = user;
            }
        }
        startExperimentTs = participant.get("startExperimentTs");
        endExperimentTs = participant.get("endExperimentTs");
    }

    @After
    public void restoreParticipant() {
        restore("startExperimentTs", startExperimentTs);
        restore("endExperimentTs", endExperimentTs);
    }

    /**
     * A null original means the key was absent, so it is removed rather than stored as null.
     */
    private void restore(String key, Object value) {
        if (value == null) {
            participant.remove(key);
        } else {
            participant.put(key, value);
        }
    }

    @Test
    public void collectDataReportsEachPeriodWithItsRowsAndDeletesWhatWasReceived() {
        // The earlier event and the location share a timestamp 4 hours back, which the assertions
        // expect in the ended period; the event at now is expected in the running one.
        insertEvent(now - 4 * HOURS, "collect ended");
        Location location = new Location(null, 32.08, 34.78, "gps", "1.5", "0.5");
        location.setTimeTs(now - 4 * HOURS);
        app.getDatabaseManager().insertLocation(location);
        insertEvent(now, "collect running");
        // Inserts complete after the call returns, so the test waits for the location row.
        runUntil(() -> count("SELECT COUNT(*) FROM locations") == 1);
        // the host's usage stats: this app was in the foreground for two minutes
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Usage timestamps are in milliseconds, hence the factor of 1000. 120,000 ms in the
        // foreground is expected below as 120 seconds.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(app.getPackageName()).setFirstTimeStamp((now - HOURS) * 1000)
                        .setLastTimeStamp((now - 60) * 1000).setTotalTimeInForeground(120_000).build());

        // A window from one day back to 29 days ahead puts now inside it.
        openApp(now - DAYS, now + 29 * DAYS);
        // opening the app asks for the service, which collects the data
        runService(nextStartedService());

        // Exactly one start and one finish, in that order.
        assertEquals(List.of("started", "finished"), heard);
        Map<String, Object> ended = keptPeriodWith("collect ended");
        // The kept value is a Long, so the ordinal is widened to compare equal.
        assertEquals((long) ActionTypeEnum.OPEN_APP.ordinal(), ((Map<?, ?>) ended.get("collectData")).get("actionType"));
        assertEquals(32.08, ((Map<?, ?>) ((List<?>) ended.get("locations")).get(0)).get("lat"));
        Map<?, ?> usage = (Map<?, ?>) ((List<?>) keptPeriodWith("collect running").get("applicationUsages")).get(0);
        assertEquals(app.getPackageName(), usage.get("packageName"));
        assertEquals(120L, usage.get("applicationInForegroundSec"));
        // the ended period was received and deleted with its rows; the running one is sent again later
        assertEquals(0, count("SELECT COUNT(*) FROM events WHERE comment = ?", "collect ended"));
        assertEquals(0, count("SELECT COUNT(*) FROM locations"));
        // count returns the first column of the first row, here the status's sent value, which
        // must equal RECEIVED_PARTIALLY's ordinal.
        assertEquals(StatusSentTypeEnum.RECEIVED_PARTIALLY.ordinal(), count("SELECT sent FROM periodStatus JOIN period"
                + " ON period.statusId = periodStatus.id JOIN events ON events.periodId = period.id WHERE comment = ?", "collect running"));
    }

    @Test
    public void beforeTheCollectWindowTheProcessEndsWithoutReporting() {
        // The window opens a day from now, so now falls before it.
        endsWithoutReporting(now + DAYS, now + 30 * DAYS);
    }

    @Test
    public void afterTheCollectWindowTheProcessEndsWithoutReporting() {
        // The window closed a day ago, so now falls after it.
        endsWithoutReporting(now - 20 * DAYS, now - DAYS);
    }

    @Test
    public void uploadFileSendsTheOldAndTheNewDatabaseZips() throws Exception {
        openApp(now - DAYS, now + 29 * DAYS);
        insertEvent(now, "to upload");
        DbHelper.getInstance(app).getWritableDatabase();
        int kept = backend.kept("uploads").size();

        // Runs the upload collect type directly instead of the run that opening the app asked for.
        runService(UserLogsManager.CollectTypeEnum.UPLOAD_FILE);

        List<Map<String, Object>> uploads = backend.kept("uploads");
        // Two new uploads in order: a zip holding DbHelper's database, then one holding IFeel_db.
        // Afterwards useOldDb must be false.
        assertEquals(kept + 2, uploads.size());
        assertEquals(List.of(DbHelper.DATA_BASE_NAME), entries(uploads.get(kept)));
        assertEquals(List.of("IFeel_db"), entries(uploads.get(kept + 1)));
        assertFalse(app.useOldDb());
    }

    @Test
    public void deleteDataBaseUploadsTheDatabaseThenEmptiesTheLogTables() throws Exception {
        openApp(now - DAYS, now + 29 * DAYS);
        insertEvent(now, "to delete");
        int kept = backend.kept("uploads").size();

        runService(UserLogsManager.CollectTypeEnum.DELETE_DATA_BASE);

        List<Map<String, Object>> uploads = backend.kept("uploads");
        // One upload of IFeel_db, after which the four log tables are empty but period rows
        // remain.
        assertEquals(kept + 1, uploads.size());
        assertEquals(List.of("IFeel_db"), entries(uploads.get(kept)));
        for (String table : new String[]{"events", "locations", "appUsages", "logs"}) {
            assertEquals(table, 0, count("SELECT COUNT(*) FROM " + table));
        }
        assertTrue(count("SELECT COUNT(*) FROM period") > 0);
    }

    /**
     * Shared body of the two out-of-window tests. The process still starts and finishes, but the
     * event's period keeps the NOT_YET status, so nothing was reported.
     */
    private void endsWithoutReporting(long startExperimentTs, long endExperimentTs) {
        insertEvent(now - 4 * HOURS, "outside");
        openApp(startExperimentTs, endExperimentTs);

        runService(nextStartedService());

        assertEquals(List.of("started", "finished"), heard);
        assertEquals(StatusSentTypeEnum.NOT_YET.ordinal(), count("SELECT sent FROM periodStatus JOIN period"
                + " ON period.statusId = periodStatus.id JOIN events ON events.periodId = period.id WHERE comment = ?", "outside"));
    }

    /**
     * The participant's collect window is what the backend gives at sign-in. An S3 upload made
     * today lets opening the app start the service rather than the S3 path.
     */
    private void openApp(long startExperimentTs, long endExperimentTs) {
        participant.put("startExperimentTs", startExperimentTs);
        participant.put("endExperimentTs", endExperimentTs);
        keepSignedInParticipant();
        // Called before startApp, because opening the app is when the choice between this service
        // and the S3 path is made.
        app.getUserAccountManager().saveS3Sent();
        startApp();
        // heard records callbacks in arrival order, which the tests compare against started then
        // finished.
        app.getUserLogsManager().addOnStateChangedListeners(new UserLogsManager.OnStateChangedListener() {
            @Override
            public void onProcessFinished() {
                heard.add("finished");
            }

            @Override
            public void onProcessStarted() {
                heard.add("started");
            }
        });
    }

    private void runService(UserLogsManager.CollectTypeEnum collectType) {
        // Consumes every queued UserLogsService start, including the one opening the app
        // requested, so only the start issued below is run.
        while (nextStartedService() != null) {
            // the service opening the app asked for is not run here
        }
        Bundle bundle = new Bundle();
        // The collect type travels as its ordinal under KEY_COLLECT_TYPE.
        bundle.putInt(UserLogsManager.KEY_COLLECT_TYPE, collectType.ordinal());
        UserLogsService.startServiceByAction(app, ActionTypeEnum.ALARM_MANAGER, bundle);
        // The start request is queued like any other, so it is taken from the started-services
        // queue and run.
        runService(nextStartedService());
    }

    /**
     * Starts the service as the system does, and waits until its process finishes and the service
     * stops itself.
     */
    private void runService(Intent intent) {
        // Ensures the intent targets this service; a null intent throws here instead.
        assertEquals(UserLogsService.class.getName(), intent.getComponent().getClassName());
        UserLogsService service = Robolectric.buildService(UserLogsService.class, intent).create().startCommand(0, 1).get();
        // The finish callback and the self-stop are separate events, so the wait needs both.
        runUntil(() -> heard.contains("finished") && shadowOf(service).isStoppedBySelf());
    }

    /**
     * Skips and consumes queued starts of other services. It returns the next UserLogsService
     * intent, or null once the queue is empty.
     */
    private Intent nextStartedService() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !UserLogsService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /**
     * Inserts a screen ON event using the comment as its marker and waits until exactly one such
     * row exists, so comments must be unique within a test.
     */
    private void insertEvent(long timeTs, String comment) {
        Events event = new Events(null, EventTypeEnum.SCREEN_DEVICE.ordinal(), ModeTypeEnum.ON.ordinal(), comment);
        event.setTimeTs(timeTs);
        app.getDatabaseManager().insertEvent(event);
        runUntil(() -> count("SELECT COUNT(*) FROM events WHERE comment = ?", comment) == 1);
    }

    /**
     * Asserts the upload is a database file for the participant, then lists the zip's entry names
     * in the zip's order.
     */
    private static List<String> entries(Map<String, Object> upload) throws Exception {
        assertEquals(PARTICIPANT_EMAIL, upload.get("user_identifier"));
        assertEquals("1", upload.get("is_db_file"));
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile((String) upload.get("path"))) {
            zip.stream().forEach(entry -> entries.add(entry.getName()));
        }
        return entries;
    }

    /**
     * Runs the query with bound arguments and returns the first column of the first row as a long;
     * the query must return at least one row, or getLong fails.
     */
    private long count(String sql, Object... args) {
        try (Cursor cursor = app.getDatabaseManager().getDatabase().getOpenHelper().getReadableDatabase().query(sql, args)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }
}
