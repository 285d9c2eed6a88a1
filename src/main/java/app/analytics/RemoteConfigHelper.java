package app.analytics;

import android.util.Log;

import j.i.d.g_2;
import j.i.d.w.a_2;
import j.i.d.y.k_2;
import j.i.d.y.m_2;

import qrcode.reader.ResultInterAdConfig;
import qrcode.reader.utils.MoshiUtil;

import r.w.b.Intrinsics;

public final class RemoteConfigHelper {

    public static final RemoteConfigHelper instance = new RemoteConfigHelper();

    public static final String TAG = "RemoteConfig";

    public static final k_2 remoteConfig;

    static {
        Intrinsics.f(a_2.a, "$this$remoteConfig");
        g_2 firebaseApp = g_2.c();
        firebaseApp.a();
        k_2 firebaseRemoteConfig = firebaseApp.g.a(m_2.class).c();
        Intrinsics.b(firebaseRemoteConfig, "FirebaseRemoteConfig.getInstance()");
        remoteConfig = firebaseRemoteConfig;
    }

    private RemoteConfigHelper() {
    }

    public final long getIapRateIntervalHours() {
        j.i.d.y.n.m_2 configValues = remoteConfig.h;
        Long cachedValue = j.i.d.y.n.m_2.c(configValues.e, "iap_rate_interval_hours");
        if (cachedValue != null) {
            configValues.a("iap_rate_interval_hours", j.i.d.y.n.m_2.b(configValues.e));
            return cachedValue.longValue();
        }
        Long defaultValue = j.i.d.y.n.m_2.c(configValues.f, "iap_rate_interval_hours");
        if (defaultValue != null) {
            return defaultValue.longValue();
        }
        j.i.d.y.n.m_2.e("iap_rate_interval_hours", "Long");
        return 0L;
    }

    public final boolean isMultiDecoderEnabled() {
        return remoteConfig.a("multi_decoder_enable");
    }

    public final ResultInterAdConfig getResultInterAdConfig() {
        ResultInterAdConfig config;
        String json = remoteConfig.b("result_inter_ad_config");
        Intrinsics.d(json, "remoteConfig.getString(RESULT_INTER_AD_CONFIG)");
        try {
            MoshiUtil moshiUtil = MoshiUtil.INSTANCE;
            config = moshiUtil.getMoshi().a(ResultInterAdConfig.class).fromJson(json);
        } catch (Exception exception) {
            Log.e(TAG, "Failed to parse result_inter_ad_config config.");
            config = null;
        }
        return config;
    }

    public final String getResultViewStyle() {
        String viewStyle = remoteConfig.b("result_view_style");
        Intrinsics.d(viewStyle, "remoteConfig.getString(RESULT_VIEW_STYLE)");
        return viewStyle;
    }
}
