/*
 * Defines the single users table in its own database file, with userId as primary key and
 * twenty-five further columns covering names, contact details, address parts, images, birthday,
 * type and progress values, and several lists stored as text.
 */
package il.co.calrivia.data_base.db_helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class UserDbHelper extends BaseDbHelper {
    /**
     * Column constants are padded with spaces for direct concatenation into SQL, and some differ
     * from their constant names (SECOND_EMAIL maps to column secondMail), so always refer to
     * columns through these constants.
     */
    public static final String USER_ID = " userId ";
    private static final String DATA_BASE_NAME = "UserDbHelper";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "users";
    public static final String FIRST_NAME=" firstName ";
    public static final String LAST_NAME=" lastName ";
    public static final String EMAIL=" email ";
    public static final String PICTURE=" picture ";
    public static final String BIRTHDAY=" birthday ";
    public static final String CHILDREN_ARR=" childrenArr ";
    public static final String MULTI_AZRIELI=" multiAzrieli ";
    public static final String IS_BASE_64_IMAGE=" isBase64Image ";
    public static final String USER_TYPE_ENUM=" userTypeEnum ";
    public static final String IS_DEBUG_USER=" isDebugUser ";
    public static final String MALL_ID=" mallId ";
    public static final String CITY_ID=" cityId ";
    public static final String CITY_NAME=" cityName ";
    public static final String STREET_ID=" streetId ";
    public static final String STREET_NAME=" streetName ";
    public static final String HOUSE_NUMBER=" houseNumber ";
    public static final String SECOND_EMAIL=" secondMail ";
    public static final String CELL_PHONE=" cellphone ";
    public static final String BIRTHDAY_TS=" birthdayTs ";
    public static final String USER_TYPE=" userType ";
    public static final String USER_PROGRESS_PERCENT=" userProgressPercent ";
    public static final String BRANDS_LIST =" brandsList ";
    public static final String APARTMENT_NUMBER=" apartmentNumber ";
    public static final String FULL_ADDRESS=" fullAddress ";
    public static final String CATEGORIES_LIST=" categoriesList ";

    public UserDbHelper(Context context) {
        super(context, null, DATA_BASE_NAME, DATABASE_VERSION);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getPrimaryKeyColumn() {
        return USER_ID;
    }

    /**
     * Adding columns here reaches only new installs: onCreate runs only when the database file
     * does not yet exist, and this class's onUpgrade executes no statements.
     */
    @Override
    protected String createTableQuery() {
        // Four columns are INTEGER, including the userId primary key that SQLite treats as the
        // rowid alias. birthdayTs uses the type name LONG, which SQLite gives NUMERIC affinity.
        // The remaining twenty-one are TEXT, so numeric-looking values such as city or street ids
        // are stored as strings.
        return USER_ID+INTEGER_COLUMN+PRIMARY_KEY+","+FIRST_NAME+TEXT_COLUMN+","+LAST_NAME+TEXT_COLUMN+
                ","+EMAIL+TEXT_COLUMN+","+PICTURE+TEXT_COLUMN+","+BIRTHDAY+TEXT_COLUMN+","+CHILDREN_ARR+TEXT_COLUMN+
                ","+MULTI_AZRIELI+INTEGER_COLUMN+","+IS_BASE_64_IMAGE+TEXT_COLUMN+
                ","+USER_TYPE_ENUM+INTEGER_COLUMN+","+IS_DEBUG_USER+INTEGER_COLUMN+
                ","+MALL_ID+TEXT_COLUMN+","+CITY_ID+TEXT_COLUMN+
                ","+CITY_NAME+TEXT_COLUMN+","+STREET_ID+TEXT_COLUMN+","+STREET_NAME+TEXT_COLUMN+
                ","+HOUSE_NUMBER+TEXT_COLUMN+","+SECOND_EMAIL+TEXT_COLUMN+
                ","+CELL_PHONE+TEXT_COLUMN+","+BIRTHDAY_TS+LONG_COLUMN+","+USER_TYPE+TEXT_COLUMN+
                ","+USER_PROGRESS_PERCENT+TEXT_COLUMN+
                ","+BRANDS_LIST+TEXT_COLUMN+","+APARTMENT_NUMBER+TEXT_COLUMN+","+FULL_ADDRESS+TEXT_COLUMN+
                ","+CATEGORIES_LIST+TEXT_COLUMN;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
