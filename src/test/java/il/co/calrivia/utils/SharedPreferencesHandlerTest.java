/*
 * Checks that SharedPreferencesHandler stores values by file name and key. A value written by one
 * handler is read by a new handler, the same key in another file reads as null, and a removed
 * value reads as null afterwards.
 */
package il.co.calrivia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesHandlerTest {

    @Test
    public void valuesOutliveTheHandlerInTheirOwnFileUntilRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        // The first argument names the file and the second the key. The write must report true.
        assertTrue(new SharedPreferencesHandler(context).writeToDisk("UserAccountManager", "user_email", "participant1@study.test"));

        SharedPreferencesHandler later = new SharedPreferencesHandler(context);
        assertEquals("participant1@study.test", later.readFromDisk("UserAccountManager", "user_email"));
        // Files are separate, so the same key under "BaseApplication" finds nothing.
        assertNull(later.readFromDisk("BaseApplication", "user_email"));

        assertTrue(later.removeFromDisk("UserAccountManager", "user_email"));
        assertNull(new SharedPreferencesHandler(context).readFromDisk("UserAccountManager", "user_email"));
    }
}
