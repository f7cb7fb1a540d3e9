/*
 * Exercises DatabaseManager the way the app calls it. Inserts run asynchronously, so each one is
 * awaited by counting its rows. Suspend methods run to completion through await, which wraps
 * runBlocking. Checks read raw SQL through the Room open helper, and write() changes rows directly
 * to set up a broken state. move() finds a period's FullPeriodData under whatever sent status it
 * has and passes it to updatePeriodStatus, as a report would.
 */
package il.co.calrivia.actograph.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.opencsv.CSVReader;

import il.co.calrivia.actograph.AppTestCase;
import il.co.calrivia.actograph.data.WriteUserLogsNewParams;
import il.co.calrivia.actograph.data_base.entities.Events;
import il.co.calrivia.actograph.data_base.entities.FullPeriodData;
import il.co.calrivia.actograph.data_base.entities.Location;
import il.co.calrivia.actograph.data_base.entities.RealTimeLogs;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;
import il.co.calrivia.actograph.enums.StatusSentTypeEnum;
import il.co.calrivia.managers.TimeManager;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import org.junit.Before;
import org.junit.Test;

/**
 * The Room database on its file, through DatabaseManager as the app calls it: logs and their
 * 3-hour periods, the shared rows found by md5, the period status and the CSV export.
 */
public class DatabaseManagerTest extends AppTestCase {
    /**
     * Times are unix seconds, so an hour is 3600 and a period spans 3 * HOURS = 10800.
     */
    private static final long HOURS = 60 * 60;
    private DatabaseManager databaseManager;
    private long now;

    @Before
    public void setUp() {
        databaseManager = app.getDatabaseManager();
        // now is read once, so every inserted time is an offset from the same instant.
        now = TimeManager.getUnixTime();
    }

    @Test
    public void logsLandInTheirPeriodAndPeriodsReachNowWithoutGaps() {
        // The first insert, seven hours back, is what creates periods reaching from its time to
        // now.
        insertEvent(now - 7 * HOURS, "first");
        // earlier than every period: periods are added before them, on the same 3-hour steps
        insertEvent(now - 10 * HOURS, "earlier");
        Location location = new Location(null, 32.08, 34.78, "gps", "1.5", "0.5");
        location.setTimeTs(now - HOURS);
        databaseManager.insertLocation(location);
        // Neither the location nor the real-time log waits on its own insert; the check below
        // waits for both rows.
        databaseManager.insertRealTimeLog(new RealTimeLogs(null, ModeTypeEnum.ON, EventTypeEnum.NO_TYPE));
        runUntil(() -> count("SELECT COUNT(*) FROM locations") == 1 && count("SELECT COUNT(*) FROM logs") == 1);

        for (String table : new String[]{"events", "locations", "logs"}) {
            // The LEFT JOIN keeps rows that have no period, so a row counts here if it is unlinked
            // or outside its period's range; each table must have none.
            assertEquals(table, 0, count("SELECT COUNT(*) FROM " + table + " LEFT JOIN period ON period.id = periodId"
                    + " WHERE period.id IS NULL OR timeTs NOT BETWEEN fromTs AND toTs"));
        }
        List<long[]> periods = periods();
        // The oldest period must start at or before the earliest event, and the newest must end at
        // or after now.
        assertTrue(periods.get(0)[0] <= now - 10 * HOURS);
        assertTrue(periods.get(periods.size() - 1)[1] >= now);
        for (int i = 0; i < periods.size(); i++) {
            // Each period spans exactly 10800 seconds and starts where the one before it ended, so
            // consecutive periods leave no gap and do not overlap.
            assertEquals(3 * HOURS, periods.get(i)[1] - periods.get(i)[0]);
            if (i > 0) {
                assertEquals(periods.get(i - 1)[1], periods.get(i)[0]);
            }
        }
        // both batches of periods share one device, permissions, period data and status row
        for (String table : new String[]{"device", "permissions", "periodData", "periodStatus"}) {
            assertEquals(table, 1, count("SELECT COUNT(*) FROM " + table));
        }
        // Every period is linked exactly once to the shared period data and the shared
        // permissions.
        assertEquals(periods.size(), count("SELECT COUNT(*) FROM periodPeriodDataCrossRef"));
        assertEquals(periods.size(), count("SELECT COUNT(*) FROM periodPermissionsCrossRef"));

        // a received period that lost its link to its data is linked again
        long first = periods.get(0)[2];
        await((scope, c) -> databaseManager.updatePeriodStatus(first, StatusSentTypeEnum.RECEIVED, null, null, c));
        // The link is removed with raw SQL, bypassing DatabaseManager, so updateDatabase has to
        // notice it.
        write("DELETE FROM periodPeriodDataCrossRef WHERE periodId = ?", first);
        await((scope, c) -> databaseManager.updateDatabase(c));
        // updateDatabase restores exactly one link for that period, not a duplicate.
        assertEquals(1, count("SELECT COUNT(*) FROM periodPeriodDataCrossRef WHERE periodId = ?", first));

        // a log past the period that holds now has none yet, and is stored without one
        insertEvent(now + 4 * HOURS, "ahead");
        assertEquals(1, count("SELECT COUNT(*) FROM events WHERE comment = ? AND periodId IS NULL", "ahead"));
    }

