/*
 * Handles completion of a remote config fetch by logging that config was updated. On the first app
 * open only, it copies the remote result-view style, multi-decoder flag and result interstitial ad
 * config into local storage. After the copy it logs one analytics event per grouping and clears
 * is_first_open, so later fetches leave the stored values untouched. A failed task does nothing.
 */
package app.analytics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import qrcode.reader.ResultInterAdConfig;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.utils.MoshiUtil;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class RemoteConfigFetchListener<TResult> implements OnCompleteListener<Boolean> {

    public static final RemoteConfigFetchListener instance = new RemoteConfigFetchListener();

    @Override
    public final void onComplete(Task<Boolean> task) {
        Intrinsics.checkNotNullParameter(task, "task");
        // task.getResult() is read only after success, and its Boolean is used just for the log
        // lines below.
        if (task.isSuccessful()) {
            Boolean result = task.getResult();
            EventTracker eventTracker = EventTracker.instance;
            EventTracker.logEvent("remote_config_updated");
            StringBuilder sb = new StringBuilder("remote Remote::");
            LocalConfig localConfig = LocalConfig.instance;
            sb.append(localConfig.getBoolean("is_first_open", false));
            sb.append("--");
            sb.append(localConfig.getResultPageOpenNum());
            Timber.d(sb.toString());
            // On the first launch, store the remote groupings locally so they stay fixed afterwards.
            if (localConfig.getBoolean("is_first_open", false) && localConfig.getResultPageOpenNum() < 1) {
                StringBuilder sb2 = new StringBuilder("getResultViewStyle Remote::");
                RemoteConfigHelper remoteConfigHelper = RemoteConfigHelper.instance;
                sb2.append(remoteConfigHelper.getResultViewStyle());
                sb2.append("--");
                sb2.append(result);
                Timber.d(sb2.toString());
                Timber.d("getMultiDecoderEnable Remote::" + remoteConfigHelper.isMultiDecoderEnabled() + "--" + result);
                String resultViewStyle = remoteConfigHelper.getResultViewStyle();
                Intrinsics.checkNotNullParameter(resultViewStyle, "resultViewStyle");
                localConfig.saveString("result_view_style", resultViewStyle);
                localConfig.saveBoolean("multi_decoder_enable", remoteConfigHelper.isMultiDecoderEnabled());
                ResultInterAdConfig config = remoteConfigHelper.getResultInterAdConfig();
                // The ad config is stored as Moshi JSON, or as null when the remote value could
                // not be parsed.
                String configJson = null;
                if (config != null) {
                    MoshiUtil moshiUtil = MoshiUtil.INSTANCE;
                    configJson = moshiUtil.getMoshi().adapter(ResultInterAdConfig.class).toJson(config);
                }
                localConfig.saveStringCommit("result_inter_ad_config", configJson);
                EventTracker.logEvent("grouping_resolved", null, remoteConfigHelper.getResultViewStyle());
                EventTracker.logEvent("multi_decoder_grouping_resolved", null, String.valueOf(remoteConfigHelper.isMultiDecoderEnabled()));
                MoshiUtil moshiUtil2 = MoshiUtil.INSTANCE;
                EventTracker.logEvent("inter_ad_protection_grouping_resolved", null, moshiUtil2.getMoshi().adapter(ResultInterAdConfig.class).toJson(remoteConfigHelper.getResultInterAdConfig()));
                // The flag is cleared last, so if any earlier step throws, the copy runs again on
                // the next successful fetch.
                localConfig.saveBoolean("is_first_open", false);
            }
        }
    }
}
