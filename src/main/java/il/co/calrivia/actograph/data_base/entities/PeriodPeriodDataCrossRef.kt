/*
 * Room link table that joins a Period to a PeriodData record, stamped with TimeManager's unix time
 * when the object is built.
 */
package il.co.calrivia.actograph.data_base.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.ForeignKey
import il.co.calrivia.actograph.data_base.base.tables.BaseTables
import il.co.calrivia.managers.TimeManager

/**
 * The composite key allows each period/data pair once. Deleting a Period cascades to its links,
 * but periodDataId has no foreign key, so removing a PeriodData does not.
 */
@Entity(tableName = BaseTables.PERIOD_PERIOD_DATA_CROSS_REF_TABLE, primaryKeys = ["periodId", "periodDataId"],
        foreignKeys = [ForeignKey(entity = Period::class, parentColumns = ["id"], childColumns = ["periodId"], onDelete = ForeignKey.CASCADE)])
data class PeriodPeriodDataCrossRef(
    var createdAt: Long = TimeManager.getUnixTime(),
    var periodId: Long,
    var periodDataId: Long,
)
