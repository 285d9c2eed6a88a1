/*
 * Observes a history entity for the main scan fragment's current scan and stores that scan. A
 * non-null entity goes to updateHistory. A null entity sends the fragment's parsedResult and
 * resultHandler to addHistory.
 */
package app.scan.listeners;

import androidx.lifecycle.Observer;

import qrcode.reader.repository.db.entity.HistoryEntity;
import qrcode.reader.ui.main.MainScanFragment;
import qrcode.reader.viewmodels.MainViewModel;

public final class HistoryInsertObserver implements Observer {
    public final MainScanFragment fragment;

    public HistoryInsertObserver(MainScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged( Object historyEntity) {
        HistoryEntity entity = (HistoryEntity) historyEntity;
        // An existing entry is updated, otherwise a new one is added
        if ( entity != null) {
            String tag = MainScanFragment.TAG;
            this.fragment.getMainViewModel().updateHistory( entity);
        } else {
            StringBuilder builder = (new StringBuilder()).append("添加数据库：：");
            com.google.zxing.Result result = this.fragment.parsedResult;
            // parsedResult can be null. The log then shows null, and addHistory still receives the
            // null result.
            String message = builder.append(result != null ? result.getText() : null).toString();
            Object[] args = new Object[0];
            timber.log.Timber.d(message, args);
            MainViewModel model = this.fragment.getMainViewModel();
            model.addHistory(this.fragment.parsedResult, this.fragment.resultHandler, null, null, null, null);
        }
    }
}
