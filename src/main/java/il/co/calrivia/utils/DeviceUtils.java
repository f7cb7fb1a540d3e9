/*
 * Static device helpers. They read the model, the OS release and the Android ID, and open this
 * app's page in the system settings from the current activity so that the activity gets a result
 * when the user returns.
 */
package il.co.calrivia.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.base.BaseApplication;

public class DeviceUtils {
    public static String getModelDevice() {
        return Build.MODEL;
    }

    public static String getVersionOperationSystem() {
        // The "" + concatenation makes the result a String, so a null release comes back as
        // "null".
        return "" + Build.VERSION.RELEASE;
    }

    public static String getUuid(Context context) {
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        // Reads Settings.Secure.ANDROID_ID through the given context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Needs a current activity: if app.getCurrentActivity() returns null, the call at the end
     * throws.
     */
    public static void showAppSettingsDialog(BaseApplication app) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI tells the settings screen to show this app's own details page.
        Uri uri = Uri.parse("package:" + app.getPackageName());
        intent.setData(uri);
        // onActivityResult receives this request code when the user returns from the app details
        // settings screen.
        app.getCurrentActivity().startActivityForResult(intent, BaseFragmentActivity.ACTION_APPLICATION_DETAILS_SETTINGS);
    }
}
