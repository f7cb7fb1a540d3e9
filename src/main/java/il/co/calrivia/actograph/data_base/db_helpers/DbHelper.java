/*
 * Defines the SQLite schema for a local log store and hands out one shared helper for it. The
 * store holds API records plus app usage, calls, events, periods, locations, real-time modes, and
 * gyro and accelerometer samples. Column names are constants reused both in the CREATE statements
 * built by the private get...SqlQuery methods and in the index statements, so one edit renames a
 * column everywhere it is built. onCreate creates all ten tables and then their indexes, while
 * onUpgrade only adds tables missing from stores older than version 15. Every table except
 * periodsTime and realTimeLogs carries an api_id column linking its rows to an apis record.
 */
package il.co.calrivia.actograph.data_base.db_helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Every table here keys its rows on a column named id, and getPrimaryKeyColumn and getTableName
 * report that key together with the apis table.
 */
public class DbHelper extends IFeelDbHelper {

    /**
     * File name passed to the base constructor; each DbHelper built here uses this same name.
     */
    public static final String DATA_BASE_NAME = "userLogs.db";

    /**
     * Schema version passed to the base constructor; onUpgrade only acts when the stored version
     * is below 15, so raising this without a new branch there changes nothing in existing stores.
     */
    private static final int DATABASE_VERSION = 15;

    /**
     * Lazily created shared instance, assigned only inside getInstance and read by
     * getDatabasePath.
     */
    private static DbHelper dbHelper = null;

    public static final String API_TABLE_NAME = "apis";
    public static final String APPLICATION_USAGE_TABLE_NAME = "applicationUsages";
    public static final String APPLICATION_USAGE_TABLE_NAME_2 = "applicationUsages2";
    public static final String CALL_TABLE_NAME = "calls";
    public static final String EVENT_TABLE_NAME = "events";
    public static final String PERIODS_TIME_TABLE_NAME = "periodsTime";
    public static final String USER_LOCATIONS_TABLE_NAME = "userLocations";
    public static final String REAL_TIME_LOGS_TABLE_NAME = "realTimeLogs";
    public static final String GYRO_LOG_TABLE_NAME = "gyroTable";
    public static final String ACCELEROMETER_LOG_TABLE_NAME = "accelerometerTable";

    /**
     * Column names carry a leading and trailing space, and this padding becomes part of the SQL
     * text. API_ID + " INTEGER" gives " id  INTEGER", and SQLite treats the extra spaces as plain
     * whitespace.
     */
    public static final String API_ID = " id ";
    public static final String API_STATUS_SENT = " status_sent ";
    public static final String API_FROM_TS = " from_ts ";
    public static final String API_TO_TS = " to_ts ";
    public static final String API_TIME_ZONE = " time_zone ";
    public static final String API_ACTION_TYPE = " action_type ";
    public static final String API_IS_LOG_DATA_SAVED = " is_log_data_saved ";
    public static final String API_UUID = " uuid ";
    public static final String API_DEVICE_USER_AGENT = " device_user_agent ";
    public static final String API_OS_VERSION = " os_version ";
    public static final String API_APPLICATION_USAGE_PERMISSION_ALLOW = " application_usage_permission_allow ";
    public static final String API_CALL_PERMISSION_ALLOW = " call_permission_allow ";
    public static final String API_STORAGE_PERMISSION_ALLOW = " storage_permission_allow ";
    public static final String API_USAGE_STATS_MANAGER_SUPPORTED = " usage_stats_manager_supported ";
    public static final String API_LOCALIZATION = " localization ";
    public static final String API_CREATED_DATE = " created_date ";
    /**
     * Projection list for the apis table; it leaves out id, so a cursor built from it has no
     * primary key column.
     */
    public static final String[] API_ALL_COLUMNS = {
            API_STATUS_SENT, API_FROM_TS, API_TO_TS, API_TIME_ZONE, API_ACTION_TYPE, API_IS_LOG_DATA_SAVED, API_UUID, API_DEVICE_USER_AGENT, API_OS_VERSION,
            API_APPLICATION_USAGE_PERMISSION_ALLOW, API_CALL_PERMISSION_ALLOW, API_STORAGE_PERMISSION_ALLOW, API_USAGE_STATS_MANAGER_SUPPORTED, API_LOCALIZATION, API_CREATED_DATE
    };

