/*
 * Loads a Period with all RealTimeLogs whose periodId equals its id; the RealTimeLogs foreign key
 * cascades, so deleting the period deletes these logs too.
 */
package il.co.calrivia.actograph.data_base.relationships

import androidx.room.Embedded
import androidx.room.Relation
import il.co.calrivia.actograph.data_base.entities.Period
import il.co.calrivia.actograph.data_base.entities.RealTimeLogs

data class PeriodWithRealTimeLogs(
    @Embedded
    val period: Period,
    @Relation(parentColumn = "id", entityColumn = "periodId")
    val logs: List<RealTimeLogs>
)
