/*
 * Defines the menu item table, stored in its own database file apart from the other helpers, with
 * columns for order number, id, name, image URL, a show-in-menu value and an item type.
 */
package il.co.calrivia.data_base.db_helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MenuItemDbHelper extends BaseDbHelper {
    public static final String ID = " id ";
    private static final String DATA_BASE_NAME = "MenuItemDbHelper";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "menuItems";
    public static final String NAME = " name ";
    public static final String IMAGE_URL = " imageUrl ";
    public static final String IS_SHOW_IN_MENU = " isShowInMenu ";
    public static final String MENU_ITEM_TYPE = " menuItemType ";
    public static final String ORDER_NUM = " order_num ";

    public MenuItemDbHelper(Context context) {
        super(context, null, DATA_BASE_NAME, DATABASE_VERSION);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getPrimaryKeyColumn() {
        return ID;
    }

    @Override
    protected String createTableQuery() {
        // order_num comes first; id is INTEGER PRIMARY KEY, which SQLite treats as an alias of the
        // rowid, so an insert without an id gets one assigned. Column names keep their padding
        // spaces inside the SQL.
        return ORDER_NUM+INTEGER_COLUMN+","+ID + INTEGER_COLUMN + PRIMARY_KEY + "," + NAME + TEXT_COLUMN
                + "," + IMAGE_URL + TEXT_COLUMN + "," + IS_SHOW_IN_MENU + INTEGER_COLUMN+","+MENU_ITEM_TYPE+INTEGER_COLUMN;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
