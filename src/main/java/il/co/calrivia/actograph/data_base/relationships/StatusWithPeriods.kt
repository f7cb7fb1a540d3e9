package il.co.calrivia.actograph.data_base.relationships

import il.co.calrivia.actograph.data_base.entities.Period
import il.co.calrivia.actograph.data_base.entities.PeriodStatus

/**
 * The reverse of PeriodWithStatus: a single status shared by many periods.
 */
data class StatusWithPeriods (
    val status: PeriodStatus,
    val data: List<Period>
)
