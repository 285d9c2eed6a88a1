/*
 * Receives results from the HMS scan view for the main scan fragment. A first result with
 * non-empty text stops the countdown, applies the beep and vibrate settings and pauses continuous
 * scanning for 1500 ms. If the fragment is alive, it also plays feedback, wraps the scan in a
 * ZXing Result plus handler and passes it on. An empty array, or a null or empty first entry, is
 * reported as a failed scan. In both cases the source is "batchScan" only when batch scan is both
 * shown and open, otherwise "scanner".
 */
package app.scan.listeners;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import app.result.actions.ResultHandlerFactory;
import app.scan.util.BarcodeHelper;
import lib.scan.support.sound.ScanFeedback;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.MainScanFragment;

public final class ScanResultCallback implements OnResultCallback {
    public final MainScanFragment fragment;

    public ScanResultCallback(MainScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(HmsScan[] result) {
        timber.log.Timber.d(MainScanFragment.TAG, new Object[]{result});
        boolean isEmpty = result.length == 0;
        String batchScanSource = "batchScan";
        // Only result[0] is used; any further codes in the same callback are dropped.
        if (!isEmpty && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
            this.fragment.stopCountDown();
            ScanFeedback helper = this.fragment.localStore;
            if (helper != null) {
                LocalConfig localConfig = LocalConfig.INSTANCE;
                helper.configure(localConfig.isPlayBeep(), localConfig.isVibrate());
            }

            RemoteView remoteView = this.fragment.remoteView;
            if (remoteView != null) {
                remoteView.pauseContinuouslyScan();
            }

            // The 1500 ms pause spaces out results, and the delayed task reads the fragment's
            // remoteView again, so a view cleared in the meantime is not resumed.
            FrameLayout scanView = this.fragment.remoteView;
            if (scanView != null) {
                scanView.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        RemoteView remoteView = ScanResultCallback.this.fragment.remoteView;
                        if (remoteView != null) {
                            remoteView.resumeContinuouslyScan();
                        }

                    }
                }, 1500L);
            }

            timber.log.Timber.d(MainScanFragment.TAG + result[0].getOriginalValue());
            // The pause and resume above happen even when the fragment is no longer alive; only
            // the feedback and result handling are skipped.
            if (this.fragment.isFragmentAlive()) {
                ScanFeedback beepHelper = this.fragment.localStore;
                if (beepHelper != null) {
                    beepHelper.play();
                }

                HmsScan scan = result[0];
                this.fragment.scanResult = scan;
                HmsScanBase currentScan = this.fragment.scanResult;
                this.fragment.parsedResult = new com.google.zxing.Result(scan != null ? scan.getOriginalValue() : null, null, null,
                        BarcodeHelper.toBarcodeFormat(currentScan != null ? Integer.valueOf(currentScan.getScanType()) : null));
                this.fragment.resultHandler = ResultHandlerFactory.create(this.fragment.requireActivity(), this.fragment.parsedResult);

                LocalConfig localConfig = LocalConfig.INSTANCE;
                // Example: batch scan shown but closed gives "scanner"; shown and open gives
                // "batchScan".
                String source = !localConfig.isShowBatchScan() || !localConfig.isBatchScanOpen() ? "scanner" : batchScanSource;
                this.fragment.handleScanResult(this.fragment.parsedResult, this.fragment.resultHandler, source);
            }
        } else {
            LocalConfig localConfig = LocalConfig.INSTANCE;
            String source = !localConfig.isShowBatchScan() || !localConfig.isBatchScanOpen() ? "scanner" : batchScanSource;
            this.fragment.reportScanFailed(source);
        }

    }
}
