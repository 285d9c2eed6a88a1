/*
 * Drives BillingRepository against the test store. After initialize, the SKU details land in the
 * Room table AugmentedSkuDetails and nothing is owned. A purchase recorded in the store and
 * fetched with queryPurchasesAsync is then written to premium_vip and reported as OK through
 * purchaseStatus, and its SKU is marked no longer purchasable. Singletons and recorded purchases
 * are cleared around each test.
 */
package qrcode.reader.billingrepo

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStoreStandIn
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import qrcode.reader.billingrepo.localdb.LocalBillingDb

/** The store answers unpaid; a purchase a test records is acknowledged and grants the VIP entitlement. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingRepositoryTest {

    /**
     * Runs both before and after, so the next test class also starts with no recorded purchase and
     * no open billing database.
     */
    @Before
    @After
    fun reset() = BillingState.reset()

    private fun waitFor(condition: () -> Boolean) = assertTrue(qrcode.reader.waitFor(check = condition))

    /**
     * Returns the first column of every row of a raw query as strings, read through the Room
     * database's own helper so it sees exactly what the repository wrote.
     */
    private fun rows(db: LocalBillingDb, sql: String): List<String> =
        db.openHelper.readableDatabase.query(sql).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    @Test
    fun unpaidUntilATestRecordsAPurchase() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val repository = BillingRepository.getInstance(app)
        repository.initialize()
        val db = LocalBillingDb.getInstance(app)
        // the catalog's details of the asked-for SKUs are cached, each one purchasable
        waitFor { rows(db, "SELECT sku FROM AugmentedSkuDetails WHERE canPurchase = 1").size == 7 }
        assertEquals(listOf("$29.99"), rows(db, "SELECT price FROM AugmentedSkuDetails WHERE type = 'inapp'"))
        assertTrue(repository.queryAllPurchases().blockingFirst().isEmpty())
        assertTrue(rows(db, "SELECT sku FROM premium_vip WHERE purchased = 1").isEmpty())

        PlayStoreStandIn.recordPurchase("qr.a.iap.vip", BillingClient.SkuType.INAPP)
        repository.queryPurchasesAsync()
        waitFor { rows(db, "SELECT sku FROM premium_vip WHERE purchased = 1") == listOf("qr.a.iap.vip") }
        waitFor { repository.purchaseStatus.value?.status == PurchaseStatus.OK }
        assertEquals("qr.a.iap.vip", repository.purchaseStatus.value?.sku)
        waitFor { rows(db, "SELECT canPurchase FROM AugmentedSkuDetails WHERE sku = 'qr.a.iap.vip'") == listOf("0") }
        assertEquals("qr.a.iap.vip", repository.queryAllPurchases().blockingFirst().single().skus[0])
    }
}
