package il.co.calrivia.actograph.data_base.entities

import il.co.calrivia.actograph.enums.ActionTypeEnum
import il.co.calrivia.actograph.utils.EncryptorUtils

/**
 * md5 hashes deviceId, actionType and timeZone once, at construction; later edits don't update it.
 */
data class PeriodData(
    var id: Long? = null,
    var deviceId: Long,
    var timeZone: String = "Asia/Jerusalem",
    var actionType: ActionTypeEnum = ActionTypeEnum.CREATED,
    var md5: String = EncryptorUtils.md5("$deviceId$actionType$timeZone"),
)
