package il.co.calrivia.actograph.managers

import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import il.co.calrivia.actograph.IFeelApplication
import il.co.calrivia.actograph.data.WriteUserLogsNewParams
import il.co.calrivia.actograph.data.WriteUserLogsRequestParams
import il.co.calrivia.actograph.data_base.db_helpers.DbHelper
import il.co.calrivia.actograph.data_base.entities.AppUsage
import il.co.calrivia.actograph.enums.ActionTypeEnum
import il.co.calrivia.actograph.enums.StatusSentTypeEnum
import il.co.calrivia.actograph.server_request.WriteUserLogServerRequest
import il.co.calrivia.actograph.server_respond.SaveUserDeviceDbFileResponse
import il.co.calrivia.actograph.utils.PermissionsUtils
import il.co.calrivia.intefraces.OnServerRequestDoneListener
import il.co.calrivia.managers.TimeManager
import il.co.calrivia.server_requests.BaseServerRequest
import il.co.calrivia.server_requests.OptionsRequest
import il.co.calrivia.server_responses.BaseServerRequestResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The report: collects app usage into the database, sends each period still to send in its own
 * write-user-logs request, moves the period's status from the answer and deletes what was sent and
 * received. Each answer is handed to onWriteUserLogResponse, which counts sentRequestCounter down.
 */
abstract class NewUserLogsManager(baseApplication: IFeelApplication) : IFeelBaseManager(baseApplication) {

    /** Write-user-logs requests still waiting for their answer. */
    var sentRequestCounter: Int = 0

    abstract fun onProcessFinished()

    abstract fun onWriteUserLogResponse(isSendS3Process: Boolean, context: Context)

    abstract fun uploadDbZipFile(url: String): SaveUserDeviceDbFileResponse?

    abstract fun uploadNewDbZipFile(url: String): SaveUserDeviceDbFileResponse?

    fun sendUserLogsRequest(actionType: ActionTypeEnum, params: WriteUserLogsRequestParams) {
        CoroutineScope(Dispatchers.IO).launch {
            sendWriteUserLogRequestSuspend(actionType, params, false, app())
        }
    }

    suspend fun sendWriteUserLogRequestSuspend(actionType: ActionTypeEnum, params: WriteUserLogsRequestParams,
                                               isSendS3Process: Boolean, context: Context) {
        val databaseManager = app().databaseManager
        databaseManager.insertAppUsages(collectAppUsages())
        databaseManager.updateDatabase()
        // the S3 path closes the periods that ended before this update
        app().userAccountManager.saveDbUpdatedDate()

        val signUpUser = app().userAccountManager.createSignUpUserForSilentLogin()
        signUpUser.isSlientLogin = true
        app().userAccountManager.fillMustParamSignupUser(signUpUser)
        params.setLoginUserDetails(signUpUser.email, signUpUser.password)
        // the periods are reported for the signed-in participant only
        val periods = if (signUpUser.email == null) emptyList()
                else PERIODS_TO_SEND.flatMap { databaseManager.getFullPeriodDataBySentStatus(it) }

        sentRequestCounter = periods.size
        if (periods.isEmpty()) {
            // nothing to wait for: the count goes below zero at once
            onWriteUserLogResponse(isSendS3Process, context)
            return
        }
        for (fullPeriodData in periods) {
            fullPeriodData.actionType = actionType.ordinal
            val period = WriteUserLogsNewParams(fullPeriodData,
                    databaseManager.getAppUsagesOfPeriod(fullPeriodData.id).logs ?: emptyList(),
                    databaseManager.getEventsOfPeriod(fullPeriodData.id).events,
                    databaseManager.getLocationsOfPeriod(fullPeriodData.id).locations)
            val periodParams = WriteUserLogsRequestParams()
            periodParams.setLoginUserDetails(params.loginUserDetails.userIdentifier, signUpUser.password)
            periodParams.startCollectDataTs = fullPeriodData.fromUnixTs
            periodParams.endCollectDataTs = fullPeriodData.toUnixTs
            periodParams.writeUserLogsNewParams.add(period)
            databaseManager.updatePeriodStatus(period, StatusSentTypeEnum.SENT, currentTime = TimeManager.getUnixTime())
            sendWriteUserLogRequest(periodParams, period, isSendS3Process, context)
        }
    }

