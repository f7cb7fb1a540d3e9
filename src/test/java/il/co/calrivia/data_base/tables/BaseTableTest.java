/*
 * Runs the generic table base class against two real helpers, through a small subclass whose row
 * is a key and one text column. Each test opens the table, drives inserts, selects, updates and
 * deletes, and closes it. The subclasses supply only the helper and the two column names, so the
 * SQL comes from the base class and the helper. Pair equality compares both fields, which lets
 * whole rows be asserted.
 */
package il.co.calrivia.data_base.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import il.co.calrivia.Parser.Parser;
import il.co.calrivia.data_base.db_helpers.BaseDbHelper;
import il.co.calrivia.data_base.db_helpers.MenuItemDbHelper;
import il.co.calrivia.data_base.db_helpers.UserDbHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseTableTest {

    /**
     * A table of one of the base helpers; a row is its key and one text column.
     */
    private abstract static class Table extends BaseTable<Pair<Long, String>> {
        Table() {
            super(RuntimeEnvironment.getApplication());
        }

        abstract String key();

        abstract String textColumn();

        @Override
        public String getTableName() {
            return dbHelper.getTableName();
        }

        @Override
        protected void fillValues(ContentValues values, Pair<Long, String> row) {
            values.put(key(), row.first);
            values.put(textColumn(), row.second);
        }

        @Override
        protected Pair<Long, String> createResponse(Cursor cursor) {
            // Columns are found by name, so their order in the table does not matter.
            return Pair.create(cursor.getLong(cursor.getColumnIndexOrThrow(key())), Parser.cursorStringParse(cursor, textColumn(), null));
        }

        @Override
        protected List<Pair<Long, String>> createListResponse(Cursor cursor) {
            List<Pair<Long, String>> rows = new ArrayList<>();
            // If the cursor starts before its first row, this visits every row; an empty cursor
            // gives an empty list.
            while (cursor.moveToNext()) {
                rows.add(createResponse(cursor));
            }
            return rows;
        }
    }

    private static class MenuItems extends Table {
        @Override
        protected BaseDbHelper createDbHelper(Context context) {
            return new MenuItemDbHelper(context);
        }

        @Override
        String key() {
            // Trimmed so the bare column name is used in ContentValues and in cursor lookups.
            return MenuItemDbHelper.ID.trim();
        }

        @Override
        String textColumn() {
            return MenuItemDbHelper.NAME.trim();
        }
    }

    private static class Users extends Table {
        @Override
        protected BaseDbHelper createDbHelper(Context context) {
            return new UserDbHelper(context);
        }

        @Override
        String key() {
            return UserDbHelper.USER_ID.trim();
        }

        @Override
        String textColumn() {
            return UserDbHelper.EMAIL.trim();
        }
    }

    @Test
    public void menuItemsAreInsertedReadUpdatedAndDeleted() {
        Table menu = new MenuItems();
        menu.open();

        menu.insertBulk(Arrays.asList(Pair.create(1L, "Send feedback"), Pair.create(2L, "Questionnaire")));
        // insertRow returns the new row's id, 3 here, after the two bulk rows took 1 and 2.
        assertEquals(3, menu.insertRow(Pair.create(3L, "Articles")));
        assertEquals(3, menu.selectAll().size());
        assertEquals(Pair.create(2L, "Questionnaire"), menu.selectById(2));

        // Keys are passed as text, and each delete reports true for a row that existed.
        assertTrue(menu.deleteRowByKey("1"));
        assertTrue(menu.deleteRowByKey("3"));
        assertNull(menu.selectById(1));
        assertTrue(menu.updateRow(Pair.create(2L, "Questionnaire of the week")));
        assertEquals(Arrays.asList(Pair.create(2L, "Questionnaire of the week")), menu.selectAll());
        // With only one row left, reading the name column gives that row's value.
        assertEquals("Questionnaire of the week", menu.getStringColumnValue("name"));

        menu.deleteTable();
        // deleteTable empties the table but leaves it in place.
        assertTrue(menu.isTableExists());
        assertEquals(0, menu.selectAll().size());
        menu.close();
    }

    @Test
    public void usersAreKeptAndDeletedByTheirUserId() {
        Table users = new Users();
        users.open();

        users.insertRow(Pair.create(5L, "participant1@study.test"));
        users.insertRow(Pair.create(6L, "participant2@study.test"));
        assertTrue(users.deleteRowByKey("5"));

        assertEquals(Arrays.asList(Pair.create(6L, "participant2@study.test")), users.selectAll());
        assertEquals(Pair.create(6L, "participant2@study.test"), users.selectById(6));
        users.close();
    }

    @Test
    public void clearingAllTablesSkipsTheNamedTablesItsFileDoesNotHold() {
        Table menu = new MenuItems();
        menu.open();

        // The test passes if clearing does not throw, even though this helper's database file
        // holds only some of the named tables.
        menu.clearAllTables();
        menu.close();
    }
}
