/*
 * Routes every database read and write for the app through one object that holds a DAO per table.
 * The generic insert, insertAll, update, delete and deleteAll methods pick a DAO by the runtime
 * class of the entity, or of a list's first element, and fall back to -1 or null for types they do
 * not handle. The other methods forward period, event, status and app-usage queries to a single
 * DAO, and a few send an analytics log event first. All DAOs are taken from the application's
 * database when the instance is built, so the database manager must exist before the first call.
 */
package il.co.calrivia.actograph.data_base

import il.co.calrivia.actograph.IFeelApplication
import il.co.calrivia.actograph.data_base.base.SingletonHolder
import il.co.calrivia.actograph.data_base.entities.AppUsage
import il.co.calrivia.actograph.data_base.entities.Device
import il.co.calrivia.actograph.data_base.entities.Events
import il.co.calrivia.actograph.data_base.entities.FullPeriodData
import il.co.calrivia.actograph.data_base.entities.Location
import il.co.calrivia.actograph.data_base.entities.Period
import il.co.calrivia.actograph.data_base.entities.PeriodData
import il.co.calrivia.actograph.data_base.entities.PeriodPeriodDataCrossRef
import il.co.calrivia.actograph.data_base.entities.PeriodPermissionsCrossRef
import il.co.calrivia.actograph.data_base.entities.PeriodStatus
import il.co.calrivia.actograph.data_base.entities.Permissions
import il.co.calrivia.actograph.data_base.entities.RealTimeLogs
import il.co.calrivia.actograph.data_base.relationships.PeriodWithAppUsages
import il.co.calrivia.actograph.data_base.relationships.PeriodWithEvents
import il.co.calrivia.actograph.data_base.relationships.PeriodWithLocations
import il.co.calrivia.actograph.enums.EventTypeEnum
import il.co.calrivia.actograph.enums.StatusSentTypeEnum

/**
 * The app parameter supplies the database; nothing else in the class keeps state beyond the DAO
 * references taken from it.
 */
class Repository(val app: IFeelApplication){
    /**
     * The companion is a SingletonHolder built from the constructor reference, so callers reach
     * the repository through the companion with an IFeelApplication argument.
     */
    companion object : SingletonHolder<Repository, IFeelApplication>(::Repository)

    private var TAG = "Database Repository"

    /**
     * Each DAO is fetched once at construction, so building the repository before the database is
     * ready fails here rather than on a later query.
     */
    private val appUsageDao = app.databaseManager.database.appUsageDao()
    private val deviceDao = app.databaseManager.database.deviceDao()
    private val eventsDao = app.databaseManager.database.eventsDao()
    private val locationDao = app.databaseManager.database.locationDao()
    private val periodsDao = app.databaseManager.database.periodsDao()
    private val periodDataDao = app.databaseManager.database.periodDataDao()
    private val periodStatusDao = IFeelApplication.app.databaseManager.database.periodStatusDao()
    private val periodPeriodDataCrossRefDao = app.databaseManager.database.periodWithDataCrossRefDao()
    private val periodPermissionsCrossRefDao = app.databaseManager.database.periodWithPermissionsCrossRefDao()
    private val permissionsDao = app.databaseManager.database.permissionsDao()
    private val realTimeLogsDao = app.databaseManager.database.realTimeLogsDao()

    /**
     * Returns eleven table names, one per DAO field, in the same order as the fields above;
     * callers that depend on positions must change if a DAO is added or moved.
     */
    fun getDaoListNames() : List<String> {
        val list = mutableListOf<String>()
        list.add(appUsageDao.tableName())
        list.add(deviceDao.tableName())
        list.add(eventsDao.tableName())
        list.add(locationDao.tableName())
        list.add(periodsDao.tableName())
        list.add(periodDataDao.tableName())
        list.add(periodStatusDao.tableName())
        list.add(periodPeriodDataCrossRefDao.tableName())
        list.add(periodPermissionsCrossRefDao.tableName())
        list.add(permissionsDao.tableName())
        list.add(realTimeLogsDao.tableName())
        return list
    }

    /**
     * The when checks run in order and the first matching type wins; for example, passing a String
     * matches no branch, leaves the database untouched and returns -1.
     */
    suspend fun insert(entity: Any): Long
    {
        when (entity) {
            is AppUsage -> return appUsageDao.insert(entity)
            is Device -> return deviceDao.insert(entity)
            is Events -> return eventsDao.insert(entity)
            is Location -> return locationDao.insert(entity)
            is Period -> return periodsDao.insert(entity)
            is PeriodData -> return periodDataDao.insert(entity)
            is PeriodStatus -> return periodStatusDao.insert(entity)
            is PeriodPeriodDataCrossRef -> return periodPeriodDataCrossRefDao.insert(entity)
            is PeriodPermissionsCrossRef -> return periodPermissionsCrossRefDao.insert(entity)
            is Permissions -> return permissionsDao.insert(entity)
            is RealTimeLogs -> return realTimeLogsDao.insert(entity)
        }
        // no DAO handles this entity type
        return -1
    }

