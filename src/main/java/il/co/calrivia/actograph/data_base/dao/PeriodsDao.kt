package il.co.calrivia.actograph.data_base.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import il.co.calrivia.actograph.data_base.base.dao.BaseDao
import il.co.calrivia.actograph.data_base.entities.FullPeriodData
import il.co.calrivia.actograph.data_base.entities.Period
import il.co.calrivia.actograph.data_base.relationships.PeriodWithAppUsages
import il.co.calrivia.actograph.data_base.relationships.PeriodWithEvents
import il.co.calrivia.actograph.data_base.relationships.PeriodWithLocations
import il.co.calrivia.actograph.data_base.relationships.PeriodWithPeriodData
import il.co.calrivia.actograph.data_base.relationships.PeriodWithPermissions
import il.co.calrivia.actograph.data_base.relationships.PeriodWithRealTimeLogs
import il.co.calrivia.actograph.data_base.relationships.PeriodWithStatus
import il.co.calrivia.actograph.enums.StatusSentTypeEnum

@Dao
interface PeriodsDao : BaseDao<Period> {
    override fun tableName() = "period"

    /**
     * BETWEEN includes both ends, so a timestamp equal to one period's toTS and the next one's
     * fromTS matches both rows. With no ORDER BY, this query does not fix which of them LIMIT 1
     * returns. Returns null when no period covers the timestamp.
     */
    @Transaction
    @Query("SELECT * FROM period WHERE :timestamp between fromTS and toTS limit 1")
    abstract suspend fun getPeriodRelatedToTimeStamp(timestamp: Long): Period?

    @Query("SELECT * FROM period WHERE toTS<:currentTime")
    abstract suspend fun getPeriodsUpToTimeStamp(currentTime: Long): List<Period>

    @Transaction
    @Query("SELECT * FROM events WHERE events.periodId = :id")
    abstract suspend fun getEventsOfPeriod(id: Long): PeriodWithEvents

    @Transaction
    @Query("SELECT * FROM appUsage WHERE appUsage.periodId = :id")
    abstract suspend fun getAppUsagesOfPeriod(id: Long): PeriodWithAppUsages

    @Transaction
    @Query("SELECT * FROM permissions WHERE permissions.periodId = :id")
    abstract suspend fun getPermissionsOfPeriod(id: Long): PeriodWithPermissions

    @Transaction
    @Query("SELECT * FROM locations WHERE locations.periodId = :id")
    abstract suspend fun getLocationsOfPeriod(id: Long): PeriodWithLocations

    @Transaction
    @Query("SELECT * FROM period_data WHERE period_data.periodId = :id")
    abstract suspend fun getPeriodDataOfPeriod(id: Long): PeriodWithPeriodData

    @Transaction
    @Query("SELECT * FROM period_status WHERE period_status.id = :id")
    abstract suspend fun getPeriodWithStatus(id: Long): PeriodWithStatus

    @Transaction
    @Query("SELECT * FROM logs WHERE logs.periodId = :id")
    abstract suspend fun getRealTimeLogsOfPeriod(id: Long): PeriodWithRealTimeLogs

    /**
     * Oldest periods come first, ordered by fromTS.
     */
    @Transaction
    @Query("SELECT * FROM period WHERE statusSent = :statusSent order by fromTS asc")
    abstract suspend fun getPeriodsLackingData(statusSent: StatusSentTypeEnum): List<Period>

    @Transaction
    @Query("SELECT * FROM period_status WHERE period_status.id = :id")
    abstract suspend fun getPeriodStatusById(id: Long): Long?

    @Transaction
    @Query("SELECT * FROM period WHERE statusSent = :statusSent ORDER BY period.toTS ASC")
    abstract suspend fun getFullPeriodData(statusSent: StatusSentTypeEnum): List<FullPeriodData>

    /**
     * The value is written straight into statusSent. It must be in the form that column stores, or
     * getPeriodsLackingData will not match the row. If no row has that id, nothing changes.
     */
    @Query("UPDATE period SET statusSent = :periodStatusId WHERE id = :periodID")
    abstract suspend fun updatePeriodStatus(periodID: Long, periodStatusId: Long)

    /**
     * "Last added" means the highest id, not the latest fromTS or toTS. Returns null when the
     * table is empty.
     */
    @Query("select * from period order by id desc limit 1")
    abstract suspend fun getLastAddedPeriod(): Period?

    @Query("DELETE FROM period")
    abstract suspend fun deleteAll(): Int
}
