/*
 * Exposes the billing repository's SKU lists and purchase status as LiveData, starts a Play
 * billing flow for a chosen SKU, and releases the billing connection, coroutine scope and
 * disposables when cleared. Initializers run in declaration order, so the repository is
 * initialized before any LiveData is read from it. configState is filled from the local VIP flag
 * at construction.
 */
package qrcode.reader.viewmodels

import android.app.Activity
import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.billing.PurchaseResult
import app.billing.db.AugmentedSkuDetails
import app.repository.ProductRepository

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import io.reactivex.disposables.CompositeDisposable

import qrcode.reader.billingrepo.BillingRepository
import qrcode.reader.billingrepo.PurchaseStatus
import qrcode.reader.repository.local.LocalConfig

class BillingViewModel(application: Application,private val walkieRepository: ProductRepository) : AndroidViewModel(application) {
    val configState:MutableLiveData<Boolean> = MutableLiveData(false)
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val billingRepository: BillingRepository = BillingRepository.getInstance(application)
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    // The repository has to be initialized before its SKU lists are read below.
    init {
        billingRepository.initialize()
    }
    /**
     * inAppSkus takes the repository's subscription list, while subscriptionSkus takes the
     * combined in-app and subscription list.
     */
    val inAppSkus: LiveData<List<AugmentedSkuDetails>> = billingRepository.subsSkuDetailsListLiveData as LiveData<List<AugmentedSkuDetails>>
    val inappSku = billingRepository.inappSkuDetailsListLiveData
    val subscriptionSkus: LiveData<List<AugmentedSkuDetails>> = billingRepository.inappSkuAndSubSkuDetailsListLiveData as LiveData<List<AugmentedSkuDetails>>
    val purchaseStatus: LiveData<PurchaseResult> = billingRepository.purchaseStatus
    init {
        // setting value directly requires the main thread, so this ViewModel must be constructed
        // there. configState starts false and is replaced by the stored VIP flag.
        configState.value = LocalConfig.instance.isVip
    }
    /**
     * Starts true and is not changed in this class, so onCleared always ends the billing
     * connection.
     */
    private var isConnected: Boolean = true
    fun launchBillingFlow(activity: Activity, skuDetails: AugmentedSkuDetails) {
        // Rebuilds Play SkuDetails from the stored JSON; a null originalJson throws
        // NullPointerException here.
        val details = SkuDetails(skuDetails.originalJson!!)

        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(details)
            .build()

        billingRepository.playStoreBillingClient.launchBillingFlow(
            activity,
            flowParams
        )
        // Posted after the flow is launched; postValue delivers later on the main thread, so
        // observers see IDLE for this SKU with no third value.
        billingRepository.mutablePurchaseStatus.postValue(
            PurchaseResult(
                PurchaseStatus.IDLE,
                details.sku,
                null
            )
        )
    }
    companion object{
        private val TAG: String = BillingViewModel::class.java.simpleName
    }
    override fun onCleared() {
        super.onCleared()
        if (isConnected){
            billingRepository.playStoreBillingClient.endConnection()
        }

        // Cancels the scope's SupervisorJob, which cancels any coroutine still running in it.
        coroutineScope.coroutineContext.cancel()
        compositeDisposable.dispose()
    }


}
