// Stand-in for the Play Billing client's Kotlin extensions (billing-ktx 4.0.0's API shape):
// ConsumeResult and BillingClient.consumePurchase, as far as the app calls them.
package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult =
    suspendCoroutine { continuation ->
        consumeAsync(params) { billingResult, purchaseToken ->
            continuation.resume(ConsumeResult(billingResult, purchaseToken))
        }
    }
