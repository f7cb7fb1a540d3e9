/*
 * One-to-many read that pairs a Period with every Events row whose periodId equals the period's
 * id, filled by a separate child query.
 */
package il.co.calrivia.actograph.data_base.relationships

import androidx.room.Embedded
import androidx.room.Relation
import il.co.calrivia.actograph.data_base.entities.Events
import il.co.calrivia.actograph.data_base.entities.Period

data class PeriodWithEvents(
    @Embedded
    val period: Period,
    @Relation(parentColumn = "id", entityColumn = "periodId")
    val events: List<Events>
)
