/*
 * Pairs a Handler on the constructing thread's looper with one on a started background
 * HandlerThread, plus the busy flag that the machine and its tasks set and clear.
 */
package app.camera;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 持有主线程的 Handler 和状态切换子线程的 Handler
 */
public class StateSwitcher {
    public final Handler mainHandler = new Handler();
    public final Handler workerHandler;

    public boolean busy;

    public StateSwitcher() {
        HandlerThread handlerThread = new HandlerThread("State Switcher Thread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        this.workerHandler = new Handler(handlerThread.getLooper());
    }

}