    private fun sendWriteUserLogRequest(params: WriteUserLogsRequestParams, period: WriteUserLogsNewParams,
                                        isSendS3Process: Boolean, context: Context) {
        val request = WriteUserLogServerRequest(params, object : OnServerRequestDoneListener {
            override fun onSuccess(requestName: String, request: BaseServerRequest, response: BaseServerRequestResponse) {
                onPeriodAnswered(period, StatusSentTypeEnum.RECEIVED, isSendS3Process, context)
            }

            override fun onFailure(requestName: String, request: BaseServerRequest,
                                   response: BaseServerRequestResponse.ServerRequestFailureResponse) {
                onPeriodAnswered(period, StatusSentTypeEnum.FAILED, isSendS3Process, context)
            }
        })
        val optionsRequest = OptionsRequest(false, false, true)
        optionsRequest.isCheckRestartApp = false
        request.optionsRequest = optionsRequest
        app().requestManager.addToRequestQueue(request)
    }

    private fun onPeriodAnswered(period: WriteUserLogsNewParams, sent: StatusSentTypeEnum,
                                 isSendS3Process: Boolean, context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            val databaseManager = app().databaseManager
            val now = TimeManager.getUnixTime()
            if (sent == StatusSentTypeEnum.RECEIVED) {
                // a period that has ended is closed once the server has it; one still running is
                // received partially and sent again
                databaseManager.updatePeriodStatus(period, sent, saved = true,
                        closed = period.fullPeriodData.toUnixTs < now, currentTime = now)
                databaseManager.deleteSentAndReceivedLogs()
            } else {
                databaseManager.updatePeriodStatus(period.fullPeriodData.id, sent)
            }
            // answers arrive on several threads; the count goes down one at a time
            synchronized(this@NewUserLogsManager) {
                onWriteUserLogResponse(isSendS3Process, context)
            }
        }
    }

    /**
     * The time each app was in the foreground since the last collection, as the device's usage
     * stats give it.
     */
    private suspend fun collectAppUsages(): List<AppUsage> {
        if (!PermissionsUtils.canGetAppUsagesFromManager(app()))
            return emptyList()
        val now = System.currentTimeMillis()
        val from = app().databaseManager.getLastAddedAppUsage()?.timeTs?.times(TimeManager.SECOND)
                ?: now - TimeManager.DAY
        val usageStatsManager = app().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        return usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, from, now)
                .filter { it.totalTimeInForeground > 0 }
                .map {
                    val appName = getAppName(it.packageName)
                    AppUsage(appName = appName ?: it.packageName,
                            packageName = it.packageName,
                            applicationInForegroundSec = it.totalTimeInForeground / TimeManager.SECOND,
                            isRemoved = appName == null)
                }
    }

    private fun getAppName(packageName: String): String? = try {
        val packageManager = app().packageManager
        packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /**
     * Uploads the database zip to the server and, once it is there, empties the tables.
     */
    fun startDeleteDataBaseProcess(url: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val response = uploadNewDbZipFile(url)
            if (response != null && response.isSuccess)
                deleteAllTables()
            onProcessFinished()
        }
    }

    /**
     * Uploads the database of earlier versions and deletes it once the server has it.
     */
    fun uploadAndDeleteOldDb(url: String) {
        val response = uploadDbZipFile(url)
        if (response != null && response.isSuccess)
            app().deleteDatabase(DbHelper.DATA_BASE_NAME)
    }

    /**
     * Empties the log tables; periods and their statuses stay.
     */
    suspend fun deleteAllTables() {
        val database = app().databaseManager.database
        database.appUsageDao().deleteAll()
        database.eventsDao().deleteAll()
        database.locationDao().deleteAll()
        database.realTimeLogsDao().deleteAll()
    }

    /**
     * Marks the periods that ended before ts closed, and saved too when they went to S3.
     */
    suspend fun updateStatusClosed(ts: Long, isClosed: Boolean, saveS3Sent: Boolean = false) {
        val databaseManager = app().databaseManager
        for (period in databaseManager.getPeriodsUpToTimeStamp(ts)) {
            databaseManager.updatePeriodStatus(period.id!!, saved = if (saveS3Sent) true else null, closed = isClosed)
        }
    }

    companion object {
        private val PERIODS_TO_SEND = listOf(StatusSentTypeEnum.NOT_YET, StatusSentTypeEnum.SENT,
                StatusSentTypeEnum.FAILED, StatusSentTypeEnum.RECEIVED_PARTIALLY)
    }
}
