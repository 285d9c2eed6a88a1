package app.picker.callback;

/**
 * 单个属性选择监听器: 单个滚轮监听
 * <p>
 */

public interface OnValueSelectedListener {
    /**
     * @param index 当前选定索引
     */
    void onValueSelected(int index);
}
