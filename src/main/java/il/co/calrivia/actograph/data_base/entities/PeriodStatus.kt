/*
 * Room row that holds a period's send state and its saved and closed flags, with an md5 of those
 * three values used for the unique index and for comparison.
 */
package il.co.calrivia.actograph.data_base.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose

import il.co.calrivia.actograph.data_base.base.tables.BaseTables
import il.co.calrivia.actograph.enums.StatusSentTypeEnum
import il.co.calrivia.actograph.utils.EncryptorUtils

@Entity(tableName = BaseTables.PERIOD_STATUS_TABLE, indices = [Index(value = ["md5"], unique = true)])
data class PeriodStatus(
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,
    @Expose
    var sent: StatusSentTypeEnum = StatusSentTypeEnum.NOT_YET,
    @Expose
    var saved: Boolean = false,
    @Expose
    var isClosed: Boolean = false,
    var md5: String = EncryptorUtils.md5("$sent$saved$isClosed")
) {
    /**
     * This is an overload, not an override: the == operator still uses the generated data-class
     * equals, which also compares id. This one compares md5 only and returns false for null.
     */
    fun equals(other: PeriodStatus?): Boolean {
        return (md5 == other?.md5)
    }
}
