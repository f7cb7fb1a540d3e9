/*
 * Pairs one Period with every AppUsage whose periodId equals the period's id, which Room loads
 * through a separate child query.
 */
package il.co.calrivia.actograph.data_base.relationships

import androidx.room.Embedded
import androidx.room.Relation
import il.co.calrivia.actograph.data_base.entities.AppUsage
import il.co.calrivia.actograph.data_base.entities.Period

data class PeriodWithAppUsages(
    @Embedded
    val period: Period,
    @Relation(parentColumn = "id", entityColumn = "periodId")
    val logs: List<AppUsage>?
)
