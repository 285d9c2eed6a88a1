package app.analytics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import qrcode.reader.ResultInterAdConfig;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.utils.MoshiUtil;

import r.w.b.Intrinsics;

import z.a.a_2;

public final class RemoteConfigFetchListener<TResult> implements OnCompleteListener<Boolean> {

    public static final RemoteConfigFetchListener instance = new RemoteConfigFetchListener();

    @Override
    public final void onComplete(Task<Boolean> task) {
        Intrinsics.e(task, "task");
        if (task.p()) {
            Boolean result = task.m();
            EventTracker eventTracker = EventTracker.instance;
            EventTracker.logEvent(eventTracker, "remote_config_updated", null, null, null, null, 30);
            StringBuilder sb = new StringBuilder("remote Remote::");
            LocalConfig localConfig = LocalConfig.instance;
            sb.append(localConfig.getBoolean("is_first_open", false));
            sb.append("--");
            sb.append(localConfig.getResultPageOpenNum());
            a_2.c.c(sb.toString(), new Object[0]);
            // On the first launch, store the remote groupings locally so they stay fixed afterwards.
            if (localConfig.getBoolean("is_first_open", false) && localConfig.getResultPageOpenNum() < 1) {
                StringBuilder sb2 = new StringBuilder("getResultViewStyle Remote::");
                RemoteConfigHelper remoteConfigHelper = RemoteConfigHelper.instance;
                sb2.append(remoteConfigHelper.getResultViewStyle());
                sb2.append("--");
                sb2.append(result);
                a_2.c.c(sb2.toString(), new Object[0]);
                a_2.c.c("getMultiDecoderEnable Remote::" + remoteConfigHelper.isMultiDecoderEnabled() + "--" + result, new Object[0]);
                String resultViewStyle = remoteConfigHelper.getResultViewStyle();
                Intrinsics.e(resultViewStyle, "resultViewStyle");
                localConfig.saveString("result_view_style", resultViewStyle);
                localConfig.saveBoolean("multi_decoder_enable", remoteConfigHelper.isMultiDecoderEnabled());
                ResultInterAdConfig config = remoteConfigHelper.getResultInterAdConfig();
                String configJson = null;
                if (config != null) {
                    MoshiUtil moshiUtil = MoshiUtil.INSTANCE;
                    configJson = moshiUtil.getMoshi().a(ResultInterAdConfig.class).toJson(config);
                }
                localConfig.saveStringCommit("result_inter_ad_config", configJson);
                EventTracker.logEvent(eventTracker, "grouping_resolved", null, remoteConfigHelper.getResultViewStyle(), null, null, 26);
                EventTracker.logEvent(eventTracker, "multi_decoder_grouping_resolved", null, String.valueOf(remoteConfigHelper.isMultiDecoderEnabled()), null, null, 26);
                MoshiUtil moshiUtil2 = MoshiUtil.INSTANCE;
                EventTracker.logEvent(eventTracker, "inter_ad_protection_grouping_resolved", null, moshiUtil2.getMoshi().a(ResultInterAdConfig.class).toJson(remoteConfigHelper.getResultInterAdConfig()), null, null, 26);
                localConfig.saveBoolean("is_first_open", false);
            }
        }
    }
}
