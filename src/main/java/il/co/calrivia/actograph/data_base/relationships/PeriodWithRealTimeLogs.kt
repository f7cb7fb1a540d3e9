package il.co.calrivia.actograph.data_base.relationships

import il.co.calrivia.actograph.data_base.entities.Period
import il.co.calrivia.actograph.data_base.entities.RealTimeLogs

/**
 * Pairs one period with its real-time logs. The list is non-null.
 */
data class PeriodWithRealTimeLogs(
    val period: Period,
    val logs: List<RealTimeLogs>
)
