/*
 * Room DAO for the logs table: insert and update come from BaseDao, insertOrUpdate forwards to the
 * inherited default unchanged, and deleteAll returns the number of rows removed.
 */
package il.co.calrivia.actograph.data_base.dao

import androidx.room.Dao
import androidx.room.Query
import il.co.calrivia.actograph.data_base.base.dao.BaseDao
import il.co.calrivia.actograph.data_base.entities.RealTimeLogs

@Dao
interface RealTimeLogsDao : BaseDao<RealTimeLogs> {
    override fun tableName() = "logs"

    override suspend fun insertOrUpdate(logs: RealTimeLogs) {
        super.insertOrUpdate(logs)
    }

    @Query("DELETE FROM logs")
    suspend fun deleteAll(): Int
}
