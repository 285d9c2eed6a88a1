/*
 * Saves scan results to history from the scanner fragment. A non-null observed entry is passed on
 * as an update. A null value means no stored entry was found, so a new history record is added
 * from the fragment's current parsed result and result handler.
 */
package app.scan.listeners;

import androidx.lifecycle.Observer;

import qrcode.reader.repository.db.entity.HistoryEntity;
import qrcode.reader.ui.main.ScannerFragment;
import qrcode.reader.viewmodels.MainViewModel;

public final class InsertHistoryObserver implements Observer {
    public final ScannerFragment scannerFragment;

    public InsertHistoryObserver(ScannerFragment scannerFragment2) {
        this.scannerFragment = scannerFragment2;
    }

    @Override
    public void onChanged(Object o) {
        HistoryEntity historyEntity = (HistoryEntity) o;
        // The non-null path passes the entry it received straight to the view model's
        // updateHistory.
        if (historyEntity != null) {
            ScannerFragment fragment = this.scannerFragment;
            String tag = ScannerFragment.TAG;
            fragment.getMainViewModel().updateHistory(historyEntity);
        } else {
            StringBuilder builder = new StringBuilder("\u6dfb\u52a0\u6570\u636e\u5e93\uff1a\uff1a");
            // The result is read from the fragment at the moment the null arrives. If it is null,
            // "null" is logged and a null result is passed to addHistory.
            com.google.zxing.Result parsedResult = this.scannerFragment.parsedResult;
            String message = builder.append(parsedResult != null ? parsedResult.getText() : null).toString();
            Object[] args = new Object[0];
            timber.log.Timber.d(message, args);
            MainViewModel mainViewModel = this.scannerFragment.getMainViewModel();
            ScannerFragment fragment = this.scannerFragment;
            // The last four arguments are always passed as null here.
            mainViewModel.addHistory(fragment.parsedResult, fragment.resultHandler, null, null, null, null);
        }
    }
}
