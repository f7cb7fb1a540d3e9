/*
 * Checks that storage counts as allowed only once both external-storage permissions are granted:
 * with read alone the check is false, and adding write turns it true.
 */
package il.co.calrivia.actograph.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilsTest {

    @Test
    public void storageNeedsBothReadAndWrite() {
        Application app = RuntimeEnvironment.getApplication();
        // Read is granted by itself first to show that this one permission is not enough.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(PermissionsUtils.hasStoragePermissionAllow(app));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionsUtils.hasStoragePermissionAllow(app));
    }
}
