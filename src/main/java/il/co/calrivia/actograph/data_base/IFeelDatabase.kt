/*
 * Defines the Room database for the app, with its tables, its DAO accessors and a process-wide
 * singleton for opening it. getDatabase builds the database once under a lock, registers the
 * single schema migration from version 1 to 2 and turns off write-ahead logging before handing it
 * out. Every later call returns the same instance. Enum columns are stored through EnumConverters.
 */
package il.co.calrivia.actograph.data_base

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import il.co.calrivia.actograph.IFeelApplication
import il.co.calrivia.actograph.data_base.dao.AppUsageDao
import il.co.calrivia.actograph.data_base.dao.DeviceDao
import il.co.calrivia.actograph.data_base.dao.EventsDao
import il.co.calrivia.actograph.data_base.dao.LocationDao
import il.co.calrivia.actograph.data_base.dao.PeriodDataDao
import il.co.calrivia.actograph.data_base.dao.PeriodPeriodDataCrossRefDao
import il.co.calrivia.actograph.data_base.dao.PeriodPermissionsCrossRefDao
import il.co.calrivia.actograph.data_base.dao.PeriodStatusDao
import il.co.calrivia.actograph.data_base.dao.PeriodsDao
import il.co.calrivia.actograph.data_base.dao.PermissionsDao
import il.co.calrivia.actograph.data_base.dao.RealTimeLogsDao
import il.co.calrivia.actograph.data_base.entities.AppUsage
import il.co.calrivia.actograph.data_base.entities.Device
import il.co.calrivia.actograph.data_base.entities.Events
import il.co.calrivia.actograph.data_base.entities.Location
import il.co.calrivia.actograph.data_base.entities.Period
import il.co.calrivia.actograph.data_base.entities.PeriodData
import il.co.calrivia.actograph.data_base.entities.PeriodPeriodDataCrossRef
import il.co.calrivia.actograph.data_base.entities.PeriodPermissionsCrossRef
import il.co.calrivia.actograph.data_base.entities.PeriodStatus
import il.co.calrivia.actograph.data_base.entities.Permissions
import il.co.calrivia.actograph.data_base.entities.RealTimeLogs

@Database(
    entities = [
        PeriodData::class,
        Events::class,
        Location::class,
        Period::class,
        PeriodPeriodDataCrossRef::class,
        AppUsage::class,
        PeriodStatus::class,
        Permissions::class,
        PeriodPermissionsCrossRef::class,
        Device::class
        , RealTimeLogs::class
    ],
    version = 2, exportSchema = false
)
/**
 * Room generates the implementation of this class and of each DAO accessor below.
 */
@TypeConverters(EnumConverters::class)
abstract class IFeelDatabase : RoomDatabase() {

    abstract fun periodDataDao(): PeriodDataDao
    abstract fun eventsDao(): EventsDao
    abstract fun locationDao(): LocationDao
    abstract fun periodsDao(): PeriodsDao
    abstract fun periodWithDataCrossRefDao(): PeriodPeriodDataCrossRefDao
    abstract fun appUsageDao(): AppUsageDao
    abstract fun realTimeLogsDao(): RealTimeLogsDao
    abstract fun periodStatusDao(): PeriodStatusDao
    abstract fun periodWithPermissionsCrossRefDao(): PeriodPermissionsCrossRefDao
    abstract fun permissionsDao(): PermissionsDao
    abstract fun deviceDao(): DeviceDao

    /**
     * The path of the database file that Room opens.
     */
    val databasePath: String = IFeelApplication.getApp().getDatabasePath(DATABASE_NAME).absolutePath


    companion object {
        /**
         * Serves both as the Room file name and to resolve databasePath; it is not const, so it is
         * a regular property of the companion.
         */
        val DATABASE_NAME = "IFeel_db"

        /**
         * Upgrades a version 1 file in place; without a registered migration for this version
         * change, Room would refuse to open the upgraded database.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite accepts a new NOT NULL column only with a non-null default, and that
                // default of 1 is what every existing appUsages row receives.
                database.execSQL("ALTER TABLE appUsages ADD COLUMN is_closed INTEGER DEFAULT 1 NOT NULL")
            }
        }

        @Volatile
        private var INSTANCE: IFeelDatabase? = null
        /**
         * The lock is taken on every call, not only the first, and the context is used only when
         * the instance is first built.
         */
        fun getDatabase(context: Context): IFeelDatabase {
            synchronized(this) {
                return INSTANCE ?: run {
                    val instance = Room
                        .databaseBuilder(
                            context,
                            IFeelDatabase::class.java,
                            DATABASE_NAME
                        )
                        .addMigrations(MIGRATION_1_2)
                        .build()
                    // Assigned before the logging change, but other callers are still held by the
                    // lock until this call returns.
                    INSTANCE = instance
                    // Applied before any query runs, since Room opens the file lazily on first
                    // access.
                    instance.openHelper.setWriteAheadLoggingEnabled(false)
                    return instance
                }
            }
        }
    }


}