    @Test
    public void statusMovesAsUpdatePeriodStatusSaysAndReceivedPeriodsAreDeleted() {
        insertEvent(now - 4 * HOURS, "ended");
        insertEvent(now, "running");
        // The test relies on the returned order: the first not-yet-sent period is taken as the one
        // for now - 4h and the second as the running one.
        List<FullPeriodData> notSent = await((scope, c) -> databaseManager.getFullPeriodDataBySentStatus(StatusSentTypeEnum.NOT_YET, c));
        long ended = notSent.get(0).getId();
        long running = notSent.get(1).getId();

        move(ended, StatusSentTypeEnum.SENT, null, null);
        move(running, StatusSentTypeEnum.SENT, null, null);
        // The string comes from status(): the sent enum name, then saved and closed as 0 or 1.
        assertEquals("SENT saved=0 closed=0", status(ended));
        // the same status is the same row
        assertEquals(count("SELECT statusId FROM period WHERE id = ?", ended), count("SELECT statusId FROM period WHERE id = ?", running));

        // a period still running is received partially, and stays so when sent again
        move(running, StatusSentTypeEnum.RECEIVED, true, false);
        assertEquals("RECEIVED_PARTIALLY saved=1 closed=0", status(running));
        move(running, StatusSentTypeEnum.SENT, null, null);
        assertEquals("RECEIVED_PARTIALLY saved=1 closed=0", status(running));

        move(ended, StatusSentTypeEnum.RECEIVED, true, true);
        assertEquals("RECEIVED saved=1 closed=1", status(ended));
        // saved only moves from false to true
        await((scope, c) -> databaseManager.updatePeriodStatus(ended, null, false, null, c));
        assertEquals("RECEIVED saved=1 closed=1", status(ended));

        // Deletion removes the received, closed period together with its events, and keeps the
        // partially received one with its events.
        await((scope, c) -> databaseManager.deleteSentAndReceivedLogs(c));
        assertEquals(0, count("SELECT COUNT(*) FROM period WHERE id = ?", ended));
        assertEquals(0, count("SELECT COUNT(*) FROM events WHERE comment = ?", "ended"));
        assertEquals(1, count("SELECT COUNT(*) FROM period WHERE id = ?", running));
        assertEquals(1, count("SELECT COUNT(*) FROM events WHERE comment = ?", "running"));
    }

