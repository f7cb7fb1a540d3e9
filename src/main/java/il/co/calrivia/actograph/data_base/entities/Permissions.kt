package il.co.calrivia.actograph.data_base.entities

import com.google.gson.annotations.Expose

import il.co.calrivia.actograph.IFeelApplication
import il.co.calrivia.actograph.utils.EncryptorUtils
import il.co.calrivia.actograph.utils.PermissionsUtils

/**
 * Each default reads the current permission state through the application context at construction,
 * so the app must already exist. The first two flags use the same check. md5 covers the five
 * flags, not id.
 */
data class Permissions(
    var id: Long? = null,
    @Expose
    val usageStatsManagerSupported: Boolean = PermissionsUtils.hasUsageStatsAndReadPhoneStatePermissionsAllow(
        IFeelApplication.getApp().applicationContext
    ),
    @Expose
    var applicationUsage: Boolean = PermissionsUtils.hasUsageStatsAndReadPhoneStatePermissionsAllow(
        IFeelApplication.getApp().applicationContext
    ),
    @Expose
    var call: Boolean = PermissionsUtils.hasCallsLogPermissionAllow(
        IFeelApplication.getApp().applicationContext
    ),
    @Expose
    var storage: Boolean = PermissionsUtils.hasStoragePermissionAllow(
        IFeelApplication.getApp().applicationContext
    ),
    @Expose
    var location: Boolean = PermissionsUtils.hasLocationPermission(
        IFeelApplication.getApp().applicationContext
    ),
    var md5: String = EncryptorUtils.md5("$usageStatsManagerSupported$applicationUsage$call$storage$location"),
)
