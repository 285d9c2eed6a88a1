// Stand-in for the Play Billing client (billing 4.0.0's API shape): BillingClient.
// It talks to PlayStoreStandIn instead of the Play Store: it connects, answers SKU queries from
// the catalog, and reports only purchases a test recorded. A billing flow never ends in a
// purchase (the user cannot pay here): it answers USER_CANCELED. Callbacks arrive on the main
// thread, as from the real client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service is disconnected.");
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Here ready turns true at once and setup always reports OK on the next main-looper turn.
        // The real client first connects to Google Play, can report an error code, and calls
        // onBillingServiceDisconnected when the connection drops, which this class never does.
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        // Only subscriptions answer OK here; every other feature gives FEATURE_NOT_SUPPORTED,
        // while the real client also reports support for other feature types.
        return FeatureType.SUBSCRIPTIONS.equals(feature)
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Unknown feature " + feature);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), PlayStoreStandIn.purchases(skuType));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        if (!ready) {
            mainHandler.post(() -> responseListener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        final List<SkuDetails> details = PlayStoreStandIn.skuDetails(params.getSkuType(), params.getSkusList());
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    /**
     * activity and params are not used and no purchase screen opens, unlike the real client, which
     * shows one for the given SKU.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        mainHandler.post(() -> listener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "No payment on this device."), null));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        if (!ready) {
            mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        PlayStoreStandIn.acknowledge(params.getPurchaseToken());
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        if (!ready) {
            mainHandler.post(() -> responseListener.onConsumeResponse(disconnected(), params.getPurchaseToken()));
            return;
        }
        final boolean consumed = PlayStoreStandIn.consume(params.getPurchaseToken());
        mainHandler.post(() -> responseListener.onConsumeResponse(
                consumed ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Not owned"),
                params.getPurchaseToken()));
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(context, listener);
        }
    }
}
