// Part of the stand-in for the Play Billing client: the store these machines lack.
// SKU details come from the catalog file billing-catalog.json (stubs/resources, on the class path).
// Nothing is ever paid for: a purchase exists only when a test records one with recordPurchase.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PlayStoreStandIn {
    public static final String CATALOG = "/billing-catalog.json";

    private static final List<Purchase> purchases = new ArrayList<>();

    private PlayStoreStandIn() {
    }

    /** Details of the catalog's SKUs of this type that are in skus. */
    static synchronized List<SkuDetails> skuDetails(String skuType, List<String> skus) {
        List<SkuDetails> result = new ArrayList<>();
        try {
            JSONArray catalog = new JSONArray(readCatalog());
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject item = catalog.getJSONObject(i);
                if (skuType.equals(item.optString("type")) && skus.contains(item.optString("productId"))) {
                    result.add(new SkuDetails(item.toString()));
                }
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("billing catalog unreadable", e);
        }
        return result;
    }

    private static String readCatalog() throws IOException {
        try (InputStream in = PlayStoreStandIn.class.getResourceAsStream(CATALOG)) {
            if (in == null) {
                throw new IOException(CATALOG + " not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static synchronized List<Purchase> purchases(String skuType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            try {
                if (skuType.equals(new JSONObject(purchase.getOriginalJson()).optString("type"))) {
                    result.add(purchase);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    static synchronized void acknowledge(String purchaseToken) {
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            if (purchase.getPurchaseToken().equals(purchaseToken) && !purchase.isAcknowledged()) {
                purchases.set(i, copy(purchase, "acknowledged", true));
            }
        }
    }

    static synchronized boolean consume(String purchaseToken) {
        for (int i = 0; i < purchases.size(); i++) {
            if (purchases.get(i).getPurchaseToken().equals(purchaseToken)) {
                purchases.remove(i);
                return true;
            }
        }
        return false;
    }

    private static Purchase copy(Purchase purchase, String key, Object value) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            json.put(key, value);
            return new Purchase(json.toString(), purchase.getSignature());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For tests only: records that the user bought sku (of skuType "inapp" or "subs"). */
    public static synchronized Purchase recordPurchase(String sku, String skuType) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-" + (purchases.size() + 1));
            json.put("productId", sku);
            json.put("type", skuType);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("acknowledged", false);
            // The signature is left empty, whereas Google Play signs each purchase's JSON and
            // returns that signature with it.
            Purchase purchase = new Purchase(json.toString(), "");
            purchases.add(purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For tests only: forgets every recorded purchase. */
    public static synchronized void clearPurchases() {
        purchases.clear();
    }
}