    public static final String APPLICATION_USAGE_PACKAGE_NAME = " package_name ";
    public static final String APPLICATION_USAGE_APP_NAME = " app_name ";
    public static final String APPLICATION_USAGE_NUMBER_OF_USED_IN_SEC = " number_of_used_in_sec ";
    public static final String APPLICATION_USAGE_TIME_TS = " time_ts ";
    public static final String APPLICATION_USAGE_TX = " tx ";
    public static final String APPLICATION_USAGE_RX = " rx ";
    public static final String APPLICATION_USAGE_IS_REMOVED = " is_removed ";
    /**
     * Same text as API_ID; the child-table schemas use API_ID for their own key, so both constants
     * name the same id column.
     */
    public static final String RELATED_API_ID = " id ";
    public static final String RELATED_API_API_ID = " api_id ";
    public static final String RELATED_API_CREATED_DATE = " created_date ";
    /**
     * Shared by applicationUsages and applicationUsages2, which are built from the same column
     * list.
     */
    public static final String[] APPLICATION_USAGE_ALL_COLUMNS = {
            RELATED_API_API_ID, APPLICATION_USAGE_PACKAGE_NAME, APPLICATION_USAGE_APP_NAME, APPLICATION_USAGE_NUMBER_OF_USED_IN_SEC,
            APPLICATION_USAGE_TX, APPLICATION_USAGE_RX, APPLICATION_USAGE_TIME_TS, APPLICATION_USAGE_IS_REMOVED, RELATED_API_CREATED_DATE
    };

    public static final String CALL_TIME_TS = " time_ts ";
    public static final String CALL_DURATION_IN_SEC = " duration_in_sec ";
    public static final String CALL_TYPE = " type ";
    public static final String[] CALL_ALL_COLUMNS = {
            RELATED_API_API_ID, CALL_DURATION_IN_SEC, CALL_TYPE, CALL_TIME_TS, RELATED_API_CREATED_DATE
    };

    public static final String EVENT_TYPE = " type ";
    public static final String EVENT_MODE = " mode ";
    public static final String EVENT_TIME_TS = " time_ts ";
    public static final String EVENT_COMMENT = " comment ";
    public static final String[] EVENT_ALL_COLUMNS = {
            RELATED_API_API_ID, EVENT_TYPE, EVENT_MODE, EVENT_TIME_TS, EVENT_COMMENT, RELATED_API_CREATED_DATE
    };

    public static final String PERIODS_TIME_ID = " id ";
    public static final String PERIODS_TIME_FROM_TS = " from_ts ";
    public static final String PERIODS_TIME_TO_TS = " to_ts ";
    public static final String PERIODS_TIME_IS_CLOSED = " is_closed ";
    public static final String PERIODS_TIME_CREATED_DATE = " created_date ";
    public static final String[] PERIODS_TIME_ALL_COLUMNS = {
            PERIODS_TIME_FROM_TS, PERIODS_TIME_TO_TS, PERIODS_TIME_IS_CLOSED, PERIODS_TIME_CREATED_DATE
    };

