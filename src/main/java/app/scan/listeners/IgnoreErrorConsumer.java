package app.scan.listeners;

/**
 * 错误忽略消费者类，用于处理异常情况
 * 当发生异常时，此类会简单地忽略异常而不进行任何处理
 */
public final class IgnoreErrorConsumer<T> implements io.reactivex.functions.Consumer {
    /** 单例实例，用于获取不可变的空错误处理器 */
    public static final IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

    /**
     * 接受异常参数，但不进行任何处理
     * @param p0 发生的异常
     */
    @Override
    public void accept(Object p0) {
    }
}
