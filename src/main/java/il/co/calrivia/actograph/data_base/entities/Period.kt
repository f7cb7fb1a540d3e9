package il.co.calrivia.actograph.data_base.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import il.co.calrivia.actograph.data_base.base.tables.BaseTables
import il.co.calrivia.actograph.utils.EncryptorUtils
import il.co.calrivia.managers.TimeManager

/**
 * toTs default example: fromTs 1000 gives toTs 11800. md5 concatenates both values without a
 * separator, so fromTs 12 with toTs 345 hashes like 123 with 45.
 */
@Entity(tableName = BaseTables.PERIOD_TABLE, indices = [Index(value = ["md5"], unique = true), Index("statusId")],
        foreignKeys = [ForeignKey(entity = PeriodStatus::class, parentColumns = ["id"], childColumns = ["statusId"], onDelete = ForeignKey.CASCADE)])
data class Period(
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,

    val createdAt: Long = TimeManager.getUnixTime(),

    val fromTs: Long,

    // Defaults to a three-hour period
    val toTs: Long = 3 * 60 * 60 + fromTs,

    var statusId: Long,

    var md5: String = EncryptorUtils.md5("$fromTs$toTs")
) {
    override fun toString(): String {
        return "Period(id=$id, createdAt=$createdAt, fromTs=$fromTs, toTs=$toTs)"
    }

    /**
     * createdAt and md5 are compared too, so periods with equal ranges created at different times
     * are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Period) return false

        if (id != other.id) return false
        if (createdAt != other.createdAt) return false
        if (fromTs != other.fromTs) return false
        if (toTs != other.toTs) return false
        if (statusId != other.statusId) return false
        if (md5 != other.md5) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + fromTs.hashCode()
        result = 31 * result + toTs.hashCode()
        result = 31 * result + statusId.hashCode()
        result = 31 * result + md5.hashCode()
        return result
    }
}
