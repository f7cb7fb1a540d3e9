/*
 * Counts rows in the events, logs and locations tables that are linked to a period whose time
 * range contains the row's timeTs. It reads the application's database directly through its open
 * helper. Each public method appends its own filter to IN_PERIOD and binds enum ordinals,
 * coordinates or the provider as query arguments.
 */
package il.co.calrivia.actograph.data_base;

import android.database.Cursor;

import il.co.calrivia.actograph.IFeelApplication;
import il.co.calrivia.actograph.enums.EventTypeEnum;
import il.co.calrivia.actograph.enums.ModeTypeEnum;

/**
 * Test helper: counts the rows the app stored in its Room database that lie in the period
 * covering their time.
 */
public final class LoggedRows {
    /**
     * The inner join drops rows with no periodId, or with a period that does not cover their time.
     * Both ends of BETWEEN are inclusive, so a row at exactly toTs still counts.
     */
    private static final String IN_PERIOD = " t join period p on p.id = t.periodId and t.timeTs between p.fromTs and p.toTs where ";

    private LoggedRows() {
    }

    public static long events(EventTypeEnum type, ModeTypeEnum mode) {
        return count("select count(*) from events" + IN_PERIOD + "t.type = ? and t.mode = ?", type.ordinal(), mode.ordinal());
    }

    /** event null counts rows without an event type. */
    public static long logs(ModeTypeEnum mode, EventTypeEnum event) {
        // "is ?" matches a bound null, where "= ?" would match nothing, so a null event counts the
        // rows whose event is null.
        return count("select count(*) from logs" + IN_PERIOD + "t.mode = ? and t.event is ?", mode.ordinal(), event == null ? null : event.ordinal());
    }

    public static long locations(double lat, double lng, String provider) {
        return count("select count(*) from locations" + IN_PERIOD + "t.lat = ? and t.lng = ? and t.providerType = ?", lat, lng, provider);
    }

    private static long count(String sql, Object... args) {
        // count(*) always yields exactly one row, so moving to the first row needs no check;
        // try-with-resources closes the cursor.
        try (Cursor cursor = IFeelApplication.getApp().getDatabaseManager().getDatabase().getOpenHelper().getReadableDatabase().query(sql, args)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }
}