    /**
     * Only entities[0] is inspected and the List<T> casts are unchecked because of type erasure,
     * so every element must be the same type as the first; an empty list or an unknown first type
     * both return null.
     */
    suspend fun insertAll(entities: List<Any>): List<Long>?
    {
        if(entities.isEmpty()) return null

        when (entities[0]) {
            is AppUsage -> return appUsageDao.insertAll(entities as List<AppUsage>)
            is Device -> return deviceDao.insertAll(entities as List<Device>)
            is Events -> return eventsDao.insertAll(entities as List<Events>)
            is Location -> return locationDao.insertAll(entities as List<Location>)
            is Period -> return periodsDao.insertAll(entities as List<Period>)
            is PeriodData -> return periodDataDao.insertAll(entities as List<PeriodData>)
            is PeriodStatus -> return periodStatusDao.insertAll(entities as List<PeriodStatus>)
            is PeriodPeriodDataCrossRef -> return periodPeriodDataCrossRefDao.insertAll(entities as List<PeriodPeriodDataCrossRef>)
            is PeriodPermissionsCrossRef -> return periodPermissionsCrossRefDao.insertAll(entities as List<PeriodPermissionsCrossRef>)
            is Permissions -> return permissionsDao.insertAll(entities as List<Permissions>)
            is RealTimeLogs -> return realTimeLogsDao.insertAll(entities as List<RealTimeLogs>)
        }
        // Reached only when the first element's type has no branch above, so null means both
        // "empty input" and "unsupported type".
        return null
    }

    suspend fun getPeriodRelatedToTimeStamp(timestamp: Long) : Period?
    {
        return periodsDao.getPeriodRelatedToTimeStamp(timestamp)
    }

    suspend fun getLastAddedPeriod() : Period?
    {
        return periodsDao.getLastAddedPeriod()
    }

    /**
     * These three relation queries take a period id and return the period with its related rows;
     * the return types are non-null, so callers get no null check for a missing id.
     */
    suspend fun getAppUsagesOfPeriod(id: Long) : PeriodWithAppUsages
    {
        return periodsDao.getAppUsagesOfPeriod(id)
    }

    suspend fun getEventsOfPeriod(id: Long) : PeriodWithEvents
    {
        return periodsDao.getEventsOfPeriod(id)

    }

    suspend fun getLocationsOfPeriod(id: Long) : PeriodWithLocations
    {
        return periodsDao.getLocationsOfPeriod(id)
    }

    /**
     * Unlike its siblings this method is not suspend; it returns Unit when a DAO handled the
     * entity and null when the type is not listed.
     */
    fun update(entity: Any): Unit?
    {
        return when (entity) {
            is AppUsage -> appUsageDao.update(entity)
            is Device -> deviceDao.update(entity)
            is Events -> eventsDao.update(entity)
            is Location -> locationDao.update(entity)
            is Period -> periodsDao.update(entity)
            is PeriodData -> periodDataDao.update(entity)
            is PeriodStatus -> periodStatusDao.update(entity)
            is PeriodPeriodDataCrossRef -> periodPeriodDataCrossRefDao.update(entity)
            is PeriodPermissionsCrossRef -> periodPermissionsCrossRefDao.update(entity)
            is Permissions -> permissionsDao.update(entity)
            is RealTimeLogs -> realTimeLogsDao.update(entity)
            else -> null
        }
    }

    /**
     * Only nine types are listed here: the two cross-reference entities are missing and fall into
     * else, so deleting one returns null and removes nothing.
     */
    suspend fun delete(entity: Any): Unit?
    {
        return when (entity) {
            is AppUsage -> appUsageDao.delete(entity)
            is Device -> deviceDao.delete(entity)
            is Events -> eventsDao.delete(entity)
            is Location -> locationDao.delete(entity)
            is Period -> periodsDao.delete(entity)
            is PeriodData -> periodDataDao.delete(entity)
            is PeriodStatus -> periodStatusDao.delete(entity)
            is Permissions -> permissionsDao.delete(entity)
            is RealTimeLogs -> realTimeLogsDao.delete(entity)
            else -> null
        }
    }

