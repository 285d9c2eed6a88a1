/*
 * Flips batch-scan mode on each click, using the batch_scan_isOpen flag stored in LocalConfig to
 * decide which way to go. Turning it off hides the batch panel, may move the collected batch
 * entries into history through MainViewModel, and then clears the stored batch. Turning it on
 * shows the panel, fills it from the stored batch, and then saves the flag.
 */
package app.scan.listeners;

import android.view.View;

import java.util.List;

import kotlin.collections.CollectionsKt;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.db.entity.HistoryEntity;
import qrcode.reader.repository.db.entity.HistoryListData;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.ScannerFragment;
import qrcode.reader.viewmodels.MainViewModel;
import qrcode.reader.views.gradient.GradientConstraintLayout;
import qrcode.reader.views.gradient.GradientImageView;

/**
 * Toggles batch-scan mode on/off, updating the switch icon, the batch panel and the stored batch history.
 */
public final class BatchScanToggleListener implements View.OnClickListener {
    public final ScannerFragment fragment;

    public BatchScanToggleListener(ScannerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        LocalConfig localConfig = LocalConfig.instance;
        // The saved flag, not the current icon, picks the branch, so the icon and panel always
        // follow whatever state was last stored.
        if (localConfig.isBatchScanOpen()) {
            ((GradientImageView) fragment.findCachedView(R.id.clBatchScanOffOn)).setImageResource(R.drawable.icon_batch_scan_off);
            GradientConstraintLayout clBatchScan = (GradientConstraintLayout) fragment.findCachedView(R.id.clBatchScan);
            clBatchScan.setVisibility(View.GONE);
            localConfig.saveBoolean("batch_scan_isOpen", false);
            // Batch entries reach history only when history saving is enabled; otherwise the clear
            // below simply drops them.
            if (localConfig.isSaveHistory()) {
                MainViewModel mainViewModel = fragment.getMainViewModel();
                HistoryListData historyListData = localConfig.getHistoryListData();
                List<HistoryEntity> historyEntities = historyListData != null ? historyListData.historyEntities : null;
                // A mutable copy of the stored list is passed; when no batch data is stored, null
                // is passed rather than an empty list.
                mainViewModel.insertHistoryList(historyEntities != null ? CollectionsKt.toMutableList(historyEntities) : null);
            }
            // This runs after the insert, so the insert above still reads the stored entries, and
            // the next batch session starts empty.
            localConfig.saveBatchHistory(null);
        } else {
            ((GradientImageView) fragment.findCachedView(R.id.clBatchScanOffOn)).setImageResource(R.drawable.icon_batch_scan_on);
            GradientConstraintLayout clBatchScan2 = (GradientConstraintLayout) fragment.findCachedView(R.id.clBatchScan);
            clBatchScan2.setVisibility(View.VISIBLE);
            ScannerFragment scannerFragment = fragment;
            HistoryListData historyListData2 = localConfig.getHistoryListData();
            List<HistoryEntity> historyEntities2 = historyListData2 != null ? historyListData2.historyEntities : null;
            // Refills the panel from entries kept from earlier scans, or passes null when none are
            // stored.
            scannerFragment.updateBatchView(historyEntities2 != null ? CollectionsKt.toMutableList(historyEntities2) : null);
            localConfig.saveBoolean("batch_scan_isOpen", true);
        }
    }
}
