/*
 * Room entity for one event inside a period, stored as an integer type and mode with an optional
 * comment. BaseLogEntity receives timeTs and an md5 of type, mode and the current unix time, so
 * two events with the same type and mode logged at the same unix time share an md5. periodId is
 * inherited, since the foreign key and toString use it without declaring it here. Deleting the
 * period deletes its events through the cascade.
 */
package il.co.calrivia.actograph.data_base.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose

import il.co.calrivia.actograph.data_base.base.tables.BaseLogEntity
import il.co.calrivia.actograph.data_base.base.tables.BaseTables
import il.co.calrivia.actograph.utils.EncryptorUtils
import il.co.calrivia.managers.TimeManager

@Entity(tableName = BaseTables.EVENT_TABLE, indices = [Index("periodId")],
        foreignKeys = [ForeignKey(entity = Period::class, parentColumns = ["id"], childColumns = ["periodId"], onDelete = ForeignKey.CASCADE)])
data class Events(

    @PrimaryKey(autoGenerate = true)
    @Expose
    var id: Long? = null,

    @Expose
    var type: Int,

    @Expose
    var mode: Int,

    @Expose
    var comment: String?

) : BaseLogEntity(
    timeTs = TimeManager.getUnixTime(),
    md5 = EncryptorUtils.md5("$type$mode${TimeManager.getUnixTime()}")
) {

    override fun toString(): String {
        return StringBuilder(super.toString()).apply {
            append("\n")
            append("apiId:$periodId")
            append("\n")
            append("\u05B9type:$type")
            append("\n")
            append("mode:$mode")
            append("\n")
            append("comment:$comment")
            append("\n")
            append("createdDate:$timeTs")
            append("\n")
            append("timeTs:$timeTs")
        }.toString()
    }

    /**
     * Ignores the inherited timeTs, md5 and periodId. The nullable id and comment compare equal
     * when both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Events) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (mode != other.mode) return false
        if (comment != other.comment) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + type.hashCode()
        result = 31 * result + mode.hashCode()
        result = 31 * result + (comment?.hashCode() ?: 0)
        return result
    }
}