    public static final String USER_LOCATION_LAT = " lat ";
    public static final String USER_LOCATION_LNG = " lng ";
    public static final String USER_LOCATION_PROVIDER_TYPE = " provider_type ";
    public static final String USER_LOCATION_SPEED = " speed ";
    public static final String USER_LOCATION_SPEED_ACCURACY_METERS_PER_SECOND = " speedAccuracyMetersPerSecond ";
    public static final String USER_LOCATION_IS_PERMISSION_ALLOW = " isPermissionAllow ";
    public static final String USER_LOCATION_TIME_OUT = " timeOut ";
    public static final String USER_LOCATION_TIME_TS = " time_ts ";
    public static final String[] USER_LOCATION_ALL_COLUMNS = {
            RELATED_API_API_ID, USER_LOCATION_LAT, USER_LOCATION_LNG, USER_LOCATION_PROVIDER_TYPE,
            USER_LOCATION_SPEED, USER_LOCATION_SPEED_ACCURACY_METERS_PER_SECOND, USER_LOCATION_IS_PERMISSION_ALLOW, USER_LOCATION_TIME_OUT,
            USER_LOCATION_TIME_TS, RELATED_API_CREATED_DATE
    };

    public static final String REAL_TIME_LOG_EVENT_ID = " id ";
    public static final String REAL_TIME_LOG_EVENT_MODE = " mode ";
    public static final String REAL_TIME_LOG_EVENT_TIME_TS = " time_ts ";
    public static final String REAL_TIME_LOG_EVENT_CREATED_DATE = " created_date ";
    public static final String[] REAL_TIME_LOG_ALL_COLUMNS = {
            REAL_TIME_LOG_EVENT_MODE, REAL_TIME_LOG_EVENT_TIME_TS, REAL_TIME_LOG_EVENT_CREATED_DATE, REAL_TIME_LOG_EVENT_CREATED_DATE
    };


    public static final String GYRO_LOG_EVENT_ID = " id ";
    public static final String GYRO_LOG_EVENT_X_POSITION = " x_position ";
    public static final String GYRO_LOG_EVENT_Y_POSITION = " y_position ";
    public static final String GYRO_LOG_EVENT_Z_POSITION = " z_position ";
    public static final String GYRO_LOG_EVENT_TIME_TS = " time_ts ";
    public static final String GYRO_LOG_EVENT_CREATED_DATE = " created_date ";
    /**
     * The gyro and accelerometer projections list api_id and time_ts first, which differs from the
     * order of their CREATE statements, so cursor columns must be looked up by name rather than by
     * position.
     */
    public static final String[] GYRO_LOG_ALL_COLUMNS = {
            RELATED_API_API_ID, GYRO_LOG_EVENT_TIME_TS, RELATED_API_CREATED_DATE, GYRO_LOG_EVENT_X_POSITION, GYRO_LOG_EVENT_Y_POSITION, GYRO_LOG_EVENT_Z_POSITION, GYRO_LOG_EVENT_CREATED_DATE
    };

    public static final String ACCELEROMETER_LOG_EVENT_ID = " id ";
    public static final String ACCELEROMETER_LOG_EVENT_X_POSITION = " x_position ";
    public static final String ACCELEROMETER_LOG_EVENT_Y_POSITION = " y_position ";
    public static final String ACCELEROMETER_LOG_EVENT_Z_POSITION = " z_position ";
    public static final String ACCELEROMETER_LOG_EVENT_TIME_TS = " time_ts ";
    public static final String ACCELEROMETER_LOG_EVENT_CREATED_DATE = " created_date ";
    public static final String[] ACCELEROMETER_LOG_ALL_COLUMNS = {
            RELATED_API_API_ID, ACCELEROMETER_LOG_EVENT_TIME_TS, RELATED_API_CREATED_DATE, ACCELEROMETER_LOG_EVENT_X_POSITION, ACCELEROMETER_LOG_EVENT_Y_POSITION, ACCELEROMETER_LOG_EVENT_Z_POSITION, ACCELEROMETER_LOG_EVENT_CREATED_DATE
    };


    /**
     * Synchronized, so concurrent first calls build only one instance; the Context from the first
     * call is kept, and contexts passed on later calls are ignored.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (dbHelper == null) dbHelper = new DbHelper(context);
        return dbHelper;
    }

    /**
     * Protected rather than private, so subclasses can still build their own instances outside
     * getInstance.
     */
    protected DbHelper(Context context) {
        super(context, DATA_BASE_NAME, DATABASE_VERSION);
    }

