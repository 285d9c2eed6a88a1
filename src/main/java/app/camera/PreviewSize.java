/*
 * Holds an immutable width and height that are compared by value.
 */
package app.camera;

/**
 * 尺寸（宽高），按值比较：预览尺寸、surface 尺寸和预览超出 surface 的偏移都用它表示。
 */
public final class PreviewSize {
    public final int width;
    public final int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PreviewSize)) return false;
        PreviewSize other = (PreviewSize) obj;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        // Consistent with equals; for example, 1920x1080 hashes to 1920*31+1080 = 60600.
        return width * 31 + height;
    }

    @Override
    public String toString() {
        // Prints as width x height, e.g. "1920x1080".
        return width + "x" + height;
    }
}
