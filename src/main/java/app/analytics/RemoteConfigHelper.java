/*
 * Reads typed values from the process-wide Firebase Remote Config instance, which is obtained once
 * when the class is loaded. Each getter looks up its key on every call, so results follow whatever
 * values Remote Config currently holds. The ad config getter also turns its JSON string into a
 * ResultInterAdConfig.
 */
package app.analytics;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import qrcode.reader.ResultInterAdConfig;
import qrcode.reader.utils.MoshiUtil;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteConfigHelper {

    public static final RemoteConfigHelper instance = new RemoteConfigHelper();

    public static final String TAG = "RemoteConfig";

    public static final FirebaseRemoteConfig remoteConfig;

    static {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Intrinsics.checkNotNullExpressionValue(firebaseRemoteConfig, "FirebaseRemoteConfig.getInstance()");
        remoteConfig = firebaseRemoteConfig;
    }

    private RemoteConfigHelper() {
    }

    /**
     * PinEntryListener multiplies this value by 3,600,000 to compare it against elapsed
     * milliseconds.
     */
    public final long getIapRateIntervalHours() {
        return remoteConfig.getLong("iap_rate_interval_hours");
    }

    public final boolean isMultiDecoderEnabled() {
        return remoteConfig.getBoolean("multi_decoder_enable");
    }

    public final ResultInterAdConfig getResultInterAdConfig() {
        ResultInterAdConfig config;
        String json = remoteConfig.getString("result_inter_ad_config");
        Intrinsics.checkNotNullExpressionValue(json, "remoteConfig.getString(RESULT_INTER_AD_CONFIG)");
        // Any parse exception is logged and reported as null, so callers must handle a missing
        // config; RemoteConfigFetchListener then stores null JSON.
        try {
            MoshiUtil moshiUtil = MoshiUtil.INSTANCE;
            config = moshiUtil.getMoshi().adapter(ResultInterAdConfig.class).fromJson(json);
        } catch (Exception exception) {
            Log.e(TAG, "Failed to parse result_inter_ad_config config.");
            config = null;
        }
        return config;
    }

    // Native ads on result pages for VIP users too (AdViewModel)
    public final boolean isResultViewNativeAdEnable() {
        return remoteConfig.getBoolean("result_view_native_ad_enable");
    }

    /**
     * RemoteConfigFetchListener saves this value locally under result_view_style on the first
     * open.
     */
    public final String getResultViewStyle() {
        String viewStyle = remoteConfig.getString("result_view_style");
        Intrinsics.checkNotNullExpressionValue(viewStyle, "remoteConfig.getString(RESULT_VIEW_STYLE)");
        return viewStyle;
    }
}
