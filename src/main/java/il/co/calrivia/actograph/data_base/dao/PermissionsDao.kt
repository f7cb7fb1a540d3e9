package il.co.calrivia.actograph.data_base.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import il.co.calrivia.actograph.data_base.base.dao.BaseDao
import il.co.calrivia.actograph.data_base.entities.Permissions

@Dao
interface PermissionsDao : BaseDao<Permissions> {
    override fun tableName() = "permissions"

    // Returns the id of the inserted row, or of the existing row with the same md5 when the insert was ignored.
    @Transaction
    suspend fun insertOrGetID(permissions: Permissions): Long {
        val insertResult = insert(permissions)
        if (insertResult != -1L) {
            return insertResult
        }
        return getID(permissions.md5)
    }

    /**
     * The md5 lookup finds the existing row that an ignored insert collided with.
     */
    @Query("select id from permissions where md5 = :md5")
    fun getID(md5: String): Long

    /**
     * Returns the number of rows removed.
     */
    @Query("DELETE FROM permissions")
    suspend fun deleteAll(): Int
}
