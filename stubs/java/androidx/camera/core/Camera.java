// Stand-in for CameraX (androidx.camera.core.Camera, not served): the camera use cases are bound to.
package androidx.camera.core;

public interface Camera {
}
