/*
 * Fixes the second BaseDbHelper constructor argument to null, so subclasses supply only the
 * context, database name and version.
 */
package il.co.calrivia.actograph.data_base.db_helpers;

import android.content.Context;

import il.co.calrivia.data_base.db_helpers.BaseDbHelper;

public abstract class IFeelDbHelper extends BaseDbHelper {

    public IFeelDbHelper(Context context, String dataBaseName, int dataBaseVersion) {
        super(context, null, dataBaseName, dataBaseVersion);
    }
}
