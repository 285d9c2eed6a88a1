/*
 * Listener with no members; CameraPresenter.configure installs it as each new scanner's result
 * listener.
 */
package app.camera;

import app.scan.CodeScanner;

public final class NullFrameListener implements CodeScanner.ResultListener {



}
