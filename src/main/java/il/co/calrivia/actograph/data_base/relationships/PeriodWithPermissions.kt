package il.co.calrivia.actograph.data_base.relationships

import il.co.calrivia.actograph.data_base.entities.Period
import il.co.calrivia.actograph.data_base.entities.Permissions

/**
 * Pairs one period with its permission records. The list is non-null.
 */
data class PeriodWithPermissions(
    val period: Period,
    val permissions: List<Permissions>
)
