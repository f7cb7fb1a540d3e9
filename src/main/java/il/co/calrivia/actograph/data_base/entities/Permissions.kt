/*
 * Room row that records which runtime permissions the app holds, each read through
 * PermissionsUtils when the object is constructed, plus an md5 of the five flags.
 */
package il.co.calrivia.actograph.data_base.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose

import il.co.calrivia.actograph.IFeelApplication
import il.co.calrivia.actograph.data_base.base.tables.BaseTables
import il.co.calrivia.actograph.utils.EncryptorUtils
import il.co.calrivia.actograph.utils.PermissionsUtils

@Entity(tableName = BaseTables.PERMISSIONS_TABLE, indices = [Index(value = ["md5"], unique = true)])
data class Permissions(
    @PrimaryKey(autoGenerate = true)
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
