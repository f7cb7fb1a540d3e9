/*
 * Groups one upload of collected period data, app usages, events and locations into a single
 * object for Gson serialization, with fullPeriodData written under the key collectData.
 */
package il.co.calrivia.actograph.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import il.co.calrivia.actograph.data_base.entities.AppUsage
import il.co.calrivia.actograph.data_base.entities.Events
import il.co.calrivia.actograph.data_base.entities.FullPeriodData
import il.co.calrivia.actograph.data_base.entities.Location

/**
 * Every property has a default, so the object can be built with no arguments and filled in
 * afterwards.
 */
class WriteUserLogsNewParams(

    @Expose
    @SerializedName("collectData")
    var fullPeriodData: FullPeriodData = FullPeriodData(),

    @Expose
    @SerializedName("applicationUsages")
    var applicationUsages: List<AppUsage> = emptyList(),

    @Expose
    @SerializedName("events")
    var events: List<Events> = emptyList(),

    @Expose
    @SerializedName("locations")
    var locations: List<Location> = emptyList()

) {
    /**
     * Concatenates the four parts with labels and no separators; fullPeriodData appears under the
     * label api.
     */
    override fun toString(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("api:$fullPeriodData")
        stringBuilder.append("applicationUsages:$applicationUsages")
        stringBuilder.append("events:$events")
        stringBuilder.append("locations:$locations")
        return stringBuilder.toString()
    }
}