    @Test
    public void tableToCsvWritesTheHeaderAndRowsOfEachTable() throws Exception {
        // The comma and quotes in the comment test that the CSV writer quotes the field and the
        // reader reads it back unchanged.
        insertEvent(now - 4 * HOURS, "csv, \"quoted\"");
        for (String table : databaseManager.getDaoListNames()) {
            List<String[]> csv;
            // Every table DatabaseManager names is exported, and the file it returns is read back
            // whole.
            try (CSVReader reader = new CSVReader(new FileReader(databaseManager.tableToCsv(table)))) {
                csv = reader.readAll();
            }
            try (Cursor cursor = query("SELECT * FROM " + table)) {
                assertArrayEquals(table, cursor.getColumnNames(), csv.get(0));
                // Row count is the table's rows plus the one header line.
                assertEquals(table, cursor.getCount() + 1, csv.size());
            }
        }
        try (CSVReader reader = new CSVReader(new FileReader(databaseManager.tableToCsv("events")))) {
            List<String[]> csv = reader.readAll();
            String[] row = csv.get(1);
            List<String> header = List.of(csv.get(0));
            // Columns are found by header position, so the check holds whatever the column order.
            assertEquals("csv, \"quoted\"", row[header.indexOf("comment")]);
            assertEquals(String.valueOf(now - 4 * HOURS), row[header.indexOf("timeTs")]);
        }
    }

    private void insertEvent(long timeTs, String comment) {
        Events event = new Events(null, EventTypeEnum.SCREEN_DEVICE.ordinal(), ModeTypeEnum.ON.ordinal(), comment);
        event.setTimeTs(timeTs);
        databaseManager.insertEvent(event);
        // The insert runs asynchronously; waiting for the row means the comment must be unique
        // within a test.
        runUntil(() -> count("SELECT COUNT(*) FROM events WHERE comment = ?", comment) == 1);
    }

    /**
     * Moves a period's status as the report does, from the period as the database gives it now.
     */
    private void move(long id, StatusSentTypeEnum sent, Boolean saved, Boolean closed) {
        FullPeriodData period = null;
        // A period may sit under any sent status, so each status is searched. The last match wins,
        // and period stays null if the id is not found.
        for (StatusSentTypeEnum status : StatusSentTypeEnum.values()) {
            List<FullPeriodData> periods = await((scope, c) -> databaseManager.getFullPeriodDataBySentStatus(status, c));
            for (FullPeriodData each : periods) {
                if (each.getId() == id) {
                    period = each;
                }
            }
        }
        // The params carry only the period, with three empty lists.
        WriteUserLogsNewParams params = new WriteUserLogsNewParams(period, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        // now is passed as the time of the update, so each move uses the test's fixed instant.
        await((scope, c) -> databaseManager.updatePeriodStatus(params, sent, saved, closed, now, c));
    }

    private String status(long period) {
        try (Cursor cursor = query("SELECT sent, saved, isClosed FROM periodStatus JOIN period ON period.statusId = periodStatus.id"
                + " WHERE period.id = ?", period)) {
            cursor.moveToFirst();
            // sent is stored as an ordinal and mapped back through values(); saved and isClosed
            // are stored as 0 or 1.
            return StatusSentTypeEnum.values()[cursor.getInt(0)] + " saved=" + cursor.getInt(1) + " closed=" + cursor.getInt(2);
        }
    }

    /**
     * fromTs, toTs and id of each period, oldest first.
     */
    private List<long[]> periods() {
        List<long[]> periods = new ArrayList<>();
        // Ordered by fromTs, so index 0 is the oldest period and gaps show as unequal neighbouring
        // ends.
        try (Cursor cursor = query("SELECT fromTs, toTs, id FROM period ORDER BY fromTs")) {
            while (cursor.moveToNext()) {
                periods.add(new long[]{cursor.getLong(0), cursor.getLong(1), cursor.getLong(2)});
            }
        }
        return periods;
    }

    private long count(String sql, Object... args) {
        try (Cursor cursor = query(sql, args)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private Cursor query(String sql, Object... args) {
        // Reads bypass DatabaseManager and go straight to the open helper of the same database.
        return databaseManager.getDatabase().getOpenHelper().getReadableDatabase().query(sql, args);
    }

    private void write(String sql, Object... args) {
        // Writes go through the writable database to set up states DatabaseManager would not
        // produce.
        databaseManager.getDatabase().getOpenHelper().getWritableDatabase().execSQL(sql, args);
    }

    private static <T> T await(Function2<? super CoroutineScope, ? super Continuation<? super T>, ?> block) {
        try {
            // runBlocking hands the block a scope and a continuation and blocks the calling test
            // thread until the suspend call finishes; an interrupt is rethrown unchecked.
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
