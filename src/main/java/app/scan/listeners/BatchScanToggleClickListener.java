/*
 * Toggles batch scan mode on the main scan fragment, based on the persisted batch_scan_isOpen flag
 * in LocalConfig. Turning it off hides the batch panel and switches the icon, then clears the
 * flag. When history saving is on, it also passes the stored batch entries to the view model for
 * insertion, and it always clears the stored batch. Turning it on shows the panel, refreshes the
 * summary from any stored batch and then sets the flag.
 */
package app.scan.listeners;

import android.view.View;

import java.util.List;

import kotlin.collections.CollectionsKt;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.db.entity.HistoryEntity;
import qrcode.reader.repository.db.entity.HistoryListData;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.MainScanFragment;
import qrcode.reader.viewmodels.MainViewModel;
import qrcode.reader.views.gradient.GradientConstraintLayout;
import qrcode.reader.views.gradient.GradientImageView;

public final class BatchScanToggleClickListener implements View.OnClickListener {
    public final MainScanFragment fragment;

    public BatchScanToggleClickListener(MainScanFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        LocalConfig config = LocalConfig.instance;
        // Stays null when no batch is stored, and the fragment's summary then receives null.
        List list = null;
        // The persisted flag, not the visible state of the panel, decides which way this click
        // toggles.
        if (config.isBatchScanOpen()) {
            ((GradientImageView)this.fragment._$_findCachedViewById(R.id.clBatchScanOffOn)).setImageResource(R.drawable.icon_batch_scan_off);
            GradientConstraintLayout batchScan = (GradientConstraintLayout)this.fragment._$_findCachedViewById(R.id.clBatchScan);
            batchScan.setVisibility(View.GONE);
            config.saveBoolean("batch_scan_isOpen", false);
            // Closing batch mode moves the collected entries into the history when saving is on
            if (config.isSaveHistory()) {
                MainViewModel model = this.fragment.getMainViewModel();
                HistoryListData data = config.getHistoryListData();
                List<HistoryEntity> entities;
                List entityList;
                // A missing batch or a missing entity list gives null rather than an empty list,
                // and insertHistoryList is still called with that null.
                if (data != null && (entities = data.historyEntities) != null) {
                    // A mutable copy is handed to the view model instead of the stored list.
                    entityList = CollectionsKt.toMutableList(entities);
                } else {
                    entityList = null;
                }
                model.insertHistoryList(entityList);
            }

            // The stored batch is cleared whether or not it was inserted, so with history saving
            // off the entries are dropped.
            config.saveBatchHistory(null);
        } else {
            ((GradientImageView)this.fragment._$_findCachedViewById(R.id.clBatchScanOffOn)).setImageResource(R.drawable.icon_batch_scan_on);
            GradientConstraintLayout batchScan = (GradientConstraintLayout)this.fragment._$_findCachedViewById(R.id.clBatchScan);
            batchScan.setVisibility(View.VISIBLE);
            MainScanFragment target = this.fragment;
            HistoryListData data = config.getHistoryListData();
            if (data != null) {
                List<HistoryEntity> entities = data.historyEntities;
                if (entities != null) {
                    list = CollectionsKt.toMutableList(entities);
                }
            }
            // The summary is refreshed before the flag is saved as open.
            target.updateBatchSummary(list);
            config.saveBoolean("batch_scan_isOpen", true);
        }

    }
}
