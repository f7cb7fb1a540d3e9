/*
 * Thin SharedPreferences wrapper: each call opens the private file by name from the stored
 * context, then writes, reads or removes one string key synchronously.
 */
package il.co.calrivia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps string values in one private SharedPreferences file per file name.
 */
public class SharedPreferencesHandler {
    private final Context context;

    public SharedPreferencesHandler(Context context) {
        this.context = context;
    }

    /**
     * @return true when the value was committed to disk
     */
    public boolean writeToDisk(String filename, String key, String value) {
        // commit blocks until the write finishes, unlike apply, so the returned flag reflects the
        // disk write.
        return getPreferences(filename).edit().putString(key, value).commit();
    }

    /**
     * @return the stored value, or null when there is none
     */
    public String readFromDisk(String filename, String key) {
        // A key that holds a non-string value makes getString throw ClassCastException.
        return getPreferences(filename).getString(key, null);
    }

    /**
     * @return true when the removal was committed to disk
     */
    public boolean removeFromDisk(String filename, String key) {
        return getPreferences(filename).edit().remove(key).commit();
    }

    private SharedPreferences getPreferences(String filename) {
        return context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }
}
