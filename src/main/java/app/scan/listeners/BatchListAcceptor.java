/*
 * Reloads the batch scan history in the owning activity each time the reactive stream it
 * subscribes to emits, whatever value is emitted.
 */
package app.scan.listeners;

import qrcode.reader.ui.main.BatchScanListActivity;

public final class BatchListAcceptor implements io.reactivex.functions.Consumer<Object> {
    public final BatchScanListActivity activity;

    public BatchListAcceptor(BatchScanListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object event) {
        activity.loadHistory();
    }
}
