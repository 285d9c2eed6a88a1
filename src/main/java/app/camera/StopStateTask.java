/*
 * Worker-thread half of leaving a state: stop() releases camera work, then ClearStateTask is
 * posted to the main handler so reset and the next changeState run there. busy stays true until
 * then, so the machine ignores changes meanwhile.
 */
package app.camera;

public class StopStateTask implements Runnable {
    public final StateSwitcher switcher;
    public final CameraState2 state;
    public final CameraState context;
    public final StateMachine machine;

    public StopStateTask(StateSwitcher switcher, CameraState2 state, CameraState context, StateMachine machine) {
        this.switcher = switcher;

        this.state = state;
        this.context = context;
        this.machine = machine;
    }

    @Override
    public final void run() {
        StateSwitcher switcher = this.switcher;
        CameraState2 state = this.state;
        CameraState context = this.context;
        StateMachine machine = this.machine;
        state.stop();
        switcher.mainHandler.post(
                new ClearStateTask(switcher, state, context, machine));
    }
}
