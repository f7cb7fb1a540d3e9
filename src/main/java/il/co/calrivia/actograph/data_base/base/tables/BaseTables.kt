/*
 * Holds the table names of the app's Room database as compile-time constants. Annotations and
 * query strings can use them, and renaming one changes the table it points to.
 */
package il.co.calrivia.actograph.data_base.base.tables

/**
 * Table names of the Room database, as the DAOs' tableName() and queries use them.
 */
object BaseTables {
    const val APP_USAGE_TABLE = "appUsages"
    const val DEVICE = "device"
    const val EVENT_TABLE = "events"
    const val LOCATION_TABLE = "locations"
    const val PERIOD_TABLE = "period"
    const val PERIOD_DATA_TABLE = "periodData"
    const val PERIOD_PERIOD_DATA_CROSS_REF_TABLE = "periodPeriodDataCrossRef"
    const val PERIOD_PERMISSIONS_CROSS_REF_TABLE = "periodPermissionsCrossRef"
    const val PERIOD_STATUS_TABLE = "periodStatus"
    const val PERMISSIONS_TABLE = "permissions"
    const val REAL_TIME_LOGS_TABLE = "logs"
}
