// Stand-in for the Play Billing client (billing 4.0.0's API shape): SkuDetailsResponseListener.
package com.android.billingclient.api;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, java.util.List<SkuDetails> skuDetailsList);
}
