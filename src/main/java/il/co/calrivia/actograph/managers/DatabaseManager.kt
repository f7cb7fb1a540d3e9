/*
 * Stores log rows in a timeline of time-sliced periods and keeps that timeline and each period's
 * status in the database. Before a log is inserted, updatePeriodsID gives it the id of the period
 * that covers its timestamp. When no period covers it, createPeriods builds back-to-back periods
 * from the last stored end up to the current time, and insertPeriods stores them with shared
 * permissions, device and period-data links. Period statuses are shared rows found by
 * insert-or-get, so a status change points the period at another row instead of editing the stored
 * row. The class can also export a table to a CSV file and reports each export to analytics.
 */
package il.co.calrivia.actograph.managers

import android.os.Bundle
import il.co.calrivia.actograph.IFeelApplication
import il.co.calrivia.actograph.data.WriteUserLogsNewParams
import il.co.calrivia.actograph.data_base.IFeelDatabase
import il.co.calrivia.actograph.data_base.Repository
import il.co.calrivia.actograph.data_base.base.SingletonHolder
import il.co.calrivia.actograph.data_base.base.tables.BaseLogEntity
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
import il.co.calrivia.actograph.enums.EventTypeEnum
import il.co.calrivia.actograph.enums.StatusSentTypeEnum
import il.co.calrivia.actograph.utils.CSVWriter
import il.co.calrivia.managers.TimeManager
import il.co.calrivia.utils.FileUtils
import java.io.FileWriter
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class DatabaseManager(val app: IFeelApplication) {
    /**
     * Only tableToCsv uses this, to read tables directly through the open helper.
     */
    val database : IFeelDatabase by lazy { IFeelDatabase.getDatabase(app) }
    private val repository by lazy { Repository.getInstance(app) }

    /**
     * Waits for the insert, so separate calls are stored in the order they are made.
     */
    fun insertEvent(event: Events) {
        // runBlocking holds the calling thread until the IO work ends, including any period
        // creation that the lookup sets off.
        runBlocking(Dispatchers.IO) {
            listOf(event).apply {
                // The period id must be set before the insert so that it is saved in the stored
                // row.
                updatePeriodsID(this)
                repository.insertAll(this)
            }
        }
    }

    /**
     * Waits for the insert and gives the log its generated id.
     */
    fun insertRealTimeLog(log: RealTimeLogs) {
        runBlocking(Dispatchers.IO) {
            listOf(log).apply {
                updatePeriodsID(this)
                // The generated id is the first id the repository returns, or null when it returns
                // no list.
                log.id = repository.insertAll(this)?.first()
            }
        }
    }

    fun insertLocation(location: Location) {
        // This launches work and returns at once. Each call gets its own scope, so the insert may
        // not have happened when the caller continues, and the order of separate calls is not
        // kept.
        CoroutineScope(Dispatchers.IO).launch {
            listOf(location).apply {
                updatePeriodsID(this)
                repository.insertAll(this)
            }
        }
    }

    suspend fun insertAppUsages(appUsages: List<AppUsage>?) {
        // A null or empty list returns at once and writes nothing.
        if (appUsages.isNullOrEmpty())
            return
        updatePeriodsID(appUsages)
        repository.insertAll(appUsages)
    }

    suspend fun deleteSentAndReceivedLogs() {
        repository.deleteSavedAndReceivedLogs()
    }

    /**
     * Both bounds are inclusive. A period from 0 to 10,800 is kept for timestamp 10,800 and looked
     * up again for 10,801.
     */
    private fun isTimeToUpdatePeriod(timestamp: Long, period: Period?): Boolean =
            period == null || timestamp > period.toTs || timestamp < period.fromTs

    /**
     * The current period is cached across the loop, so logs in a row that fall in the same period
     * cost one lookup. A log whose lookup still finds nothing gets a null periodId.
     */
    private suspend fun updatePeriodsID(logs: List<BaseLogEntity>) {
        if (logs.isEmpty())
            return

        var period: Period? = getPeriodByTimestamp(logs[0].timeTs)

        for (log in logs) {
            if (isTimeToUpdatePeriod(log.timeTs, period))
                period = getPeriodByTimestamp(log.timeTs)

            log.periodId = period?.id
        }
    }

    /**
     * The returns inside apply exit this function itself. A lookup that misses creates the missing
     * periods and then queries once more, and the result can still be null if no created period
     * covers the timestamp.
     */
    private suspend fun getPeriodByTimestamp(timestamp: Long) : Period? {
        return repository.getPeriodRelatedToTimeStamp(timestamp).apply {
            if (this != null)
                return this

            createAndInsertNewPeriods(timestamp)

            return repository.getPeriodRelatedToTimeStamp(timestamp)
        }
    }

    /**
     * This follows the same pattern but has no timestamp, so periods are created up to the current
     * time.
     */
    private suspend fun getLastAddedPeriod() : Period? {
        return repository.getLastAddedPeriod().apply {
            if (this != null)
                return this

            createAndInsertNewPeriods(null)

            return repository.getLastAddedPeriod()
        }
    }

    suspend fun getAppUsagesOfPeriod(id: Long) = repository.getAppUsagesOfPeriod(id)
    suspend fun getEventsOfPeriod(id: Long) = repository.getEventsOfPeriod(id)
    suspend fun getLocationsOfPeriod(id: Long) = repository.getLocationsOfPeriod(id)

    @Suppress("CAN_BE_VAL")
    private suspend fun insertPeriods(periods: List<Period>) {
        // One permissions row, one device row and one period-data row are resolved by
        // insert-or-get, and every period in the batch is linked to them. The device id must exist
        // before the PeriodData that refers to it.
        var permissionsId =
                insertOrGetPermissionsID(Permissions())
        var deviceId = insertOrGetDeviceID(Device())
        var periodDataId =
                insertOrGetPeriodDataID(PeriodData(deviceId = deviceId))
        val periodPermissionsCrossRefList = mutableListOf<PeriodPermissionsCrossRef>()
        val periodDataCrossRefList = mutableListOf<PeriodPeriodDataCrossRef>()

        for (period in periods) {
            // Periods that already have an id are not inserted again and only receive new links.
            // Ids that are not positive get no links.
            val newId = period.id ?: repository.insert(period)

            if (newId > 0) {
                periodPermissionsCrossRefList.add(
                        PeriodPermissionsCrossRef(periodId = newId, permissionsId = permissionsId))
                periodDataCrossRefList.add(
                        PeriodPeriodDataCrossRef(periodId = newId, periodDataId = periodDataId))
            }
        }

        // The links are written in two batches after all periods are stored, because each link
        // needs the final period id.
        repository.insertAll(periodPermissionsCrossRefList)
        repository.insertAll(periodDataCrossRefList)
    }

    private suspend fun createAndInsertNewPeriods(timestamp: Long?): Period? {
        // A null timestamp means the current time. The result is the period covering the
        // timestamp, or the last added period. It is null when there was nothing to create.
        val periods = createPeriods(timestamp ?: TimeManager.getUnixTime())
        if (periods.isEmpty())
            return null
        insertPeriods(periods)
        if (timestamp != null)
            return repository.getPeriodRelatedToTimeStamp(timestamp)
        return getLastAddedPeriod()
    }

    private suspend fun createPeriods(timestamp: Long) : List<Period> {
        val periods = mutableListOf<Period>()
        // One default status id is shared by every period in this batch.
        val periodStatus = repository.insertOrGetStatusID(PeriodStatus())
        var startTsForPeriodCreation = getStartTsForPeriodCreation(timestamp)
        // The current time is read again on each pass. Each new period starts at the previous
        // period's toTs, so the periods join without gaps. The loop ends once a start passes now,
        // and a start already after now gives an empty list.
        while (startTsForPeriodCreation <= TimeManager.getUnixTime()) {
            Period(fromTs = startTsForPeriodCreation, statusId = periodStatus).apply {
                periods.add(this)
                startTsForPeriodCreation = this.toTs
            }
        }
        return periods
    }

    /**
     * Resumes from the end of the last stored period so new periods join it without gaps. If that
     * end lies after the timestamp and no period covers the timestamp, it steps back in 10800 s
     * (3 hour) steps until it is at or before the timestamp. For example, a last toTs of
     * 30,000 and a timestamp of 12,000 give 19,200 and then 8,400.
     */
    private suspend fun getStartTsForPeriodCreation(timestamp: Long) : Long {
        // With no stored period, creation starts exactly at the timestamp.
        var ts = repository.getLastAddedPeriod()?.toTs ?: timestamp
        // A last end at or before the timestamp is returned as it is, so any gap up to the current
        // time is filled with new periods.
        if (ts <= timestamp)
            return ts

        // When some period already covers the timestamp, the last end is returned unchanged.
        repository.getPeriodRelatedToTimeStamp(timestamp) ?: run {
            // step back one period length at a time until the timestamp is reached
            while (ts > timestamp)
                ts -= 10800L
        }

        return ts
    }

    private suspend fun insertOrGetPeriodDataID(periodData: PeriodData) =
            repository.insertOrGetPeriodDataID(periodData)

    private suspend fun insertOrGetPermissionsID(permissions: Permissions) =
            repository.insertOrGetPermissionsID(permissions)

    private suspend fun insertOrGetDeviceID(device: Device) =
            repository.insertOrGetDeviceID(device)

    suspend fun updatePeriodStatus(period: WriteUserLogsNewParams,
                                   sent: StatusSentTypeEnum? = null,
                                   saved: Boolean? = null,
                                   closed: Boolean? = null,
                                   currentTime: Long) {
        // statusSentType is stored as an Int, so it is compared to the enum's ordinal.
        val cond1: Boolean = sent == StatusSentTypeEnum.SENT
                && period.fullPeriodData?.statusSentType == StatusSentTypeEnum.NOT_YET.ordinal
        // A period whose end has passed takes the requested change as it is.
        val cond2: Boolean = period.fullPeriodData?.let { it.toUnixTs < currentTime } ?: false
        // For example, with toUnixTs 1,000, RECEIVED at currentTime 1,200 is stored as RECEIVED,
        // and at 900 it becomes RECEIVED_PARTIALLY. SENT on a running period that is no longer
        // NOT_YET changes nothing.
        if (cond1 || cond2)
            updatePeriodStatus(period.fullPeriodData.id, sent, saved, closed)
        else if (sent == StatusSentTypeEnum.RECEIVED && (period.fullPeriodData?.let { it.toUnixTs > currentTime } ?: false))
            updatePeriodStatus(period.fullPeriodData.id, StatusSentTypeEnum.RECEIVED_PARTIALLY, saved, closed)
    }

    suspend fun updatePeriodStatus(periodId: Long, sent: StatusSentTypeEnum? = null, saved: Boolean? = null, closed: Boolean? = null) {
        // A period without a status id, or with a status that cannot be found, is left as it is.
        val status = getStatusByPeriodId(periodId) ?: return

        // Null arguments keep the stored values. Saved stays true once set, while sent and closed
        // override.
        val newStatus =
        PeriodStatus(null,
                sent ?: status.sent,
                if (saved == null || status.saved) status.saved else saved,
                closed ?: status.isClosed)

        // Equal md5 values mean the merged status matches the stored one, so nothing is written.
        if (status.md5 == newStatus.md5)
            return

        updatePeriodStatus(periodId, newStatus)
    }

    private suspend fun getStatusByPeriodId(periodId: Long): PeriodStatus? {
        val statusId = repository.getStatusIdOfPeriod(periodId) ?: return null
        return getStatusById(statusId)
    }

    private suspend fun getStatusById(statusId: Long): PeriodStatus? {
        return repository.getStatusById(statusId)
    }

    private suspend fun updatePeriodStatus(periodId: Long, status: PeriodStatus) {
        // Periods created together share one status row, so the change looks up or inserts a
        // matching row and points only this period at it.
        val statusId = repository.insertOrGetStatusID(status)
        repository.updatePeriodStatus(periodId, statusId)
    }

    suspend fun getFullPeriodDataBySentStatus(statusSent: StatusSentTypeEnum) : List<FullPeriodData> {
        return repository.getFullPeriodDataBySentStatus(statusSent)
    }

    private suspend fun getPeriodsLackingData(statusSent: StatusSentTypeEnum): List<Period> {
        return repository.getPeriodsLackingData(statusSent)
    }

    suspend fun getPeriodsUpToTimeStamp(currentTime: Long): List<Period> {
        return repository.getPeriodsUpToTimeStamp(currentTime)
    }

    suspend fun getLastEventByType(type: EventTypeEnum) = repository.getLastEventByType(type)

    suspend fun getEventsTsOfIntervalByTypeAndMode(startTime: Long, endTime: Long, type: Int, mode: Int)
    : List<Long> = repository.getEventsTsOfIntervalByTypeAndMode(startTime, endTime, type, mode)

    suspend fun getLastAddedAppUsage(): AppUsage? {
        return repository.getLastAddedAppUsage()
    }

    suspend fun updateDatabase() {
        // Stored periods are repaired first, then the timeline is extended up to now.
        fillLackingRequiredDataPeriods()
        createAndInsertNewPeriods(TimeManager.getUnixTime())
    }

    private suspend fun fillLackingRequiredDataPeriods() {
        // The repository chooses which periods lack data. Because they already have ids,
        // insertPeriods only adds their permissions and period-data links.
        val periods = getPeriodsLackingData(StatusSentTypeEnum.RECEIVED)

        if (periods.isNullOrEmpty())
            return

        insertPeriods(periods)
    }

    fun getDaoListNames(): List<String> = repository.getDaoListNames()

    @Throws(IOException::class)
    fun tableToCsv(tableName: String): String {
        // The file is created before the query, so its path is returned even when the export fails
        // partway.
        val newFile = FileUtils.createFile("$tableName.csv")

        val firebaseAnalyticsBundle = Bundle().apply {
            putString("tableName", tableName)
        }

        try {
            // use closes the writer, and the inner use closes the cursor, on both success and
            // failure. The first row written holds the column names.
            CSVWriter(FileWriter(newFile)).use { csvWriter ->
                val db = database.openHelper.readableDatabase
                // the table name is quoted as an identifier since it cannot be bound as an argument
                db.query("SELECT * FROM \"${tableName.replace("\"", "\"\"")}\"").use { cursor ->

                    csvWriter.writeNext(cursor.columnNames)

                    while (cursor.moveToNext()) {
                        mutableListOf<String>().apply {
                            for (i in 0 until cursor.columnCount)
                                // Null cells are written as empty strings so that every row keeps
                                // the same column count.
                                this.add(cursor.getString(i) ?: "")
                        }.apply {
                            csvWriter.writeNext(this.toTypedArray())
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Failures inside the try are written to the user log and added to the analytics
            // bundle instead of being rethrown. The caller still receives the path of a file that
            // may be empty or partly written.
            val errorText = e.message.toString() + " for $tableName"
            UserLogsManager.saveLogToFile(errorText)
            firebaseAnalyticsBundle.putString("exception", errorText)
        }

        // The analytics event is sent for every export. The exception entry is present only when
        // the export failed.
        IFeelApplication.getApp().analyticsManager.sendLogEventFireBase("tableToCsv", firebaseAnalyticsBundle)

        return newFile.absolutePath
    }

    /**
     * The companion provides the shared instance through SingletonHolder, built with the
     * constructor reference.
     */
    companion object : SingletonHolder<DatabaseManager, IFeelApplication>(::DatabaseManager)
}
