// Stand-in for CameraX (androidx.camera.camera2.internal.compat.StreamConfigurationMapCompat, not served):
// a camera's output sizes and formats.
package androidx.camera.camera2.internal.compat;

public class StreamConfigurationMapCompat {
}
