/*
 * Room type converters that store each of the four enum types as an Int column and read it back.
 * Null maps to null both ways.
 */
package il.co.calrivia.actograph.data_base

import androidx.room.TypeConverter
import il.co.calrivia.actograph.enums.ActionTypeEnum
import il.co.calrivia.actograph.enums.EventTypeEnum
import il.co.calrivia.actograph.enums.ModeTypeEnum
import il.co.calrivia.actograph.enums.StatusSentTypeEnum

/**
 * Enum columns are stored as their ordinals, the form FullPeriodData and the server requests read.
 */
class EnumConverters {
    @TypeConverter
    fun fromActionType(value: ActionTypeEnum?): Int? = value?.ordinal

    @TypeConverter
    fun toActionType(value: Int?): ActionTypeEnum? = value?.let { ActionTypeEnum.entries[it] }

    @TypeConverter
    fun fromEventType(value: EventTypeEnum?): Int? = value?.ordinal

    @TypeConverter
    fun toEventType(value: Int?): EventTypeEnum? = value?.let { EventTypeEnum.entries[it] }

    @TypeConverter
    fun fromModeType(value: ModeTypeEnum?): Int? = value?.ordinal

    @TypeConverter
    fun toModeType(value: Int?): ModeTypeEnum? = value?.let { ModeTypeEnum.entries[it] }

    @TypeConverter
    fun fromStatusSentType(value: StatusSentTypeEnum?): Int? = value?.ordinal

    @TypeConverter
    fun toStatusSentType(value: Int?): StatusSentTypeEnum? = value?.let { StatusSentTypeEnum.entries[it] }
}
