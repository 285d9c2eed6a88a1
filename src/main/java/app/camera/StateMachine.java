/*
 * Keeps an ordered array of states that are entered one by one while the shared CameraState
 * context accepts them and are left from the top down once it stops. Each change moves at most one
 * step and starts a chain of tasks, and the busy flag drops calls until that chain ends and calls
 * changeState again.
 */
package app.camera;

import android.util.Log;

/**
 *  状态机维护"整个相机"
 */
public class StateMachine implements StateListener {


    public final CameraState2[] states;
    // 状态机内部创建的状态切换器
    public final StateSwitcher switcher = new StateSwitcher();
    public int currentIndex = -1;
    public final CameraState advance = new CameraState();

    public StateMachine(CameraState2[] states) {
        this.states = states;
        Log.e("StateMachine", "-->" + states.length);
        // 上下文持有状态机的引用
        advance.stateListener = this;
    }

    @Override
    public void onStateChanged() {
        changeState();
    }

    public void changeState() {
        Log.e("StateMachine", "-->stateChange");
        if (switcher.busy) {
            return;
        }

        // Scans from the bottom for the accepted prefix, never past currentIndex + 1. With three
        // states, currentIndex 1 and state 0 rejecting, newIndex stays -1, so state 1 is exited
        // first.
        int newIndex = - 1;
        while (newIndex + 1 < states.length
                && newIndex <= currentIndex
                && states[newIndex + 1].accepts(advance)) {
            ++ newIndex;
        }
        if (newIndex > currentIndex) {
            ++currentIndex;
            Log.e("StateMachine", "-->" +  states[currentIndex].getClass());
            CameraState2 state = states[currentIndex];
            CameraState context = advance;
            switcher.busy = true;

            state.load(context);
            switcher.workerHandler.post(new StartStateTask(switcher, state, context, this));
        } else if (newIndex < currentIndex) {
            --currentIndex;
            // 刚暂停的相机状态
            CameraState2 state = states[currentIndex + 1];
            // 处于暂停模式的 相机上下文
            CameraState  context = advance;
            switcher.busy = true;

            state.exitPreview(context);
            switcher.workerHandler.post(new StopStateTask(switcher, state, context, this));
        }
    }

}
