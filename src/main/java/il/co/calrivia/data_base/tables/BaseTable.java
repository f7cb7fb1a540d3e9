package il.co.calrivia.data_base.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.data_base.db_helpers.BaseDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * the base class interact with the database.
 * each table have Implementation of this class.
 */
public abstract class BaseTable<T> {
    /**
     * SQL fragments carry their own padding spaces, so they can be concatenated directly with
     * table and column names.
     */
    private static final String SELECT_ALL_FROM = " SELECT  * FROM  ";
    private static final String EQUAL = " = ";
    private static final String FROM = " FROM  ";
    private static final String SELECT = " SELECT  ";
    private static final String ORDER_BY = " ORDER BY ";
    protected SQLiteDatabase database;
    protected BaseDbHelper dbHelper;

    protected BaseTable(Context context) {
        dbHelper = createDbHelper(context);
    }

    /**
     * Shared formatter gives a day-month-year name, such as "queries - dd-MM-yyyy" with the date
     * filled in.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

    public static String getUserLogsFileName() {
        String dateName = sdf.format(new Date());
        return "queries" + " - " + dateName;
    }

    protected abstract BaseDbHelper createDbHelper(Context context);

    public abstract String getTableName();

    /**
     * open connection for reading (and writing)
     *
     * @throws SQLException
     */
    public void open() throws SQLException {
        // Calling open() on an open connection keeps the current handle. Every query method uses
        // `database`, so open() must run first or they throw NullPointerException.
        if (!isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * close connection.
     */
    public void close() {
        // Closing the helper closes the database, so isOpen() turns false and a later open()
        // fetches a new handle.
        dbHelper.close();
    }

    /**
     * @return a value representing if the database is open(for reading and writing)
     */
    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    // ---Create---//

    /**
     * delete all table
     */
    public void deleteTable() {
        // A null where clause removes every row but keeps the table. The name comes from the
        // helper, not getTableName().
        database.delete(dbHelper.getTableName(), null, null);
    }

    /**
     * insert a projectObject to the database
     *
     * @param object the project object according to its table.
     * @return the ID for the row that was inserted , -1 if error
     */
    public long insertRow(T object) {
        ContentValues values = new ContentValues();
        fillValues(values, object);
        saveLogToFile("before insert row:" + object.toString());
        // SQLiteDatabase.insert reports failure as -1 instead of throwing.
        long id = database.insert(getTableName(), null, values);
        saveLogToFile("after insert row:" + object.toString());
        return id;
    }

    public void insertBulk(List<T> objects) {
        // All inserts share one transaction. Anything thrown before setTransactionSuccessful is
        // rolled back by endTransaction in finally. An empty list commits nothing.
        database.beginTransaction();

        try {
            // One ContentValues is reused for every object, so fillValues must put every column
            // each time or values from the previous object remain.
            ContentValues values = new ContentValues();
            for (T object : objects) {
                fillValues(values, object);
                // A failed insert returns -1 without throwing, so it does not roll back the batch.
                database.insert(getTableName(), null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * convert projectObject to {@link ContentValues}
     *
     * @param values the {@link ContentValues} to fill with {@code projectObject} values.
     * @param object the projectObject with values to fill the {@code ContentValues} with.
     */
    protected abstract void fillValues(ContentValues values, T object);

    // ---Delete---//

    /**
     * delete row by its primary key.
     *
     * @param id the primary key of the row to delete
     * @return true if the delete succeed, false otherwise.
     */
    public boolean deleteRowByKey(String id) {
        // The key is bound as an argument, not concatenated. The result is the number of rows
        // deleted.
        int result = database.delete(getTableName(), dbHelper.getPrimaryKeyColumn() + "=?",
                new String[]{id});
        return result > 0;
    }

    // ---Update---//

    /**
     * Update a row in the database Note: the row is identified by
     * {@link #getUpdateFilter()}
     *
     * @param object the project object with updated values.
     * @return true on success, false otherwise
     */
    public boolean updateRow(T object) {
        ContentValues values = new ContentValues();
        fillValues(values, object);
        // With the default null filter every row in the table is updated. The filter gets no bound
        // arguments, so values must be written into it.
        int result = database.update(getTableName(), values, getUpdateFilter(), null);
        return result > 0;
    }

    protected String getUpdateFilter() {
        return null;
    }

    // ---Read---//

    /**
     * @return {@link List}<ProjectObject> list of all the rows in the table
     */
    public List<T> selectAll() {
        String selectQuery = SELECT_ALL_FROM + getTableName();
        try (Cursor cursor = database.rawQuery(selectQuery, null)) {
            // An empty table returns a new empty list without calling createListResponse.
            // Otherwise a subclass that does not override it gets null.
            if (cursor.getCount() > 0) {
                return createListResponse(cursor);
            } else {
                return new ArrayList<>();
            }
        }
    }

    /**
     * get row with specific ID
     *
     * @param id the primary key number of the row to select.
     * @return {@link T} representing a row in the table
     */
    public T selectById(long id) {
        // Matches on the helper's primary key column.
        String selectQuery = SELECT_ALL_FROM + getTableName() + " WHERE "
                + dbHelper.getPrimaryKeyColumn() + "=?";

        try (Cursor cursor = rawQuery(selectQuery, new String[]{id + ""})) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return createResponse(cursor);
            }
        }
        // Null when no row matches. It is also null when createResponse is not overridden.
        return null;
    }

    public String getStringColumnValue(String columnName) {
        String query = SELECT + columnName + FROM + getTableName();
        String value = "";
        try (Cursor cursor = rawQuery(query, null)) {
            // Only the first row is read, in no set order. An empty table yields "".
            if (cursor.moveToFirst()) {
                value = Parser.cursorStringParse(cursor, columnName, "");
            }
        }
        return value;
    }

    /**
     * @param cursor the database response
     * @return {@link T} built from the current row of the cursor
     */
    protected T createResponse(Cursor cursor) {
        return null;
    }

    protected List<T> createListResponse(Cursor cursor) {
        // MUST BE OVERRIDDEN IF SELECT_ALL_FROM IS USED
        return null;
    }

    public boolean isTableExists() {
        dbHelper.getReadableDatabase();
        // The table name is concatenated into the SQL text. The query runs on `database`, so
        // open() must already have been called.
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"
                + dbHelper.getTableName() + "'";
        try (Cursor c = rawQuery(sql, null)) {
            return c != null && c.getCount() > 0;
        }
    }

    /**
     * exec raw query on the db.
     *
     * @param selectQuery query to exec
     * @param args        the query arguments
     */
    protected Cursor rawQuery(String selectQuery, String[] args) {
        // The log calls around the query do nothing while saveLogToFile is empty.
        saveLogToFile("before select query: " + selectQuery + " args: " + Arrays.toString(args));
        Cursor cursor = database.rawQuery(selectQuery, args);
        saveLogToFile("after select query: " + selectQuery + " args: " + Arrays.toString(args));
        return cursor;
    }

    protected void execSQL(String query, String[] args) {
        saveLogToFile("before run query: " + query + " args: " + Arrays.toString(args));
        database.execSQL(query, args);
        saveLogToFile("after run query: " + query + " args: " + Arrays.toString(args));
    }

    // Query logging is disabled.
    private void saveLogToFile(String message) {
    }

    /**
     * Clears a fixed set of tables, whatever table this instance is for, skipping those this
     * database file does not hold. The deletes are not in a transaction.
     */
    public void clearAllTables() {
        List<String> tables = new ArrayList<>();
        tables.add("apis");
        tables.add("accelerometerTable");
        tables.add("calls");
        tables.add("applicationUsages");
        tables.add("events");
        tables.add("gyroTable");
        tables.add("periodsTime");
        tables.add("realTimeLogs");
        tables.add("userLocations");
        tables.add("periodsTime");

        for (String table : tables) {
            if (DatabaseUtils.queryNumEntries(database, "sqlite_master",
                    "type = 'table' AND name = ?", new String[]{table}) > 0) {
                String query = "DELETE FROM " + table;
                database.execSQL(query);
            }
        }
    }
}
