/*
 * Room DAO for the events table, with a wipe, the latest event of a type, and the ascending
 * timestamps of one type and mode within a time range.
 */
package il.co.calrivia.actograph.data_base.dao

import androidx.room.Dao
import androidx.room.Query
import il.co.calrivia.actograph.data_base.base.dao.BaseDao
import il.co.calrivia.actograph.data_base.entities.Events

@Dao
interface EventsDao : BaseDao<Events> {

    override fun tableName() = "events"

    @Query("delete from events")
    suspend fun deleteAll(): Int

    /**
     * Latest means highest id, not largest timeTs; the result is null when no event has that type.
     */
    @Query("select * from events where type = :type order by id desc limit 1")
    suspend fun getLastEventByType(type: Int): Events?

    @Query("select timeTs from events where timeTs between :startTime and :endTime and type = :type and mode = :mode order by id asc")
    suspend fun getEventsTsOfIntervalByTypeAndMode(startTime: Long, endTime: Long, type: Int, mode: Int): MutableList<Long>
}
