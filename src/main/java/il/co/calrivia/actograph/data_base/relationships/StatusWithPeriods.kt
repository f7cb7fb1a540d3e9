/*
 * Inverse of PeriodWithStatus: one PeriodStatus with every Period whose statusId equals the status
 * id, so many periods can share one status.
 */
package il.co.calrivia.actograph.data_base.relationships

import androidx.room.Embedded
import androidx.room.Relation
import il.co.calrivia.actograph.data_base.entities.Period
import il.co.calrivia.actograph.data_base.entities.PeriodStatus

data class StatusWithPeriods (
    @Embedded
    val status: PeriodStatus,
    @Relation(parentColumn = "id", entityColumn = "statusId")
    val data: List<Period>
)
