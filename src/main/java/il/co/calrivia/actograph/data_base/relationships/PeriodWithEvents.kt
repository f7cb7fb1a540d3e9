package il.co.calrivia.actograph.data_base.relationships

import il.co.calrivia.actograph.data_base.entities.Events
import il.co.calrivia.actograph.data_base.entities.Period

/**
 * Pairs one period with its events. The list is non-null.
 */
data class PeriodWithEvents(
    val period: Period,
    val events: List<Events>
)
