/*
 * First worker-thread step of entering a state, posted by StateMachine right after load. Camera
 * setup in configure thus runs off the main handler's thread, and EnterStateTask is posted only
 * after configure returns, so enterPreview sees its results.
 */
package app.camera;

public class StartStateTask implements Runnable {
    public final StateSwitcher switcher;
    public final CameraState2 state;
    public final CameraState context;
    public final StateMachine machine;

    public StartStateTask(StateSwitcher switcher, CameraState2 state, CameraState context, StateMachine machine) {
        this.switcher = switcher;

        this.state = state;
        this.context = context;
        this.machine = machine;
    }

    @Override
    public final void run() {
        // asTree() returns a tree that forwards each call to every planted Timber tree.
        timber.log.Timber.Tree logTree = timber.log.Timber.asTree();
        logTree.d("camrea  StateSwitcher2：：---");

        StateSwitcher switcher = this.switcher;
        CameraState2 state = this.state;
        CameraState context = this.context;
        StateMachine machine = this.machine;

        logTree.d("camrea  StateSwitcher：：---" + state.getClass());
        // 在工作线程中配置状态
        state.configure();
        // 回到主线程进入该状态
        switcher.mainHandler.post(
                new EnterStateTask(switcher, state, context, machine));
    }
}
