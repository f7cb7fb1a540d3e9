package il.co.calrivia.actograph.data_base.base.tables

import com.google.gson.annotations.Expose
import il.co.calrivia.managers.TimeManager

/**
 * timeTs and createdDate both default to the Unix time at the moment the object is built.
 */
abstract class BaseLogEntity(

    /** Id of the period this record belongs to */
    var periodId: Long? = null,

    @Expose
    var timeTs: Long = TimeManager.getUnixTime(),

    var md5: String
) {
    /** Creation time of the record */
    @Expose
    var createdDate: Long = TimeManager.getUnixTime()
}
