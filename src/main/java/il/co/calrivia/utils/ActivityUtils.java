/*
 * Deletes the share history file from the app's private files, so no earlier share target is
 * favored.
 */
package il.co.calrivia.utils;

import android.content.Context;

public class ActivityUtils {
    /**
     * File in which the share provider remembers the send targets chosen before.
     */
    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    /**
     * Forgets the previously chosen send target, so the next share does not put it first.
     */
    public static void removeLastChosenSendActivity(Context context) {
        // Context.deleteFile returns false when the file is absent, and the result is ignored.
        context.deleteFile(SHARE_HISTORY_FILE_NAME);
    }
}
