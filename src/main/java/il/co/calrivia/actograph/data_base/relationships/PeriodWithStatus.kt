package il.co.calrivia.actograph.data_base.relationships

import il.co.calrivia.actograph.data_base.entities.Period
import il.co.calrivia.actograph.data_base.entities.PeriodStatus

/**
 * Exactly one non-null status per period, the one-to-one side of StatusWithPeriods.
 */
data class PeriodWithStatus (
    val period: Period,
    val status: PeriodStatus
)
