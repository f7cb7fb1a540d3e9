/*
 * Room DAO for the period table, where each period covers a time range from fromTS to toTS and
 * other tables hang off it through periodId or cross-reference tables. Lookups find a period by
 * timestamp, by id, or as the row with the highest id. Each relation getter loads one period
 * together with one kind of child row. A period's state lives in the periodStatus row that
 * statusId points at. getPeriodsLackingData and getFullPeriodData split the periods with one sent
 * value into those still missing a period data or permissions link and those joined with all their
 * details.
 */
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
     * fromTS matches both. With no ORDER BY, LIMIT 1 then returns either of them. The result is
     * null when no range contains the timestamp.
     */
    @Transaction
    @Query("SELECT * FROM period WHERE :timestamp between fromTS and toTS limit 1")
    abstract suspend fun getPeriodRelatedToTimeStamp(timestamp: Long): Period?

    @Query("SELECT * FROM period WHERE toTS<:currentTime")
    abstract suspend fun getPeriodsUpToTimeStamp(currentTime: Long): List<Period>

    @Transaction
    @Query("SELECT * FROM period WHERE id = :id")
    abstract suspend fun getEventsOfPeriod(id: Long): PeriodWithEvents

    @Transaction
    @Query("SELECT * FROM period WHERE id = :id")
    abstract suspend fun getAppUsagesOfPeriod(id: Long): PeriodWithAppUsages

    @Transaction
    @Query("SELECT * FROM period WHERE id = :id")
    abstract suspend fun getPermissionsOfPeriod(id: Long): PeriodWithPermissions

    @Transaction
    @Query("SELECT * FROM period WHERE id = :id")
    abstract suspend fun getLocationsOfPeriod(id: Long): PeriodWithLocations

    @Transaction
    @Query("SELECT * FROM period WHERE id = :id")
    abstract suspend fun getPeriodDataOfPeriod(id: Long): PeriodWithPeriodData

    @Transaction
    @Query("SELECT * FROM period WHERE id = :id")
    abstract suspend fun getPeriodWithStatus(id: Long): PeriodWithStatus

    @Transaction
    @Query("SELECT * FROM period WHERE id = :id")
    abstract suspend fun getRealTimeLogsOfPeriod(id: Long): PeriodWithRealTimeLogs

    /**
     * Periods whose status has this sent value and that lack a period data or a permissions link.
     * Oldest periods come first, ordered by fromTS.
     */
    @Transaction
    @Query("SELECT period.* FROM period JOIN periodStatus ON period.statusId = periodStatus.id" +
            " WHERE periodStatus.sent = :statusSent" +
            " AND (period.id NOT IN (SELECT periodId FROM periodPeriodDataCrossRef)" +
            " OR period.id NOT IN (SELECT periodId FROM periodPermissionsCrossRef))" +
            " order by fromTS asc")
    abstract suspend fun getPeriodsLackingData(statusSent: StatusSentTypeEnum): List<Period>

    /**
     * Returns the period's statusId, not a periodStatus row, and null when no period has this id.
     */
    @Transaction
    @Query("SELECT statusId FROM period WHERE id = :id")
    abstract suspend fun getPeriodStatusById(id: Long): Long?

    @Transaction
    @Query("SELECT period.id AS id, period.fromTs AS fromUnixTs, period.toTs AS toUnixTs," +
            " periodData.timeZone AS timeZone, periodData.actionType AS actionType," +
            " periodStatus.saved AS isLogDataSaved, periodStatus.sent AS statusSentType," +
            " device.uuid AS uuid, device.userAgent AS deviceUserAgent, device.osVersion AS systemVersion," +
            " device.model AS model, permissions.applicationUsage AS isApplicationUsagePermissionAllow," +
            " permissions.call AS isCallsPermissionAllow, permissions.storage AS isStoragePermissionAllow," +
            " permissions.usageStatsManagerSupported AS isUsageStatsManagerSupported," +
            " permissions.location AS isLocationPermissionAllow, device.localization AS localization," +
            " period.createdAt AS createdDate" +
            " FROM period JOIN periodStatus ON period.statusId = periodStatus.id" +
            " JOIN periodPeriodDataCrossRef ON periodPeriodDataCrossRef.periodId = period.id" +
            " JOIN periodData ON periodData.id = periodPeriodDataCrossRef.periodDataId" +
            " JOIN device ON device.id = periodData.deviceId" +
            " JOIN periodPermissionsCrossRef ON periodPermissionsCrossRef.periodId = period.id" +
            " JOIN permissions ON permissions.id = periodPermissionsCrossRef.permissionsId" +
            " WHERE periodStatus.sent = :statusSent ORDER BY period.toTS ASC")
    /**
     * The inner joins drop any period without a status, period data link, device or permissions
     * link, which are exactly the periods getPeriodsLackingData picks up. A period with two period
     * data links or two permissions links yields one row per pairing. The aliases must match
     * FullPeriodData's property names for Room to map the columns.
     */
    abstract suspend fun getFullPeriodData(statusSent: StatusSentTypeEnum): List<FullPeriodData>

    /**
     * Points the period at the periodStatus row periodStatusId. If no row has that id, nothing
     * changes.
     */
    @Query("UPDATE period SET statusId = :periodStatusId WHERE id = :periodID")
    abstract suspend fun updatePeriodStatus(periodID: Long, periodStatusId: Long)

    /**
     * Picks the highest id, not the latest fromTS, and returns null on an empty table.
     */
    @Query("select * from period order by id desc limit 1")
    abstract suspend fun getLastAddedPeriod(): Period?

    @Query("DELETE FROM period")
    abstract suspend fun deleteAll(): Int
}
