/*
 * Room DAO for periodStatus that stores a status and returns its id, reusing the row with the same
 * md5 when the insert conflicts, and that can read a row by id or delete rows by md5.
 */
package il.co.calrivia.actograph.data_base.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import il.co.calrivia.actograph.data_base.base.dao.BaseDao
import il.co.calrivia.actograph.data_base.entities.PeriodStatus

@Dao
interface PeriodStatusDao : BaseDao<PeriodStatus> {

    override fun tableName() = "periodStatus"

    @Transaction
    suspend fun insertOrGetID(periodStatus: PeriodStatus): Long {
        val id = insert(entity = periodStatus)
        return if (id != -1L) id else getID(periodStatus.md5)
    }

    @Query("select id from periodStatus where md5 = :md5")
    suspend fun getID(md5: String): Long

    @Query("delete from periodStatus")
    suspend fun deleteAll(): Int

    /**
     * The result is null when no row has that id.
     */
    @Query("select * from periodStatus where id = :id")
    suspend fun getById(id: Long): PeriodStatus?

    @Query("delete from periodStatus where md5 = :sentReceivedClosedMd5")
    suspend fun remove(sentReceivedClosedMd5: String)
}
