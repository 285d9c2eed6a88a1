/*
 * Routes lifecycle events of the observed owner to AppOpenManager: ON_CREATE, ON_START and
 * ON_PAUSE each call the handler of the same name, and every other event, including ON_ANY
 * dispatches, is ignored.
 */
package qrcode.reader.base;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    public final AppOpenManager mReceiver;

    public AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        // With a logger present, each handler runs only if the logger approves its name with call
        // type 1; with no logger, handlers always run.
        boolean hasLogger = logger != null;
        if (onAny) {
            // no ON_ANY handlers
        } else if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.approveCall("onCreate", 1)) {
                this.mReceiver.onCreate();
            }
        } else if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                this.mReceiver.onStart();
            }
        } else if (event == Lifecycle.Event.ON_PAUSE && (!hasLogger || logger.approveCall("onPause", 1))) {
            this.mReceiver.onPause();
        }

    }
}
