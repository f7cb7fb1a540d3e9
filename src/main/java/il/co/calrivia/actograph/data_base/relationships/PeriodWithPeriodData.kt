/*
 * Many-to-many read: the Period id is matched to periodId in PeriodPeriodDataCrossRef, and each
 * matched periodDataId selects a PeriodData by its id, so one PeriodData may belong to many
 * periods.
 */
package il.co.calrivia.actograph.data_base.relationships

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import il.co.calrivia.actograph.data_base.entities.Period
import il.co.calrivia.actograph.data_base.entities.PeriodPeriodDataCrossRef
import il.co.calrivia.actograph.data_base.entities.PeriodData

data class PeriodWithPeriodData(
    @Embedded
    val period: Period,
    @Relation(
        parentColumn = "id",
        entityColumn = "id",
        associateBy = Junction(PeriodPeriodDataCrossRef::class, parentColumn = "periodId", entityColumn = "periodDataId")
    )
    val data: List<PeriodData>
)
