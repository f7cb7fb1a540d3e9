/*
 * Room DAO for the periodPeriodDataCrossRef link table; it adds only an unconditional deleteAll,
 * whose Int result is the number of rows removed.
 */
package il.co.calrivia.actograph.data_base.dao

import androidx.room.Dao
import androidx.room.Query
import il.co.calrivia.actograph.data_base.base.dao.BaseDao
import il.co.calrivia.actograph.data_base.entities.PeriodPeriodDataCrossRef

@Dao
interface PeriodPeriodDataCrossRefDao : BaseDao<PeriodPeriodDataCrossRef> {

    override fun tableName() = "periodPeriodDataCrossRef"

    @Query("delete from periodPeriodDataCrossRef")
    suspend fun deleteAll(): Int
}
