/*
 * Reads the relation in the child-to-parent direction: the Period's statusId is looked up against
 * PeriodStatus id, giving each period its single status.
 */
package il.co.calrivia.actograph.data_base.relationships

import androidx.room.Embedded
import androidx.room.Relation
import il.co.calrivia.actograph.data_base.entities.Period
import il.co.calrivia.actograph.data_base.entities.PeriodStatus

data class PeriodWithStatus (
    @Embedded
    val period: Period,
    @Relation(parentColumn = "statusId", entityColumn = "id")
    val status: PeriodStatus
)
