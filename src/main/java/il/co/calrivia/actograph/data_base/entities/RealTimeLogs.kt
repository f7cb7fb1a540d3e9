package il.co.calrivia.actograph.data_base.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import il.co.calrivia.actograph.data_base.base.tables.BaseLogEntity
import il.co.calrivia.actograph.data_base.base.tables.BaseTables
import il.co.calrivia.actograph.enums.EventTypeEnum
import il.co.calrivia.actograph.enums.ModeTypeEnum
import il.co.calrivia.actograph.utils.EncryptorUtils
import il.co.calrivia.managers.TimeManager

/**
 * Two logs built with the same mode and event at the same unix time get the same md5. The id
 * stays null until it is assigned.
 */
@Entity(tableName = BaseTables.REAL_TIME_LOGS_TABLE, indices = [Index("periodId")],
        foreignKeys = [ForeignKey(entity = Period::class, parentColumns = ["id"], childColumns = ["periodId"], onDelete = ForeignKey.CASCADE)])
data class RealTimeLogs (
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,
    @Expose
    var mode: ModeTypeEnum,
    var event: EventTypeEnum?  = EventTypeEnum.NO_TYPE
) : BaseLogEntity(
    timeTs = TimeManager.getUnixTime(),
    // MD5 of the mode, event and creation time
    md5 = EncryptorUtils.md5("$mode$event${TimeManager.getUnixTime()}")
)
