package il.co.calrivia.actograph.data_base.entities

import il.co.calrivia.managers.TimeManager

/**
 * Links a period to a permissions row; createdAt defaults to construction time.
 */
data class PeriodPermissionsCrossRef(
    var createdAt: Long = TimeManager.getUnixTime(),
    var periodId: Long,
    var permissionsId: Long,
)
