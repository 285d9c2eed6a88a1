/*
 * Shared do-nothing handle, returned by watchDisplayChanges when no display service is available.
 */
package app.scan.util;

public final class NoOpReleasable implements DisplayUtils.Releasable {
    public static final NoOpReleasable instance = new NoOpReleasable();

    private NoOpReleasable() {
    }

    @Override
    public final void release() {
    }
}
