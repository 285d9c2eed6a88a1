package app.picker.callback;

import androidx.annotation.Nullable;

/**
 * 组合滚轮监听器
 * <p>
 */

public interface TripleWheelListener<T> {
    /**
     * @param firstIndex  第一个滚轮索引
     * @param firstItem   第一个滚轮选定item，可为空
     * @param secondIndex 第二个滚轮索引
     * @param secondItem  第二个滚轮选定item，可为空
     * @param thirdIndex  第三个滚轮索引
     * @param thirdItem   第三个滚轮选定item，可为空
     */
    void onValuesChanged(int firstIndex, @Nullable T firstItem, int secondIndex, @Nullable T secondItem, int thirdIndex, @Nullable T thirdItem);
}
