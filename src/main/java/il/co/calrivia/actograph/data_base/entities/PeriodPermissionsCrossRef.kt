/*
 * Room link table that joins a Period to a Permissions snapshot, stamped with TimeManager's unix
 * time when the object is built.
 */
package il.co.calrivia.actograph.data_base.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.ForeignKey
import il.co.calrivia.actograph.data_base.base.tables.BaseTables
import il.co.calrivia.managers.TimeManager

/**
 * The composite key allows each period/permissions pair once. Deleting a Period cascades to its
 * links, but permissionsId has no foreign key, so removing a Permissions row does not.
 */
@Entity(tableName = BaseTables.PERIOD_PERMISSIONS_CROSS_REF_TABLE, primaryKeys = ["periodId", "permissionsId"],
        foreignKeys = [ForeignKey(entity = Period::class, parentColumns = ["id"], childColumns = ["periodId"], onDelete = ForeignKey.CASCADE)])
data class PeriodPermissionsCrossRef(
    var createdAt: Long = TimeManager.getUnixTime(),
    var periodId: Long,
    var permissionsId: Long,
)
