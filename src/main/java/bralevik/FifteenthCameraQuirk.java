package bralevik;

import androidx.annotation.NonNull;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;
import androidx.camera.core.impl.Quirk;

/**
 * A camera quirk that BraleVik checks in its place; no camera needs it, so it never applies.
 */
public class FifteenthCameraQuirk implements Quirk {
    /**
     * The characteristics are not read; the answer is false for every camera.
     */
    static boolean isQuirkEnabled(@NonNull CameraCharacteristicsCompat cameraCharacteristicsCompat) {
        return false;
    }
}
