package il.co.calrivia.actograph.data_base.entities

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * JSON keys fromTs and toTs map to fromUnixTs and toUnixTs. Every parameter has a default, so a
 * no-argument constructor exists and fields absent from parsed JSON keep these defaults;
 * createdDate takes System.currentTimeMillis(), which is milliseconds.
 */
data class FullPeriodData(
    @Expose @SerializedName("id")
    val id: Long = 0,
    @Expose @SerializedName("fromTs")
    val fromUnixTs: Long = 0,
    @Expose @SerializedName("toTs")
    val toUnixTs: Long = 0,
    @Expose
    private val timeZone: String? = null,
    @Expose
    var actionType: Int = 0,
    @Expose
    private val isLogDataSaved: Boolean = false,
    @Expose
    val statusSentType: Int = 0,
    @Expose
    private val uuid: String? = null,
    @Expose
    private val deviceUserAgent: String? = null,
    @Expose
    private val systemVersion: String? = null,
    @Expose
    private val model: String? = null,
    @Expose
    var isApplicationUsagePermissionAllow: Boolean = false,
    @Expose
    private val isCallsPermissionAllow: Boolean = false,
    @Expose
    private val isStoragePermissionAllow: Boolean = false,
    @Expose
    private val isUsageStatsManagerSupported: Boolean = false,
    @Expose
    private val isLocationPermissionAllow: Boolean = false,
    @Expose
    private val localization: String? = null,
    @Expose
    private val createdDate: Long? = System.currentTimeMillis()
)
