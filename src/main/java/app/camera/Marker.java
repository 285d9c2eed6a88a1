/*
 * Interface with no members; CameraState keeps one in its marker field.
 */
package app.camera;

public interface Marker {
}
