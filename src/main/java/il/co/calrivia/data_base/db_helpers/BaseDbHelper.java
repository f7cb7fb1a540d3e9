/*
 * Base for single-table SQLite helpers: each subclass names its table and primary-key column and
 * supplies the column list, and onCreate wraps that list in a CREATE TABLE IF NOT EXISTS statement
 * when Android first creates the database file. The column-type constants carry leading and
 * trailing spaces, so they can be concatenated directly between column names without extra
 * separators.
 */
package il.co.calrivia.data_base.db_helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDbHelper extends SQLiteOpenHelper {
    public static final String INTEGER_COLUMN = " INTEGER ";
    public static final String TEXT_COLUMN = " TEXT ";
    public static final String VARCHAR_255_COLUMN = " VARCHAR(255) ";
    public static final String FLOAT_COLUMN=" FLOAT ";
    public static final String DOUBLE_COLUMN=" DOUBLE ";
    public static final String LONG_COLUMN=" LONG ";
    public static final String PRIMARY_KEY=" PRIMARY KEY ";
    public static final String UNIQUE_COLUMN = " UNIQUE ";
    public static final String ALTER_TABLE = "ALTER TABLE ";
    public static final String ADD_COLUMN = " ADD COLUMN ";
    private static final String TIME_STAMP="time_stamp";
    public abstract String getTableName();
    public abstract String getPrimaryKeyColumn();
    private Context context;

    protected BaseDbHelper(Context context, SQLiteDatabase.CursorFactory cursorFactory,
                           String dataBaseName, int dataBaseVersion) {
        super(context, dataBaseName, cursorFactory, dataBaseVersion);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // For example, table t with the column list " a  INTEGER " yields CREATE TABLE IF NOT
        // EXISTS t( a  INTEGER ).
        String query = "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" + createTableQuery() + ")";
        db.execSQL(query);
    }

    protected abstract String createTableQuery();


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Context getContext() {
        return context;
    }
}
