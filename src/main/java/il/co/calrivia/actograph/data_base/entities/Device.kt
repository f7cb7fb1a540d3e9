/*
 * Room entity describing the phone that recorded the data; period data rows point at it through
 * deviceId. Every default is read from the running device when the object is built, so Device()
 * captures the current uuid, HTTP user agent, OS version, model and display language. userAgent is
 * nullable because the system property may be unset. The unique index on uuid allows one row per
 * uuid, and inserting a second row with the same uuid conflicts.
 */
package il.co.calrivia.actograph.data_base.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

import il.co.calrivia.actograph.IFeelApplication
import il.co.calrivia.actograph.data_base.base.tables.BaseTables
import il.co.calrivia.utils.DeviceUtils

import java.util.Locale

@Entity(tableName = BaseTables.DEVICE, indices = [Index(value = ["uuid"], unique = true)])
data class Device(

    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,

    var uuid: String = DeviceUtils.getUuid(IFeelApplication.getApp()),

    var userAgent: String? = System.getProperty("http.agent"),

    var osVersion: String = DeviceUtils.getVersionOperationSystem(),

    var model: String = DeviceUtils.getModelDevice(),

    var localization: String = Locale.getDefault().displayLanguage
) {

    /**
     * Includes id, so a freshly built Device and its stored copy differ until the id is set.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Device) return false

        if (id != other.id) return false
        if (uuid != other.uuid) return false
        if (userAgent != other.userAgent) return false
        if (osVersion != other.osVersion) return false
        if (model != other.model) return false
        if (localization != other.localization) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + uuid.hashCode()
        result = 31 * result + (userAgent?.hashCode() ?: 0)
        result = 31 * result + osVersion.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + localization.hashCode()
        return result
    }

    override fun toString(): String {
        return "Device(id=$id, uuid=$uuid, userAgent=$userAgent, osVersion=$osVersion, model=$model, localization=$localization)"
    }

}
