/*
 * Room table row that pairs a device id with an action type and a time zone, and carries an md5 of
 * those three values as its identity.
 */
package il.co.calrivia.actograph.data_base.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import il.co.calrivia.actograph.data_base.base.tables.BaseTables
import il.co.calrivia.actograph.enums.ActionTypeEnum
import il.co.calrivia.actograph.utils.EncryptorUtils

/**
 * md5 is computed once from the constructor values, so later assignments to deviceId, actionType
 * or timeZone leave it unchanged. The unique index allows only one row for each combination.
 */
@Entity(tableName = BaseTables.PERIOD_DATA_TABLE, indices = [Index(value = ["md5"], unique = true)])
data class PeriodData(
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,
    var deviceId: Long,
    var timeZone: String = "Asia/Jerusalem",
    var actionType: ActionTypeEnum = ActionTypeEnum.CREATED,
    var md5: String = EncryptorUtils.md5("$deviceId$actionType$timeZone"),
)