    /**
     * A null or empty list returns null before indexing; otherwise the first element's type
     * decides the DAO, under the same same-type rule and cross-reference gap as insertAll and
     * delete.
     */
    suspend fun deleteAll(entities: List<Any>?): Unit?
    {
        if(entities.isNullOrEmpty()) return null

        return when (entities[0]) {
            is AppUsage -> appUsageDao.deleteAll(entities as List<AppUsage>)
            is Device -> deviceDao.deleteAll(entities as List<Device>)
            is Events -> eventsDao.deleteAll(entities as List<Events>)
            is Location -> locationDao.deleteAll(entities as List<Location>)
            is Period -> periodsDao.deleteAll(entities as List<Period>)
            is PeriodData -> periodDataDao.deleteAll(entities as List<PeriodData>)
            is PeriodStatus -> periodStatusDao.deleteAll(entities as List<PeriodStatus>)
            is Permissions -> permissionsDao.deleteAll(entities as List<Permissions>)
            is RealTimeLogs -> realTimeLogsDao.deleteAll(entities as List<RealTimeLogs>)
            else -> null
        }
    }

    /**
     * These four insertOrGet methods return whatever Long the matching DAO's insertOrGetID gives,
     * unchanged.
     */
    suspend fun insertOrGetPeriodDataID(periodData: PeriodData): Long
    {
        return periodDataDao.insertOrGetID(periodData)
    }

    suspend fun insertOrGetDeviceID(device: Device): Long
    {
        return deviceDao.insertOrGetID(device)
    }

    suspend fun insertOrGetPermissionsID(permissions: Permissions): Long
    {
        return permissionsDao.insertOrGetID(permissions)
    }

    suspend fun insertOrGetStatusID(periodStatus: PeriodStatus): Long
    {
        return periodStatusDao.insertOrGetID(periodStatus)
    }

    /**
     * The enum is passed through as-is, so the DAO decides how a sent status maps to stored rows.
     */
    suspend fun getPeriodsLackingData(statusSent: StatusSentTypeEnum): List<Period>
    {
        return periodsDao.getPeriodsLackingData(statusSent)
    }

    /**
     * The analytics event is sent before the update, so it is logged even if the DAO call then
     * throws.
     */
    suspend fun updatePeriodStatus(periodID: Long, periodStatusId: Long) {
        IFeelApplication.app.analyticsManager.sendLogEventFireBase("updatePeriodStatus")
        periodsDao.updatePeriodStatus(periodID, periodStatusId)
    }

    /**
     * Combined with getStatusById, maps a period to its PeriodStatus in two lookups: first the
     * stored status id, then the status row.
     */
    suspend fun getStatusIdOfPeriod(id: Long): Long?
    {
        return periodsDao.getPeriodStatusById(id)
    }

    suspend fun getStatusById(id: Long): PeriodStatus?
    {
        return periodStatusDao.getById(id)
    }


    /**
     * Logs the analytics event first, then returns the full period data for every period matching
     * the given sent status.
     */
    suspend fun getFullPeriodDataBySentStatus(statusSent: StatusSentTypeEnum): List<FullPeriodData>
    {
        IFeelApplication.app.analyticsManager.sendLogEventFireBase("getFullPeriodDataBySentStatus")
        return periodsDao.getFullPeriodData(statusSent)
    }


    suspend fun deleteSavedAndReceivedLogs()
    {
        IFeelApplication.app.analyticsManager.sendLogEventFireBase("inside_deleteSavedAndReceivedLogs_fun")

        // This PeriodStatus, RECEIVED with both flags true, is built only for its md5. That md5 is
        // the key passed to remove; its periods and their rows go with it (foreign keys cascade).
        periodStatusDao.remove(PeriodStatus(null, StatusSentTypeEnum.RECEIVED, true, true).md5)
    }

    suspend fun getPeriodsUpToTimeStamp(currentTime: Long): List<Period>
    {
        return periodsDao.getPeriodsUpToTimeStamp(currentTime)
    }

    /**
     * Passes the enum's ordinal, so stored event types are matched by position; reordering
     * EventTypeEnum entries would change which rows this finds.
     */
    suspend fun getLastEventByType(type: EventTypeEnum): Events?
    {
        return eventsDao.getLastEventByType(type.ordinal)
    }

    /**
     * Unlike getLastEventByType, type and mode arrive as raw Ints and only the timestamps of
     * matching events inside the start and end bounds are returned.
     */
    suspend fun getEventsTsOfIntervalByTypeAndMode(startTime: Long,endTime: Long,type: Int,mode: Int): List<Long>
    {
        return eventsDao.getEventsTsOfIntervalByTypeAndMode(startTime,endTime,type,mode)
    }

    /**
     * Returns null when no app usage has been added.
     */
    suspend fun getLastAddedAppUsage(): AppUsage?
    {
        return appUsageDao.getLastAddedAppUsage()
    }
}