    /**
     * Tables are created before indexTables because a CREATE INDEX fails on a table that does not
     * exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
        indexTables(db);
    }

    /**
     * Each table is created with IF NOT EXISTS, so rerunning this on a database that already has
     * some of them only adds the missing ones.
     */
    private void createTables(SQLiteDatabase db) {
        createTable(db, API_TABLE_NAME, getCreateApiSqlQuery());
        createTable(db, APPLICATION_USAGE_TABLE_NAME, getCreateApplicationUsageSqlQuery());
        // The second usage table reuses the first one's column list, so the two always share one
        // layout.
        createTable(db, APPLICATION_USAGE_TABLE_NAME_2, getCreateApplicationUsageSqlQuery());
        createTable(db, CALL_TABLE_NAME, getCreateCallSqlQuery());
        createTable(db, EVENT_TABLE_NAME, getCreateEventSqlQuery());
        createTable(db, PERIODS_TIME_TABLE_NAME, getCreatePeriodsTimeSqlQuery());
        createTable(db, USER_LOCATIONS_TABLE_NAME, getCreateUserLocationSqlQuery());
        createTable(db, REAL_TIME_LOGS_TABLE_NAME, getCreateRealTimeLogSqlQuery());
        createTable(db, GYRO_LOG_TABLE_NAME, getCreateGyroLogSqlQuery());
        createTable(db, ACCELEROMETER_LOG_TABLE_NAME, getCreateAccelerometerLogSqlQuery());
    }

    /**
     * Runs only from onCreate; these statements have no IF NOT EXISTS, so running them a second
     * time on the same database fails with an already-exists error.
     */
    private void indexTables(SQLiteDatabase db) {
        // The unique index makes an insert whose from_ts matches an existing period fail with a
        // constraint error, alongside the UNIQUE already declared on that column.
        db.execSQL("CREATE UNIQUE INDEX idx_periods_from_ts ON " + PERIODS_TIME_TABLE_NAME + " (" + PERIODS_TIME_FROM_TS + ");");
        db.execSQL("CREATE INDEX idx_periods_is_closed ON " + PERIODS_TIME_TABLE_NAME + " (" + PERIODS_TIME_IS_CLOSED + ");");
        db.execSQL("CREATE INDEX idx_apis_status_sent ON " + API_TABLE_NAME + " (" + API_STATUS_SENT + ");");
        // Composite indexes lead with time_ts, so they serve lookups by time alone or by time plus
        // api_id, but not by api_id alone.
        db.execSQL("CREATE INDEX idx_time_ts_api ON " + EVENT_TABLE_NAME + " (" + EVENT_TIME_TS + ", " + RELATED_API_API_ID + ");");
        db.execSQL("CREATE INDEX idx_user_location_time_ts_api ON " + USER_LOCATIONS_TABLE_NAME + " (" + USER_LOCATION_TIME_TS + ", " + RELATED_API_API_ID + ");");
        db.execSQL("CREATE INDEX idx_accelerometer_time_ts_api ON " + ACCELEROMETER_LOG_TABLE_NAME + " (" + ACCELEROMETER_LOG_EVENT_TIME_TS + ", " + RELATED_API_API_ID + ");");
        db.execSQL("CREATE INDEX idx_gyro_time_ts_api ON " + GYRO_LOG_TABLE_NAME + " (" + GYRO_LOG_EVENT_TIME_TS + ", " + RELATED_API_API_ID + ");");
    }

