/*
 * Captures a SurfaceHolder together with its frame size at construction time. Equality and hash
 * depend only on a millisecond creation stamp, so a later snapshot of the same holder is unequal
 * unless made in the same millisecond.
 */
package app.camera;

import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * 相机和surface的一致性
 */
public class SurfaceSnapshot {

    public final PreviewSize surfaceSize;
    public final SurfaceHolder holder;
    public final long createdAt = System.currentTimeMillis();

    public SurfaceSnapshot(SurfaceHolder holder) {
        Rect rect = holder.getSurfaceFrame();
        this.holder = holder;
        // The size is read once here and does not follow later changes to the surface.
        this.surfaceSize = new PreviewSize(rect.width(),rect.height());
    }

    @Override
    public boolean equals(Object obj) {
       if (this == obj) {
        return true;
       }
       if (obj == null || SurfaceSnapshot.class != obj.getClass()) {
           return false;
       }
       SurfaceSnapshot other = (SurfaceSnapshot) obj;
       return createdAt == other.createdAt;
    }

    @Override
    public int hashCode() {
        return (int) ( createdAt ^ (createdAt >>> 32));
    }
}
