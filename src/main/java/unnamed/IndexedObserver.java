package unnamed;

import androidx.lifecycle.Observer;

import java.util.List;

import qrcode.reader.repository.db.entity.HistoryEntity;
import qrcode.reader.ui.main.MainHistoryFragment;

/**
 * Shares, as CSV, the rows a folder export loaded into the History tab's view model: index 0
 * observes the rows of one folder (the row menu's export), index 1 the rows of the selected folders
 * (edit mode's export).
 */
public final class IndexedObserver implements Observer<List<HistoryEntity>> {
    public final int index;
    public final MainHistoryFragment fragment;

    public IndexedObserver(int index, MainHistoryFragment fragment) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<HistoryEntity> list) {
        MainHistoryFragment.Companion.shareHistory(fragment, list);
    }
}
