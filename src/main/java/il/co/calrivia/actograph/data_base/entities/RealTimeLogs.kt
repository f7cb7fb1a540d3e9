package il.co.calrivia.actograph.data_base.entities

import com.google.gson.annotations.Expose
import il.co.calrivia.actograph.data_base.base.tables.BaseLogEntity
import il.co.calrivia.actograph.enums.EventTypeEnum
import il.co.calrivia.actograph.enums.ModeTypeEnum
import il.co.calrivia.actograph.utils.EncryptorUtils
import il.co.calrivia.managers.TimeManager

/**
 * Two logs built with the same mode and event at the same unix time get the same logId. The id
 * stays null until it is assigned.
 */
data class RealTimeLogs (
    var id: Long? = null,
    @Expose
    var mode: ModeTypeEnum,
    var event: EventTypeEnum?  = EventTypeEnum.NO_TYPE
) : BaseLogEntity(
    time = TimeManager.getUnixTime(),
    // Log id is an MD5 of the mode, event and creation time
    logId = EncryptorUtils.md5("$mode$event${TimeManager.getUnixTime()}")
)
