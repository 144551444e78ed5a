// Stand-in for CameraX (androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat, not served):
// a camera's characteristics. There is no camera here, so no characteristic is known.
package androidx.camera.camera2.internal.compat;

import android.hardware.camera2.CameraCharacteristics;

public class CameraCharacteristicsCompat {

    /**
     * Always null here, whereas CameraX returns the camera's value.
     */
    public <T> T get(CameraCharacteristics.Key<T> key) {
        return null;
    }

    public StreamConfigurationMapCompat getStreamConfigurationMapCompat() {
        return null;
    }
}
