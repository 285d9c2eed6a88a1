/*
 * Wraps a Context with a millisecond creation stamp that alone decides equality, so two sessions
 * created in the same millisecond compare equal.
 */
package app.camera;

import android.content.Context;

/**
 * 相机会话
 */
public class CameraSession {
    public final long createdAt = System.currentTimeMillis();
    public final Context context;


    public CameraSession(Context context) {
        this.context = context;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || CameraSession.class != obj.getClass()) return false;
        CameraSession other = (CameraSession) obj;
        return createdAt == other.createdAt;
    }

    @Override
    public int hashCode() {
        return (int) (createdAt ^ (createdAt >>> 32));
    }


}
