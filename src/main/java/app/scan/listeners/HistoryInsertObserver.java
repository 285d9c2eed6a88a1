package app.scan.listeners;

import androidx.lifecycle.Observer;

import qrcode.reader.repository.db.entity.HistoryEntity;
import qrcode.reader.ui.main.MainScanFragment;
import qrcode.reader.viewmodels.MainViewModel;

public final class HistoryInsertObserver<T> implements Observer {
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
            j.i.f.j_2 result = this.fragment.parsedResult;
            String message = builder.append(result != null ? result.a : null).toString();
            Object[] args = new Object[0];
            z.a.a_2.c.c(message, args);
            MainViewModel model = this.fragment.getMainViewModel();
            MainViewModel.addHistory$default(model, this.fragment.parsedResult, this.fragment.scanSource, null, null, null, null, 60);
        }
    }
}
