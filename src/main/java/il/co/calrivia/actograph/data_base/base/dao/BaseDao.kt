/*
 * Generic Room DAO contract that entity DAOs extend: each names its table and inherits insert,
 * delete and update, plus an insert-or-update transaction.
 */
package il.co.calrivia.actograph.data_base.base.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Transaction
import androidx.room.Update

interface BaseDao<T> {

    fun tableName(): String

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(entity: T): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entities: List<T>): List<Long>

    @Delete
    suspend fun delete(entity: T)

    @Delete
    suspend fun deleteAll(entities: List<T>)

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(obj: T)

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(entity: List<T>)

    @Transaction
    suspend fun insertOrUpdate(obj: T) {
        // The insert ignores conflicts and returns -1 when it does, so a key clash falls through
        // to updating the existing row.
        if (insert(obj) == -1L) update(obj)
    }
}
