/*
 * Routes lifecycle events to WalkieApplication: ON_START calls onAppForegrounded and ON_STOP calls
 * onAppBackgrounded, while ON_ANY dispatches and all other events do nothing.
 */
package qrcode.reader.base;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class WalkieApplication_LifecycleAdapter implements GeneratedAdapter {
    public final WalkieApplication mReceiver;

    public WalkieApplication_LifecycleAdapter(WalkieApplication receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        // A null logger means no check; otherwise the logger must approve the handler name with
        // call type 1 before the handler runs.
        boolean hasLogger = logger != null;
        if (onAny) {
            // no ON_ANY handlers
        } else if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
                this.mReceiver.onAppBackgrounded();
            }
        } else if (event == Lifecycle.Event.ON_START && (!hasLogger || logger.approveCall("onAppForegrounded", 1))) {
            this.mReceiver.onAppForegrounded();
        }

    }
}
