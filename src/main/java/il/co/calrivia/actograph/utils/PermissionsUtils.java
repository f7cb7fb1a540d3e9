package il.co.calrivia.actograph.utils;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionsUtils {

    /**
     * Call logs are not read; always returns false.
     */
    public static boolean hasCallsLogPermissionAllow(Context context) {
        return false;
    }

    /**
     * Checking if UsageStatsManager supported by device
     */
    public static boolean hasUsageStatsManagerSupported(Context context) {
        // A null service means the device offers no usage stats.
        UsageStatsManager usm = (UsageStatsManager) context.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        return usm != null;
    }

    /**
     * Checking if user allows us to read mobile apps usages
     */
    public static boolean canGetAppUsagesFromManager(Context context) {
        // Both checks must pass. The service lookup runs only when the usage-stats op is allowed.
        return PermissionsUtils.hasUsageStatsAndReadPhoneStatePermissionsAllow(context) && PermissionsUtils.hasUsageStatsManagerSupported(context);
    }

    /**
     * Checking if user allows us to read/write files on local storage
     */
    public static boolean hasStoragePermissionAllow(Context context) {
        // Both write and read storage permissions must be granted. Either one denied gives false.
        int writePermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        return writePermission == PackageManager.PERMISSION_GRANTED
                && readPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checking if user allows us to read mobile apps usages (phone state is not checked)
     */
    public static boolean hasUsageStatsAndReadPhoneStatePermissionsAllow(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        appOps.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        return hasUsageStatsPermissionAllow(context);
    }

    /**
     * Checking if user allows us to read mobile apps usages
     */
    public static boolean hasUsageStatsPermissionAllow(Context context) {
        AppOpsManager appOps = (AppOpsManager)
                context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts. MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all return false,
        // even if the user has not yet made a choice.
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Checking if user allows us to read phone state
     */
    public static boolean hasReadPhoneStatePermissionAllow(Context context) {
        // The compat check works on every API level, unlike Context.checkSelfPermission, which
        // needs API 23.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checking if user allows the app to check location
     * On Android 10 and above, background location is required as well
     */
    public static boolean hasLocationPermission(Context context) {
        // Fine and coarse location must both be granted. Having only one gives false.
        boolean hasForegroundLocationPermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // ACCESS_BACKGROUND_LOCATION exists only from API 29, so below that the foreground check
        // decides alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return hasForegroundLocationPermission && context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            return hasForegroundLocationPermission;
        }
    }
}