    /**
     * Wraps a column list in a CREATE statement. For example, the calls table yields CREATE TABLE
     * IF NOT EXISTS calls( id  INTEGER  PRIMARY KEY , type  INTEGER ,...).
     */
    private void createTable(SQLiteDatabase db, String tableName, String createQuery) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(" + createQuery + ")");
    }

    /**
     * For stores below version 15, this only creates tables that are absent. IF NOT EXISTS leaves
     * existing tables, their columns and their rows untouched, and no indexes are created on this
     * path. A store at version 15 or above passes through unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 15) {
            createTable(db, REAL_TIME_LOGS_TABLE_NAME, getCreateRealTimeLogSqlQuery());
            createTable(db, API_TABLE_NAME, getCreateApiSqlQuery());
            createTable(db, USER_LOCATIONS_TABLE_NAME, getCreateUserLocationSqlQuery());
            createTable(db, GYRO_LOG_TABLE_NAME, getCreateGyroLogSqlQuery());
            createTable(db, ACCELEROMETER_LOG_TABLE_NAME, getCreateAccelerometerLogSqlQuery());
            createTable(db, APPLICATION_USAGE_TABLE_NAME_2, getCreateApplicationUsageSqlQuery());
        }
    }

    @Override
    protected String createTableQuery() {
        return "";
    }

    @Override
    public String getPrimaryKeyColumn() {
        return API_ID;
    }

    @Override
    public String getTableName() {
        return API_TABLE_NAME;
    }

    /**
     * Reads the path through the static shared instance rather than through this object.
     */
    public String getDatabasePath() {
        return dbHelper.getWritableDatabase().getPath();
    }

    /**
     * SQLite gives LONG a NUMERIC affinity and DOUBLE a REAL one, so timestamps are stored as
     * integers and axis values as reals. Z is declared before Y, which only affects column order
     * in SELECT *.
     */
    private String getCreateAccelerometerLogSqlQuery() {
        return API_ID + " INTEGER  PRIMARY KEY ," +
                ACCELEROMETER_LOG_EVENT_TIME_TS + " LONG ," +
                ACCELEROMETER_LOG_EVENT_X_POSITION + " DOUBLE ," +
                ACCELEROMETER_LOG_EVENT_Z_POSITION + " DOUBLE ," +
                ACCELEROMETER_LOG_EVENT_Y_POSITION + " DOUBLE ," +
                RELATED_API_API_ID + " LONG ," +
                RELATED_API_CREATED_DATE + " LONG ";

    }

    /**
     * INTEGER PRIMARY KEY makes id an alias of the rowid, so an insert without an id gets the next
     * key from SQLite. VARCHAR(255) takes TEXT affinity, and SQLite does not enforce the 255
     * length.
     */
    private String getCreateApiSqlQuery() {
        return API_ID + " INTEGER  PRIMARY KEY ," +
                API_STATUS_SENT + " INTEGER ," +
                API_FROM_TS + " LONG ," +
                API_TO_TS + " LONG ," +
                API_TIME_ZONE + " VARCHAR(255) ," +
                API_ACTION_TYPE + " INTEGER ," +
                API_IS_LOG_DATA_SAVED + " INTEGER ," +
                API_UUID + " VARCHAR(255) ," +
                API_DEVICE_USER_AGENT + " VARCHAR(255) ," +
                API_OS_VERSION + " VARCHAR(255) ," +
                API_APPLICATION_USAGE_PERMISSION_ALLOW + " INTEGER ," +
                API_CALL_PERMISSION_ALLOW + " INTEGER ," +
                API_STORAGE_PERMISSION_ALLOW + " INTEGER ," +
                API_USAGE_STATS_MANAGER_SUPPORTED + " INTEGER ," +
                API_LOCALIZATION + " INTEGER ," +
                API_CREATED_DATE + " LONG ";
    }

    private String getCreateApplicationUsageSqlQuery() {
        return API_ID + " INTEGER  PRIMARY KEY ," +
                APPLICATION_USAGE_PACKAGE_NAME + " VARCHAR(255) ," +
                APPLICATION_USAGE_APP_NAME + " VARCHAR(255) ," +
                APPLICATION_USAGE_NUMBER_OF_USED_IN_SEC + " INTEGER ," +
                APPLICATION_USAGE_TX + " INTEGER ," +
                APPLICATION_USAGE_RX + " INTEGER ," +
                RELATED_API_API_ID + " LONG ," +
                APPLICATION_USAGE_TIME_TS + " LONG ," +
                APPLICATION_USAGE_IS_REMOVED + " INTEGER ," +
                RELATED_API_CREATED_DATE + " LONG ";
    }

    private String getCreateCallSqlQuery() {
        // time_ts is UNIQUE, so a second call row with the same timestamp raises a constraint
        // conflict, and how that resolves depends on the insert mode the caller uses.
        return API_ID + " INTEGER  PRIMARY KEY ," +
                CALL_TYPE + " INTEGER ," +
                CALL_TIME_TS + " LONG  UNIQUE ," +
                CALL_DURATION_IN_SEC + " INTEGER ," +
                RELATED_API_API_ID + " LONG ," +
                RELATED_API_CREATED_DATE + " LONG ";
    }

    private String getCreateEventSqlQuery() {
        return API_ID + " INTEGER  PRIMARY KEY ," +
                EVENT_TYPE + " INTEGER ," +
                EVENT_MODE + " INTEGER ," +
                EVENT_TIME_TS + " LONG ," +
                EVENT_COMMENT + " VARCHAR(255) ," +
                RELATED_API_API_ID + " LONG ," +
                RELATED_API_CREATED_DATE + " LONG ";
    }

    private String getCreateGyroLogSqlQuery() {
        return API_ID + " INTEGER  PRIMARY KEY ," +
                GYRO_LOG_EVENT_TIME_TS + " LONG ," +
                GYRO_LOG_EVENT_X_POSITION + " DOUBLE ," +
                GYRO_LOG_EVENT_Z_POSITION + " DOUBLE ," +
                GYRO_LOG_EVENT_Y_POSITION + " DOUBLE ," +
                RELATED_API_API_ID + " LONG ," +
                RELATED_API_CREATED_DATE + " LONG ";
    }

    private String getCreatePeriodsTimeSqlQuery() {
        // Both ends of a period are UNIQUE, so no two rows may share a from_ts or share a to_ts.
        // Several rows with a null to_ts are still allowed, because SQLite UNIQUE treats nulls as
        // distinct.
        return PERIODS_TIME_ID + " INTEGER  PRIMARY KEY ," +
                PERIODS_TIME_FROM_TS + " LONG  UNIQUE ," +
                PERIODS_TIME_TO_TS + " LONG  UNIQUE ," +
                PERIODS_TIME_IS_CLOSED + " INTEGER ," +
                PERIODS_TIME_CREATED_DATE + " LONG ";
    }

    private String getCreateRealTimeLogSqlQuery() {
        // Has no api_id column, unlike most tables here, so these rows are not tied to an apis
        // record.
        return REAL_TIME_LOG_EVENT_ID + " INTEGER  PRIMARY KEY ," +
                REAL_TIME_LOG_EVENT_MODE + " INTEGER ," +
                REAL_TIME_LOG_EVENT_TIME_TS + " LONG ," +
                REAL_TIME_LOG_EVENT_CREATED_DATE + " LONG ";
    }

    private String getCreateUserLocationSqlQuery() {
        // time_ts is UNIQUE, so at most one location row exists per timestamp. FLOAT and DOUBLE
        // both take REAL affinity in SQLite.
        return API_ID + " INTEGER  PRIMARY KEY ," +
                USER_LOCATION_LAT + " DOUBLE ," +
                USER_LOCATION_LNG + " DOUBLE ," +
                USER_LOCATION_PROVIDER_TYPE + " TEXT ," +
                USER_LOCATION_SPEED + " FLOAT ," +
                USER_LOCATION_SPEED_ACCURACY_METERS_PER_SECOND + " DOUBLE ," +
                USER_LOCATION_IS_PERMISSION_ALLOW + " INTEGER ," +
                USER_LOCATION_TIME_OUT + " INTEGER ," +
                USER_LOCATION_TIME_TS + " LONG  UNIQUE ," +
                RELATED_API_API_ID + " LONG ," +
                RELATED_API_CREATED_DATE + " LONG ";
    }
}
