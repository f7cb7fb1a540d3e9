package il.co.calrivia.actograph.data_base.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose

import il.co.calrivia.actograph.IFeelApplication
import il.co.calrivia.actograph.data_base.base.tables.BaseLogEntity
import il.co.calrivia.actograph.data_base.base.tables.BaseTables
import il.co.calrivia.actograph.utils.EncryptorUtils
import il.co.calrivia.actograph.utils.PermissionsUtils
import il.co.calrivia.managers.TimeManager

/**
 * md5 hashes lat, lng and the current unix time, so identical coordinates recorded at different
 * times get different hashes. getUnixTime() is called separately for timeTs and md5, so the
 * two can differ across a second boundary.
 */
@Entity(tableName = BaseTables.LOCATION_TABLE, indices = [Index("periodId")],
        foreignKeys = [ForeignKey(entity = Period::class, parentColumns = ["id"], childColumns = ["periodId"], onDelete = ForeignKey.CASCADE)])
data class Location(
    @PrimaryKey(autoGenerate = true)
    @Expose
    var id: Long? = null,
    @Expose var lat: Double?,
    @Expose var lng: Double?,
    @Expose var providerType: String?,
    @Expose var speed: String?,
    @Expose var speedAccuracyMetersPerSecond: String?
) : BaseLogEntity(
    timeTs = TimeManager.getUnixTime(),
    md5 = EncryptorUtils.md5("$lat$lng${TimeManager.getUnixTime()}")
) {
    @Expose
    var timeOut: Boolean = false
    @Expose
    var isPermissionAllow: Boolean = PermissionsUtils.hasLocationPermission(IFeelApplication.getApp())

    /**
     * Printed labels differ from property names: periodId shows as apiId and timeTs as
     * createdDate.
     */
    override fun toString(): String {
        return super.toString() +
                "\napiId:" + periodId +
                "\nlat:" + lat +
                "\nlng:" + lng +
                "\nproviderType:" + providerType +
                "\nspeed:" + speed +
                "\nspeedAccuracyMetersPerSecond:" + speedAccuracyMetersPerSecond +
                "\ncreatedDate:" + timeTs
    }

    /**
     * Only constructor fields count; timeOut, isPermissionAllow and inherited fields such as md5
     * are ignored. hashCode uses the same fields, keeping both consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Location) return false

        if (id != other.id) return false
        if (lat != other.lat) return false
        if (lng != other.lng) return false
        if (providerType != other.providerType) return false
        if (speed != other.speed) return false
        if (speedAccuracyMetersPerSecond != other.speedAccuracyMetersPerSecond) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (lat?.hashCode() ?: 0)
        result = 31 * result + (lng?.hashCode() ?: 0)
        result = 31 * result + (providerType?.hashCode() ?: 0)
        result = 31 * result + (speed?.hashCode() ?: 0)
        result = 31 * result + (speedAccuracyMetersPerSecond?.hashCode() ?: 0)
        return result
    }
}
