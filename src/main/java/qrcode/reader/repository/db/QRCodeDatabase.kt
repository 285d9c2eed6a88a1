/*
 * Defines the app's Room database over five entity tables and hands out one shared instance.
 * getInstance builds it lazily under a lock. buildDatabase registers the three migrations, so a
 * file at schema version 1, 2 or 3 is stepped up to 4 in order before any DAO is used. The
 * migration SQL has to produce the same tables and columns that the entity classes declare.
 */
package qrcode.reader.repository.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.repository.room.RepositoryHolder
import app.repository.db.dao.CreateDao
import app.repository.db.dao.CustomQRCodeDao
import app.repository.db.dao.HistoryDao
import app.repository.db.dao.LogoDao
import app.db.entity.BackgroundPathEntity
import app.db.entity.LogoPathEntity
import qrcode.reader.repository.db.entity.CreateEntity
import qrcode.reader.repository.db.entity.CustomQRCodeEntity
import qrcode.reader.repository.db.entity.HistoryEntity

/**
 * Raising version needs a matching Migration added in buildDatabase; exportSchema is off, so no
 * schema JSON is written to check migrations against.
 */
@Database(
    entities = [HistoryEntity::class,
        CreateEntity::class,
        CustomQRCodeEntity::class,
        LogoPathEntity::class, BackgroundPathEntity::class],
    version = 4, exportSchema = false
)
/**
 * Room looks up column type converters on RepositoryHolder for field types it cannot store
 * directly.
 */
@TypeConverters(RepositoryHolder::class)
abstract class QRCodeDatabase : RoomDatabase() {
    abstract fun getCreateDao(): CreateDao
    abstract fun getCustomQRCodeDao(): CustomQRCodeDao
    abstract fun getHistoryDao(): HistoryDao
    abstract fun getLogoDao(): LogoDao
    companion object {
        @Volatile
        private var INSTANCE: QRCodeDatabase? = null

        /**
         * Creates the three tables added in version 2; IF NOT EXISTS lets the step run without
         * failing where a table is already present.
         */
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `custom_qrcode` (`id` INTEGER, `frontColor` INTEGER, `backColor` INTEGER, " +
                            "`logoImage` TEXT, `backImage` TEXT, PRIMARY KEY(`id`))")
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `logo_table` (`isShowDelete` INTEGER, `logoPath` TEXT, `timestamp` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `background_table` (`isShowDelete` INTEGER, `backPath` TEXT, `timestamp` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            }
        }

        /**
         * Adds two nullable TEXT columns to history; existing rows get NULL in both.
         */
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE `history` ADD COLUMN product_name TEXT")
                database.execSQL(
                    "ALTER TABLE `history` ADD COLUMN product_image TEXT")
            }
        }

        /**
         * Adds the folder columns to history, with item_count stored as TEXT and folder_id as
         * INTEGER; old rows get NULL.
         */
        val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE `history` ADD COLUMN folder_name TEXT")
                database.execSQL(
                    "ALTER TABLE `history` ADD COLUMN item_count TEXT")
                database.execSQL(
                    "ALTER TABLE `history` ADD COLUMN folder_id INTEGER")
            }
        }

        @JvmStatic
        fun getInstance(context: Context): QRCodeDatabase {
            // Once INSTANCE is set, this unlocked read returns it without taking the lock;
            // @Volatile makes the read see a fully published value.
            return INSTANCE ?: synchronized(this) {
                // The file name identifies the stored data. Changing it opens a new, empty
                // database. Checked again under the lock so two threads share one instance.
                val instance = INSTANCE ?: buildDatabase(context, "qrcode_reader_database")
                INSTANCE = instance
                instance
            }
        }

        private fun buildDatabase(context: Context, databaseName: String): QRCodeDatabase {
            // Takes the application context so the singleton holds no reference to a shorter-lived
            // context; migrations are listed in version order.
            return Room.databaseBuilder(
                context.applicationContext, QRCodeDatabase::class.java, databaseName
            )
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                .build()
        }
    }
}
