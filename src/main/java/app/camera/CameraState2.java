package app.camera;

/**
 * 定义相机操作的各个过程的业务处理流程
 */
public interface CameraState2 {

    // 离开状态时在工作线程中调用
    void stop();
    // 状态装载
    void load(CameraState state);
    // 判断上下文中的数据是否满足本状态
    boolean accepts(CameraState state);
    // 状态配置完成后在主线程中调用
    void enterPreview(CameraState state);
    // 在工作线程中配置状态
    void configure();

    // 离开状态时在主线程中调用，随后在工作线程中调用 stop()
    void exitPreview(CameraState state);
    // 清空本状态持有的引用
    void reset(CameraState state);
}
