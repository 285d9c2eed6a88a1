package qrcode.reader.billingrepo

import com.android.billingclient.api.PlayStoreStandIn
import qrcode.reader.billingrepo.localdb.LocalBillingDb

/** The store and the two billing singletons outlive a test's application: tests start from none. */
object BillingState {
    fun reset() {
        PlayStoreStandIn.clearPurchases()
        BillingRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        LocalBillingDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.run {
            (get(null) as LocalBillingDb?)?.close()
            set(null, null)
        }
    }
}
