/*
 * Main-thread end of entering a state, posted by StartStateTask once configure has returned. busy
 * is cleared before enterPreview and changeState, so the machine can move straight on to the next
 * state if the context already satisfies it.
 */
package app.camera;

public class EnterStateTask implements Runnable {
    public final StateSwitcher switcher;
    public final CameraState2 state;
    public final CameraState context;
    public final StateMachine machine;

    public EnterStateTask(StateSwitcher switcher, CameraState2 state, CameraState context, StateMachine machine) {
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

        switcher.busy = false;
        state.enterPreview(context);
        machine.changeState();
    }
}
