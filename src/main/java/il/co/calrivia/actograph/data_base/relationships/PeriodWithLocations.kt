/*
 * Returns a Period together with all Location rows where periodId equals Period.id; a period with
 * no linked rows gets an empty list.
 */
package il.co.calrivia.actograph.data_base.relationships

import androidx.room.Embedded
import androidx.room.Relation
import il.co.calrivia.actograph.data_base.entities.Location
import il.co.calrivia.actograph.data_base.entities.Period

data class PeriodWithLocations(
    @Embedded
    val period: Period,
    @Relation(parentColumn = "id", entityColumn = "periodId")
    val locations: List<Location>
)
