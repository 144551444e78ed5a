package bralevik;

import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;

import androidx.camera.core.impl.Quirk;

public class PriorityQuirk implements Quirk {
    /**
     * Always returns false, so BraleVik never adds this quirk. A missing level returns the
     * same result earlier.
     */
    static boolean isQuirkEnabled(
            @NonNull CameraCharacteristicsCompat cameraCharacteristicsCompat) {
        Integer supportLevel = cameraCharacteristicsCompat.get(
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        if (supportLevel == null) {
            return false;
        }

        // Never enabled, whatever the hardware level.
        return false;
    }

    public int getPriority() {
        return 2;
    }
}
