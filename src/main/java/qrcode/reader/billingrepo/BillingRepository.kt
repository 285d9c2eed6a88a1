/*
 * Keeps Google Play Billing and a local billing database in step, and exposes the cached state as
 * LiveData. Calling initialize builds the Play client and connects; onBillingSetupFinished then
 * loads SKU details for both product types and queries owned purchases. Purchases from that query
 * or from onPurchasesUpdated go through processPurchases, which caches them and either
 * acknowledges them or clears entitlements. The disburse and reset methods then write PremiumVip
 * rows and purchasability flags. Anything that touches playStoreBillingClient needs initialize to
 * have run first, but the lazy LiveData properties open the database on their own.
 */
package qrcode.reader.billingrepo

import android.app.Application
import android.util.Log
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.billing.PurchaseAcknowledgeListener
import app.billing.PurchaseResult
import app.billing.db.PremiumVip
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.android.billingclient.api.consumePurchase
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qrcode.reader.billingrepo.localdb.LocalBillingDb

class BillingRepository private constructor(private val application: Application) :
    PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Each lazy property opens the local database on first read if initialize has not yet done so,
     * then keeps returning the same DAO LiveData.
     */
    val subsSkuDetailsListLiveData by lazy {
        ensureLocalCacheBillingClient()
        getLocalCacheBillingClient().augmentedSkuDao().getSubscriptions()
    }
    val inappSkuDetailsListLiveData by lazy {
        ensureLocalCacheBillingClient()
        getLocalCacheBillingClient().augmentedSkuDao().getInAppDetails()
    }
    val inappSkuAndSubSkuDetailsListLiveData by lazy {
        ensureLocalCacheBillingClient()
        getLocalCacheBillingClient().augmentedSkuDao().getAllDetails()
    }
    private val premiumVipLiveData by lazy {
        ensureLocalCacheBillingClient()
        getLocalCacheBillingClient().purchaseDao().getPremiumVips()
    }

    object SkuConstants {

        /**
         * Maps each of the first three subscription SKUs to one of the last three, for example
         * "qr.a.sub.vip.p1m" to "qr.a.sub.vip.p1m.399".
         */
        val subSkuPriceMap = hashMapOf(
            "qr.a.sub.vip.p1w.free" to "qr.a.sub.vip.p1w.199",
            "qr.a.sub.vip.p1m" to "qr.a.sub.vip.p1m.399",
            "qr.a.sub.vip.p1y.free" to "qr.a.sub.vip.p1y.1999"
        )

        /**
         * inAppSkus and subscriptionSkus drive the SKU detail queries in onBillingSetupFinished.
         */
        val inAppSkus = listOf("qr.a.iap.vip")
        val subscriptionSkus = listOf(
            "qr.a.sub.vip.p1w.free",
            "qr.a.sub.vip.p1m",
            "qr.a.sub.vip.p1y.free",

            "qr.a.sub.vip.p1w.199",
            "qr.a.sub.vip.p1m.399",
            "qr.a.sub.vip.p1y.1999"
        )
        /**
         * This is the union of the seven in-app and subscription SKUs; only purchases of these
         * SKUs get a PremiumVip row written by the disburse and reset methods.
         */
        val knownSkus =
            listOf("qr.a.iap.vip", "qr.a.sub.vip.p1w.free", "qr.a.sub.vip.p1m", "qr.a.sub.vip.p1y.free", "qr.a.sub.vip.p1w.199", "qr.a.sub.vip.p1m.399", "qr.a.sub.vip.p1y.1999" )
        /**
         * Because this list is empty, every partition in processPurchases puts all purchases in
         * nonConsumables.
         */
        val consumableSkus = emptyList<String>()
    }


    /**
     * Counts disconnect callbacks for onBillingServiceDisconnected.
     */
    private val reconnectAttempts = AtomicInteger(0)

    /**
     * Assigned only in initialize; reading it earlier through getPlayStoreBillingClient throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var playStoreBillingClient: BillingClient
    private lateinit var localCacheBillingClient: LocalBillingDb

    /**
     * Starts as IDLE with an empty SKU; processPurchases matches consumables against the SKU held
     * here.
     */
    @JvmField val mutablePurchaseStatus = MutableLiveData<PurchaseResult>(
        PurchaseResult(
            PurchaseStatus.IDLE, "", null
        )
    )


    val purchaseStatus: LiveData<PurchaseResult> = mutablePurchaseStatus

     private fun getLocalCacheBillingClient() = localCacheBillingClient

     private fun getPlayStoreBillingClient() = playStoreBillingClient

    /**
     * Lets the lazy LiveData properties work even when initialize has not run yet.
     */
    private fun ensureLocalCacheBillingClient() {
        if (!::localCacheBillingClient.isInitialized) {
            localCacheBillingClient = LocalBillingDb.getInstance(application)
        }
    }

    // description: GOOGLE PLAY BILLING LIBRARY METHODS
    // ---------------------------------------------------------------------------------------------

    // Receiver interface for when purchases are updated
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            // An OK result with a null list does nothing; otherwise the purchases are processed
            // off the main thread in a fresh scope that is not tied to any lifecycle.
            OK -> purchases?.let { newPurchases ->
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    processPurchases(newPurchases.toSet())
                }
            }
            // An owned item means the local cache is behind, so the full purchase query refreshes
            // it.
            ITEM_ALREADY_OWNED -> queryPurchasesAsync()
            SERVICE_DISCONNECTED -> connectToPlayBillingService()
            else -> mutablePurchaseStatus.postValue(
                PurchaseResult(
                    PurchaseStatus.FAIL,
                    purchases?.firstOrNull()?.skus?.get(0) ?: "", null
                )
            )
        }
    }

    // Manages google play service connection status
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // call object called when connection is OK
        if (billingResult.responseCode == OK) {
            // These three calls run independently once connected, and their results land in the
            // database asynchronously.
            querySkuDetailsAsync(BillingClient.SkuType.INAPP, SkuConstants.inAppSkus)
            querySkuDetailsAsync(BillingClient.SkuType.SUBS, SkuConstants.subscriptionSkus)
            queryPurchasesAsync()
        }

    }

    // Manages google play service disconnection
    override fun onBillingServiceDisconnected() {
        // getAndIncrement returns the old count, so the disconnects seen at counts 0 through 5 do
        // nothing, and a reconnect starts only from the seventh disconnect on.
        if (reconnectAttempts.getAndIncrement() > 5) {
            connectToPlayBillingService()
        }
    }

    // ---------------------------------------------------------------------------------------------

    // description: LOCAL CACHE BILLING CLIENT METHODS
    // ---------------------------------------------------------------------------------------------

    // Gets stored newly detected purchases from google play & updates access levels accordingly
     private fun processPurchases(purchasesResult: Set<Purchase>) {

        // Only PURCHASED purchases are kept; PENDING and UNSPECIFIED_STATE ones are neither cached
        // nor acknowledged.
        val validPurchases = HashSet<Purchase>(purchasesResult.size)
         purchasesResult.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                validPurchases.add(purchase)
            }
        }



        // Purchases are classified by their first SKU only. With consumableSkus empty, a purchase
        // of "qr.a.sub.vip.p1m" lands in nonConsumables.
        val (consumables, nonConsumables) = validPurchases.partition {
            SkuConstants.consumableSkus.contains(it.skus[0])

        }

        getLocalCacheBillingClient().skuDetailsDao()
            .getPurchases()

        // Valid purchases are cached before acknowledging; the disburse and reset methods later
        // delete each one from this table.
        getLocalCacheBillingClient().skuDetailsDao().insert(*validPurchases.toTypedArray())

        if (consumables.isNotEmpty()) {
            // Only the consumable whose SKU matches the SKU held in mutablePurchaseStatus is
            // reported as OK.
            consumables.find {
                it.skus[0] == mutablePurchaseStatus.value?.sku
            }?.let {
                mutablePurchaseStatus.postValue(PurchaseResult(PurchaseStatus.OK, it.skus[0], it))

            }


        }
        // Acknowledge any newly detected non-consumable purchases; with none, clear the entitlements.
        if (nonConsumables.isEmpty()) {
            // An empty set, such as a purchase query that returns nothing, wipes all PremiumVip
            // rows and cached purchases, so access granted earlier is removed.
            CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                clearEntitlements()
            }

        } else {

            // Each purchase is acknowledged on its own; the listener receives both the purchase
            // and this repository.
            nonConsumables.forEach {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(it.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")).build()
                getPlayStoreBillingClient().acknowledgePurchase(
                    acknowledgePurchaseParams, PurchaseAcknowledgeListener(it, this)
                )
            }
        }
    }

    /**
     * Empties both the PremiumVip table and the cached purchase table.
     */
    private suspend fun clearEntitlements() {
        withContext(Dispatchers.IO) {
            getLocalCacheBillingClient().purchaseDao()
                .deleteAll()
        }
        getLocalCacheBillingClient().skuDetailsDao().deleteAll()
    }

    // ---------------------------------------------------------------------------------------------

    // description: REPOSITORY UTILITY METHODS
    // ---------------------------------------------------------------------------------------------

    // Checks if the billing client is in the ready state
    fun billingClientIsReady() = if (::playStoreBillingClient.isInitialized) {
        playStoreBillingClient.isReady
    } else {
        false
    }

    // Handles google play billing client connection
    fun connectToPlayBillingService(): Boolean {
        // Returns true when a connection attempt was launched and false when the client is already
        // ready; this throws if initialize has not assigned the client.
        if (!getPlayStoreBillingClient().isReady) {
            GlobalScope.launch(SupervisorJob() + Dispatchers.IO) {
                try {
                    getPlayStoreBillingClient().startConnection(this@BillingRepository)
                } catch (ex: Exception) {
                }
            }
            return true
        }
        return false
    }

    // Suspend function scoped to the IO Dispatcher to insert/update a single purchase into the
    // local cache
    @WorkerThread
    suspend fun insertOrUpdate(premiumVip: PremiumVip) {
        withContext(Dispatchers.IO) {
            getLocalCacheBillingClient().purchaseDao().insert(premiumVip)
        }
    }

    // Consumes the purchase and, when that succeeds, disburses its entitlement
    suspend fun consumablePurchase(consumable: Purchase) = withContext(Dispatchers.IO) {
        // consumePurchase is the billing KTX suspend extension, so this waits for Play's answer
        // without a callback.
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(consumable.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")).build()
        val consumeResult = getPlayStoreBillingClient().consumePurchase(consumeParams)
        if (consumeResult.billingResult.responseCode == OK) {
            // The entitlement is handed out only after Play confirms the consume.
            disburseConsumableEntitlements(consumable)
        }
        consumeResult
    }

    private fun disburseConsumableEntitlements(purchase: Purchase) =
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // With consumableSkus empty, this condition is false and no purchase is deleted here.
            if (SkuConstants.consumableSkus.contains(purchase.skus[0])) {
                getLocalCacheBillingClient().skuDetailsDao().delete(purchase)
            }
        }

    // Grants the premium entitlement for a known sku and drops the cached purchase
    fun disburseNonConsumableEntitlement(purchase: Purchase) =
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // A known SKU gets a PremiumVip row with value 1 and is marked as not purchasable.
            if (SkuConstants.knownSkus.contains(purchase.skus[0])) {
                insertOrUpdate(PremiumVip(purchase.skus[0], 1))
                getLocalCacheBillingClient().augmentedSkuDao().setCanPurchase(purchase.skus[0], false)
            }
            // The cached purchase is deleted whether or not its SKU is known.
            getLocalCacheBillingClient().skuDetailsDao().delete(purchase)
        }

    // Revokes the premium entitlement for a known sku and drops the cached purchase
    fun resetNonConsumableEntitlement(purchase: Purchase) =
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            if (SkuConstants.knownSkus.contains(purchase.skus[0])) {
                // This mirrors disburseNonConsumableEntitlement: value 0 and purchasable again.
                insertOrUpdate(PremiumVip(purchase.skus[0], 0))
                getLocalCacheBillingClient().augmentedSkuDao().setCanPurchase(purchase.skus[0], true)
            }
            getLocalCacheBillingClient().skuDetailsDao().delete(purchase)
        }



    // Calls the two different query methods and combines
    fun queryAllPurchases(): Observable<List<Purchase>> {
        // Each queryPurchases call blocks, so it runs on the io scheduler when subscribed.
        val subscriptions = Observable.just(BillingClient.SkuType.SUBS)
            .subscribeOn(Schedulers.io()).map { getPlayStoreBillingClient().queryPurchases(it).purchasesList }
        val inApp = Observable.just(BillingClient.SkuType.INAPP)
            .subscribeOn(Schedulers.io()).map { getPlayStoreBillingClient().queryPurchases(it).purchasesList }
        // zip waits for both single-item streams and emits one list, with subscription purchases
        // first and in-app purchases after.
        return Observable.zip(subscriptions, inApp,
            BiFunction<List<Purchase>, List<Purchase>, List<Purchase>> { subscriptionsList, inAppList ->
                val allList = ArrayList<Purchase>()
                allList.addAll(subscriptionsList)
                allList.addAll(inAppList)
                allList
            }).subscribeOn(Schedulers.io())
    }

    /**
     * Returns the launched Job; in-app purchases are always queried, and subscriptions only when
     * the feature check succeeds.
     */
    fun queryPurchasesAsync() =
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            val purchasesResult =
                HashSet<Purchase>()

            var result = getPlayStoreBillingClient().queryPurchases(BillingClient.SkuType.INAPP)
            // A null result or list simply adds nothing.
            result?.purchasesList?.apply { purchasesResult.addAll(this) }
            // If Subscriptions are supported, then query for subscriptions purchases as well.
            // Otherwise, skipping and going straight to just processing the in-app purchases (if any)
            // is the correct logical flow.
            val areSubscriptionsSupported =
                getPlayStoreBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

            when (areSubscriptionsSupported.responseCode) {
                OK -> {
                    result =
                        getPlayStoreBillingClient().queryPurchases(BillingClient.SkuType.SUBS)
                    result?.purchasesList?.apply { purchasesResult.addAll(this) }

                }
                // A disconnected client triggers a reconnect, but the in-app results gathered so
                // far are still processed below.
                SERVICE_DISCONNECTED -> connectToPlayBillingService()
                else -> {
                }
            }
            // This runs even when nothing was found, and an empty set reaches clearEntitlements in
            // processPurchases.
            processPurchases(purchasesResult)




        }

    fun querySkuDetailsAsync(skuType: String, skuList: List<String>) {
        // The list is copied into an ArrayList for setSkusList.
        val params = SkuDetailsParams.newBuilder().setSkusList(ArrayList(skuList)).setType(skuType).build()

        getPlayStoreBillingClient()
            .querySkuDetailsAsync(params, SkuDetailsResponseListener { result, sList ->
                if (result.responseCode != OK) {
                    // A failed query is only logged, so the cached details stay as they were until
                    // the next setup.
                    Log.e("BillingRepository", result.debugMessage)
                } else {
                    sList?.forEach {
                        // One coroutine is launched per SKU, so the database writes can finish in
                        // any order.
                        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                            getLocalCacheBillingClient().augmentedSkuDao().transactSkuDetails(it)
                        }
                    }
                }
            })
    }



    // ---------------------------------------------------------------------------------------------

    // CompanionObject creates the singleton class within the context
    companion object {

        @Volatile
        private var instance: BillingRepository? = null

        fun getInstance(application: Application): BillingRepository =
            instance ?: synchronized(this) {
                // The second check inside the lock stops two threads that both saw null from
                // building two repositories.
                instance ?: BillingRepository(application).also {
                    instance = it
                }
            }
    }

    // Calls require this method to return an initialized billing client
    fun initialize() {
        // A ready client is kept: a new one would connect again and re-query every SKU.
        if (billingClientIsReady()) return
        // Registers this repository as the PurchasesUpdatedListener; enablePendingPurchases lets
        // pending purchases reach onPurchasesUpdated, where processPurchases filters them out.
        playStoreBillingClient = BillingClient.newBuilder(
            application.applicationContext ?: throw IllegalArgumentException("Please provide a valid Context.")
        ).enablePendingPurchases().setListener(this).build()
        // startConnection is launched asynchronously, and setup results arrive later through
        // onBillingSetupFinished.
        connectToPlayBillingService()
        // LocalBillingDb.getInstance is assigned here even if ensureLocalCacheBillingClient
        // already set the field.
        localCacheBillingClient = LocalBillingDb.getInstance(application)
    }


    // ---------------------------------------------------------------------------------------------

}
