package il.co.calrivia.actograph.data_base.relationships

import il.co.calrivia.actograph.data_base.entities.Period
import il.co.calrivia.actograph.data_base.entities.PeriodData

/**
 * Pairs one period with its PeriodData rows. The list is non-null.
 */
data class PeriodWithPeriodData(
    val period: Period,
    val data: List<PeriodData>
)
