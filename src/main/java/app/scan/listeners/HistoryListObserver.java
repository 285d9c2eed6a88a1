/*
 * Refreshes the history screen whenever the observed history list changes. It merges the observed
 * entries with the batch list stored in LocalConfig and fills in current one-time codes for OTP
 * entries. The merged list is stored in the fragment's historyList field and handed to the
 * adapter. With no observed entries it shows the batch entries alone. If there are none of those
 * either, it clears the adapter, shows the empty view and calls setEditing(true).
 */
package app.scan.listeners;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.otp.OtpProvider;
import qrcode.reader.otp.OtpSource;
import qrcode.reader.otp.TotpCountdownTask;
import qrcode.reader.repository.db.entity.HistoryEntity;
import qrcode.reader.repository.db.entity.HistoryListData;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.MainHistoryFragment;

public final class HistoryListObserver implements Observer<Object> {
    public final MainHistoryFragment historyFragment;

    public HistoryListObserver(MainHistoryFragment mainHistoryFragment) {
        this.historyFragment = mainHistoryFragment;
    }

    @Override
    public void onChanged(Object o) {
        Collection<HistoryEntity> collection = (List<HistoryEntity>) o;
        // A missing stored history list is treated the same as having no batch entries.
        HistoryListData historyListData = LocalConfig.INSTANCE.getHistoryListData();
        List<HistoryEntity> batchList;
        if (historyListData != null) {
            batchList = historyListData.historyEntities;
        } else {
            batchList = null;
        }
        if (!collection.isEmpty()) {
            View view = historyFragment.getView();
            if (view != null) {
                view.requestLayout();
            }
            ((TextView) historyFragment.findCachedView(R.id.tvEdit)).setTextColor(historyFragment.getResources().getColor(R.color.color_ff2f2dff));
            TextView textView = (TextView) historyFragment.findCachedView(R.id.tvEdit);
            textView.setEnabled(true);
            // This takes a mutable copy, so batch entries can be inserted without changing the
            // observed collection.
            historyFragment.historyList = CollectionsKt.toMutableList(collection);
            // batch entries are inserted before the first entry without a folder
            Iterator<HistoryEntity> iterator = historyFragment.historyList.iterator();
            // insertIndex ends at the position of the first entry whose folder id is null. For
            // example, folders [a, b, null] give 2. If every entry has a folder, it becomes the
            // list size, so the batch entries are appended at the end.
            int insertIndex = 0;
            while (true) {
                if (!iterator.hasNext()) {
                    insertIndex = -1;
                    break;
                }
                if (iterator.next().getFolderId() == null) {
                    break;
                }
                insertIndex++;
            }
            if (insertIndex == -1) {
                insertIndex = historyFragment.historyList.size();
            }
            if (batchList != null) {
                // Entries in folders stay ahead of the batch entries, and entries with no folder
                // follow after them.
                historyFragment.historyList.addAll(insertIndex, batchList);
            }
            for (HistoryEntity historyEntity : historyFragment.historyList) {
                String text = historyEntity.getText();
                if (text != null && text.startsWith("otpauth:")) {
                    // A parsed period of 0 starts no countdown and falls back to the default
                    // period to look up an existing task. Any other period first starts, or
                    // reuses, a countdown for that period.
                    int period = historyEntity.parseTotpPeriod(historyEntity.getText());
                    if (period != 0) {
                        historyFragment.startCountdown(period);
                    } else {
                        period = OtpProvider.DEFAULT_PERIOD;
                    }
                    TotpCountdownTask task = historyFragment.countdownTasks.get(period);
                    OtpSource otpSource;
                    String code;
                    // The code is computed only when a countdown task and its provider exist for
                    // the period. Otherwise tempKey is set to null, so a stale code is never kept.
                    if (task != null && (otpSource = task.getmOtpProvider()) != null) {
                        String otpText = historyEntity.getText();
                        code = otpSource.respondToChallenge(otpText, historyEntity.parseTotpDigits(otpText), null);
                    } else {
                        code = null;
                    }
                    historyEntity.setTempKey(code);
                }
            }
            MainHistoryFragment fragment = historyFragment;
            fragment.adapter.setNewInstance(fragment.historyList);
            return;
        }
        // With the observed list empty, a log line records the batch list size, or null when there
        // is no batch list.
        Log.e(historyFragment.getTag(),
                new StringBuilder("\u5237\u65b0\u5386\u53f2::batchList::")
                        .append(batchList != null ? Integer.valueOf(batchList.size()) : null).toString());
        if (batchList != null && !batchList.isEmpty()) {
            ((TextView) historyFragment.findCachedView(R.id.tvEdit)).setTextColor(historyFragment.getResources().getColor(R.color.color_ff2f2dff));
            TextView textView = (TextView) historyFragment.findCachedView(R.id.tvEdit);
            textView.setEnabled(true);
            // Unlike the merged branch, every batch entry goes through the period and code lookup,
            // not only entries whose text starts with "otpauth:".
            for (HistoryEntity historyEntity : batchList) {
                int period = historyEntity.parseTotpPeriod(historyEntity.getText());
                if (period != 0) {
                    historyFragment.startCountdown(period);
                } else {
                    period = OtpProvider.DEFAULT_PERIOD;
                }
                TotpCountdownTask task = historyFragment.countdownTasks.get(period);
                OtpSource otpSource;
                String code;
                if (task != null && (otpSource = task.getmOtpProvider()) != null) {
                    String otpText = historyEntity.getText();
                    code = otpSource.respondToChallenge(otpText, historyEntity.parseTotpDigits(otpText), null);
                } else {
                    code = null;
                }
                historyEntity.setTempKey(code);
            }
            historyFragment.adapter.setNewInstance(CollectionsKt.toMutableList(batchList));
        } else {
            // Nothing to show: the adapter gets null data and the fragment's empty view if one
            // exists.
            historyFragment.adapter.setNewInstance(null);
            MainHistoryFragment fragment = historyFragment;
            View emptyView = fragment.emptyView;
            if (emptyView != null) {
                fragment.adapter.setEmptyView(emptyView);
            }
            historyFragment.setEditing(true);
        }
    }
}
