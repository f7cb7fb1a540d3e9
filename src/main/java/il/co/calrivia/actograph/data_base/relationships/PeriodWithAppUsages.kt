package il.co.calrivia.actograph.data_base.relationships

import il.co.calrivia.actograph.data_base.entities.AppUsage
import il.co.calrivia.actograph.data_base.entities.Period

/**
 * Pairs one period with its app usages. Unlike the other period relations, logs may be null.
 */
data class PeriodWithAppUsages(
    val period: Period,
    val logs: List<AppUsage>?
)
