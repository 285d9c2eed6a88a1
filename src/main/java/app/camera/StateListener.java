/*
 * Declares one callback, with no arguments, for changes of state.
 */
package app.camera;

/**
 * 相机上下文（CameraState）的数据变化时得到通知；StateMachine 据此切换状态。
 */
public interface StateListener {
    void onStateChanged();
}
