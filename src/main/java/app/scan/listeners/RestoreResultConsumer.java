/*
 * Handles the result of a purchase restore on the PRO screen. It always hides the loading dialog
 * and logs the list. A non-empty purchase list marks the user as VIP, shows a success toast and
 * closes the activity.
 */
package app.scan.listeners;

import android.widget.Toast;

import java.util.List;

import io.reactivex.functions.Consumer;

import app.util.text.TextHelper;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.ActPROActivity;

public final class RestoreResultConsumer<T> implements Consumer {
    public final ActPROActivity activity;

    public RestoreResultConsumer(ActPROActivity actPROActivity) {
        this.activity = actPROActivity;
    }

    @Override
    public void accept(Object o) {
        List list = (List) o;
        this.activity.hideLoadingDialog();
        boolean isEmpty = list == null || list.isEmpty();
        // A null or empty list leaves isVip unchanged and keeps the screen open, with no message
        // to the user.
        if (!isEmpty) {
            LocalConfig.INSTANCE.saveBoolean("isVip", true);
            Toast.makeText(this.activity, R.string.restore_succeed, 0).show();
            this.activity.finish();
        }
        // The log line is written even after finish(), since finish only schedules the activity to
        // close.
        String message = TextHelper.concatValue("\u7ed3\u679c\uff1a\uff1a", list);
        Object[] args = new Object[0];
        z.a.a_2.c.c(message, args);
    }
}
