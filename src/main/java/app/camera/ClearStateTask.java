/*
 * Main-thread end of leaving a state, posted by StopStateTask once stop() has run on the worker
 * thread. busy is cleared and the state drops its loaded references, then changeState can step
 * further down or re-enter states the context now accepts.
 */
package app.camera;

public class ClearStateTask implements Runnable {
    public final StateSwitcher switcher;
    public final CameraState2 state;
    public final CameraState context;
    public final StateMachine machine;

    public ClearStateTask(StateSwitcher switcher, CameraState2 state, CameraState context, StateMachine machine) {
        this.switcher = switcher;

        this.state = state;
        this.context = context;
        this.machine = machine;
    }

    @Override
    public final void run() {
        StateSwitcher switcher = this.switcher;
        CameraState2 state = this.state ;
        CameraState context = this.context;
        StateMachine machine = this.machine;
        switcher.busy = false;
        state.reset(context);
        machine.changeState();
    }
}
