/*
 * Room DAO for the appUsages table, which adds a wipe of all rows and a lookup of the newest row.
 */
package il.co.calrivia.actograph.data_base.dao

import androidx.room.Dao
import androidx.room.Query
import il.co.calrivia.actograph.data_base.base.dao.BaseDao
import il.co.calrivia.actograph.data_base.entities.AppUsage

@Dao
interface AppUsageDao : BaseDao<AppUsage> {

    override fun tableName() = "appUsages"

    @Query("delete from appUsages")
    suspend fun deleteAll(): Int

    /**
     * Newest means highest id; the result is null when the table is empty.
     */
    @Query("select * from appUsages order by id desc limit 1")
    suspend fun getLastAddedAppUsage(): AppUsage?
}
