/*
 * Room database with three entity tables, PurchaseConverter for column conversion, and DAO
 * accessors; one process-wide instance is built lazily by getInstance and reused afterwards.
 */
package qrcode.reader.billingrepo.localdb

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.billing.db.AugmentedSkuDetails
import app.billing.db.AugmentedSkuDetailsDao
import app.billing.db.CachedPurchase
import app.billing.db.PurchaseConverter
import app.billing.db.PurchaseDao
import app.billing.db.PremiumVip
import app.billing.db.SkuDetailsDao

@Database(entities = [AugmentedSkuDetails::class, CachedPurchase::class, PremiumVip::class], version = 3, exportSchema = false)
@TypeConverters(PurchaseConverter::class)
abstract class LocalBillingDb : RoomDatabase() {
    abstract fun purchaseDao(): PurchaseDao
    abstract fun skuDetailsDao(): SkuDetailsDao
    abstract fun augmentedSkuDao(): AugmentedSkuDetailsDao

    companion object {
        // For Singleton instantiation
        @Volatile
        private var instance: LocalBillingDb? = null

        /**
         * Double-checked locking: the read outside the lock returns quickly once the database is
         * built, and the second check inside the lock keeps two racing threads from each building
         * a database.
         */
        fun getInstance(context: Context): LocalBillingDb {
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        /**
         * applicationContext keeps the singleton from holding an Activity. An upgrade from 2 to 3
         * runs MIGRATION_2_3 and keeps the data; a version change with no migration path drops and
         * recreates the tables.
         */
        private fun buildDatabase(context: Context): LocalBillingDb {
            return Room.databaseBuilder(context.applicationContext,
                LocalBillingDb::class.java, DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .addMigrations(MIGRATION_2_3)
                .build()
        }
        private val DATABASE_NAME = "purchase_db"
        /**
         * The new priceAmountMicros column is nullable TEXT, so existing rows get null in it.
         */
        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE `AugmentedSkuDetails` ADD COLUMN priceAmountMicros TEXT"
                )
            }
        }
    }
}
