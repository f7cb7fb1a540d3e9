/*
 * Room DAO for the device table that stores a device, or finds the existing row's id by uuid,
 * inside one transaction.
 */
package il.co.calrivia.actograph.data_base.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import il.co.calrivia.actograph.data_base.base.dao.BaseDao
import il.co.calrivia.actograph.data_base.entities.Device

@Dao
interface DeviceDao : BaseDao<Device> {

    override fun tableName() = "device"

    @Transaction
    suspend fun insertOrGetID(device: Device): Long {
        val id = insert(device)
        // An id of -1 means the ignoring insert hit a conflict, so the id of the row with the same
        // uuid is looked up instead.
        return if (id != -1L) id else getID(device.uuid)
    }

    @Query("select id from device where uuid = :uuid")
    fun getID(uuid: String): Long

    @Query("delete from device")
    suspend fun deleteAll(): Int
}
