/*
 * Room DAO for the locations table; beyond the shared base operations it only adds deleteAll,
 * which returns the count of rows removed.
 */
package il.co.calrivia.actograph.data_base.dao

import androidx.room.Dao
import androidx.room.Query
import il.co.calrivia.actograph.data_base.base.dao.BaseDao
import il.co.calrivia.actograph.data_base.entities.Location

@Dao
interface LocationDao : BaseDao<Location> {

    override fun tableName() = "locations"

    @Query("delete from locations")
    suspend fun deleteAll(): Int
}
