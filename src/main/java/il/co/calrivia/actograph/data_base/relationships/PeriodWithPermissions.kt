/*
 * Many-to-many read: the Period id is matched to periodId in PeriodPermissionsCrossRef, and each
 * matched permissionsId selects a Permissions row by its id, so one Permissions row may serve many
 * periods.
 */
package il.co.calrivia.actograph.data_base.relationships

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import il.co.calrivia.actograph.data_base.entities.Period
import il.co.calrivia.actograph.data_base.entities.PeriodPermissionsCrossRef
import il.co.calrivia.actograph.data_base.entities.Permissions

data class PeriodWithPermissions(
    @Embedded
    val period: Period,
    @Relation(
        parentColumn = "id",
        entityColumn = "id",
        associateBy = Junction(PeriodPermissionsCrossRef::class, parentColumn = "periodId", entityColumn = "permissionsId")
    )
    val permissions: List<Permissions>
)
