/*
 * Room DAO for the periodPermissionsCrossRef link table; it adds only an unconditional deleteAll,
 * whose Int result is the number of rows removed.
 */
package il.co.calrivia.actograph.data_base.dao

import androidx.room.Dao
import androidx.room.Query
import il.co.calrivia.actograph.data_base.base.dao.BaseDao
import il.co.calrivia.actograph.data_base.entities.PeriodPermissionsCrossRef

@Dao
interface PeriodPermissionsCrossRefDao : BaseDao<PeriodPermissionsCrossRef> {

    override fun tableName() = "periodPermissionsCrossRef"

    @Query("delete from periodPermissionsCrossRef")
    suspend fun deleteAll(): Int
}
