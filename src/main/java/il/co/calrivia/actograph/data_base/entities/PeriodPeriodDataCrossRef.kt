package il.co.calrivia.actograph.data_base.entities

import il.co.calrivia.managers.TimeManager

/**
 * Links a period to its data row; createdAt defaults to construction time.
 */
data class PeriodPeriodDataCrossRef(
    var createdAt: Long = TimeManager.getUnixTime(),
    var periodId: Long,
    var periodDataId: Long,
)
