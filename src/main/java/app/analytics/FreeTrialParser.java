/*
 * Works out how many free-trial days a billing product offers, from the freeTrialPeriod field of
 * its stored product JSON. A single shared instance is used. The SKU constants and the currency
 * pattern are only declared, and the method uses none of them.
 */
package app.analytics;

import android.text.TextUtils;

import app.billing.db.AugmentedSkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FreeTrialParser {
    public static final String CURRENCY_PATTERN = "[$\\xA2-\\xA5\u058F\u060B\u09F2\u09F3\u09FB\u0AF1\u0BF9\u0E3F\u17DB\u20A0-\u20BD\uA838\uFDFC\uFE69\uFF04\uFFE0\uFFE1\uFFE5\uFFE6]";
    public static final String SKU_IAP_VIP = "qr.a.iap.vip";
    public static final String SKU_MONTHLY = "qr.a.sub.vip.p1m.399";
    public static final String SKU_WEEKLY = "qr.a.sub.vip.p1w.199";
    public static final String SKU_WEEKLY_FREE = "qr.a.sub.vip.p1w.free";
    public static final String SKU_YEARLY = "qr.a.sub.vip.p1y.1999";
    public static final String SKU_YEARLY_FREE = "qr.a.sub.vip.p1y.free";

    public static final FreeTrialParser instance = new FreeTrialParser();

    private FreeTrialParser() {
    }

    // Converts the SKU's free trial period (e.g. "P3D", "P1W") into a number of days.
    public final int getFreeTrialDays(AugmentedSkuDetails skuDetails) {
        JSONObject details;
        try {
            String originalJson = skuDetails.originalJson;
            // A null originalJson becomes an empty string, which JSONObject cannot parse, so it
            // ends in the JSONException branch and yields 3 days.
            if (originalJson == null) {
                originalJson = "";
            }
            details = new JSONObject(originalJson);
            // A missing productId or type throws IllegalArgumentException, which is not caught
            // here and reaches the caller.
            if (TextUtils.isEmpty(details.optString("productId"))) {
                throw new IllegalArgumentException("SKU cannot be empty.");
            }
            if (TextUtils.isEmpty(details.optString("type"))) {
                throw new IllegalArgumentException("SkuType cannot be empty.");
            }
        } catch (JSONException unused) {
            return 3;
        }
        // optString returns an empty string for an absent key, so a product with no trial period
        // returns 0 just below.
        String optString = details.optString("freeTrialPeriod");
        Intrinsics.checkNotNullExpressionValue(optString, "detail?.freeTrialPeriod");
        if (StringsKt.isBlank(optString)) {
            return 0;
        }
        switch (optString) {
            case "P1W":
                return 7;
            case "P2W":
                return 14;
            case "P3D":
                return 3;
            case "P4D":
                return 4;
            case "P5D":
                return 5;
            case "P6D":
                return 6;
            default:
                break;
        }
        // Other periods are parsed generically. The text between the leading P and the unit letter
        // must be an integer, D counts days and W counts weeks. For example, "P10D" gives 10 and
        // "P3W" gives 21, while "P1M" or "P1Y" gives 0.
        if (!optString.startsWith("P")) {
            return 0;
        }
        char charAt = optString.charAt(optString.length() - 1);
        Integer count = StringsKt.toIntOrNull(optString.subSequence(1, optString.length() - 1).toString());
        if (count != null) {
            int intValue = count.intValue();
            if (charAt == 'D') {
                return intValue;
            }
            if (charAt != 'W') {
                return 0;
            }
            return intValue * 7;
        }
        return 0;
    }
}
