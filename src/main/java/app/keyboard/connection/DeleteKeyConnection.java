/*
 * Wraps an InputConnection so that delete requests, whether they arrive as a surrounding-text
 * deletion or as a DEL key-down event, are first offered to an optional DeleteInterceptor.
 */
package app.keyboard.connection;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * 删除类输入连接
 */
public class DeleteKeyConnection extends InputConnectionWrapper {

    /**
     * 拦截删除操作
     */
    public DeleteInterceptor interceptor;

    public DeleteKeyConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // A true result from intercept swallows the deletion and reports it as handled; with no
        // interceptor or a false result the wrapped connection performs it.
        if (interceptor != null && interceptor.intercept()) {
            return true;
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (interceptor != null && interceptor.intercept()) {
                return true;
            }
        }
        return super.sendKeyEvent(event);
    }

    public interface DeleteInterceptor {
        boolean intercept();
    }
}
