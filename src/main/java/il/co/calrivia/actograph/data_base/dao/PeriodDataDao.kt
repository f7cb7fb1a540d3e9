/*
 * Room DAO for periodData that inserts a record or, when the insert is ignored, returns the id of
 * the existing row with the same md5.
 */
package il.co.calrivia.actograph.data_base.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import il.co.calrivia.actograph.data_base.base.dao.BaseDao
import il.co.calrivia.actograph.data_base.entities.PeriodData

@Dao
interface PeriodDataDao : BaseDao<PeriodData> {

    override fun tableName() = "periodData"

    @Transaction
    suspend fun insertOrGetID(periodData: PeriodData): Long {
        val id = insert(periodData)
        // The IGNORE insert returns -1 when it drops the row, so the id is fetched by md5 instead
        // of being returned directly.
        return if (id != -1L) id else getID(periodData.md5)
    }

    @Query("select id from periodData where md5 = :md5")
    fun getID(md5: String): Long

    @Query("delete from periodData")
    suspend fun deleteAll(): Int
}
