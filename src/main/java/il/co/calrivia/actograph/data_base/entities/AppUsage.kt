/*
 * Room entity for one app's usage sample inside a period: foreground seconds, bytes sent and
 * received, and whether the app was removed or its row closed. The BaseLogEntity parent receives
 * timeTs and an md5 at construction. The md5 is built from the app name, package name and the
 * current unix time, so the same app logged at another time gets a different hash. Fields marked
 * @Expose are the ones Gson writes when it is set to require that annotation, which leaves out id
 * and isClosed.
 */
package il.co.calrivia.actograph.data_base.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose

import il.co.calrivia.actograph.data_base.base.tables.BaseLogEntity
import il.co.calrivia.actograph.data_base.base.tables.BaseTables
import il.co.calrivia.actograph.utils.EncryptorUtils
import il.co.calrivia.managers.TimeManager

/**
 * Each row points at a period, and deleting that period deletes its rows through the cascade. The
 * periodId index keeps those lookups and cascades from scanning the whole table.
 */
@Entity(tableName = BaseTables.APP_USAGE_TABLE, indices = [Index("periodId")],
        foreignKeys = [ForeignKey(entity = Period::class, parentColumns = ["id"], childColumns = ["periodId"], onDelete = ForeignKey.CASCADE)])
data class AppUsage(
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,

    @Expose
    var appName: String
    = "",

    @Expose
    var packageName: String
    = "",

    @Expose
    var applicationInForegroundSec: Long
    = 0L,

    @Expose
    var txInByte: Long
    = 0L,

    @Expose
    var rxInByte: Long
    = 0L,

    @Expose
    var isRemoved: Boolean
    = false,

    @ColumnInfo(name = "is_closed")
    var isClosed: Boolean = false
): BaseLogEntity(
    timeTs = TimeManager.getUnixTime(),
    md5 = EncryptorUtils.md5("$appName${packageName}${TimeManager.getUnixTime()}")
) {

    override fun toString(): String {
        return StringBuilder(super.toString()).apply {
            append("\n")
            append("packageName:$packageName")
            append("\n")
            append("appName:$appName")
            append("\n")
            append("applicationInForegroundSec:$applicationInForegroundSec")
            append("\n")
            append("txInByte:$txInByte")
            append("\n")
            append("tRxInByte:$rxInByte")
            append("\n")
            append("timeTs:$timeTs")
            append("\n")
            append("isRemoved:$isRemoved")
        }.toString()
    }

    /**
     * Compares only the constructor fields, including id, so the inherited timeTs, md5 and
     * periodId never affect equality. Two unsaved rows with null ids and the same values are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppUsage) return false

        if (id != other.id) return false
        if (appName != other.appName) return false
        if (packageName != other.packageName) return false
        if (applicationInForegroundSec != other.applicationInForegroundSec) return false
        if (txInByte != other.txInByte) return false
        if (rxInByte != other.rxInByte) return false
        if (isRemoved != other.isRemoved) return false
        if (isClosed != other.isClosed) return false

        return true
    }

    /**
     * Mixes in the same fields as equals with the multiply-by-31 step, so equal objects hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + appName.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + applicationInForegroundSec.hashCode()
        result = 31 * result + txInByte.hashCode()
        result = 31 * result + rxInByte.hashCode()
        result = 31 * result + (if (isRemoved) 1 else 0)
        result = 31 * result + (if (isClosed) 1 else 0)
        return result
    }
}
