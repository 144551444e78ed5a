/*
 * Marker quirk that applies when a camera reports the legacy hardware level; it carries no state,
 * so only its presence in the quirk list matters.
 */
package bralevik;

import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;

import androidx.camera.core.impl.Quirk;

public class LevelTwoPreviewQuirk implements Quirk {
    static boolean isLevelTwo(@NonNull CameraCharacteristicsCompat cameraCharacteristicsCompat) {
        Integer hwLevel =
                cameraCharacteristicsCompat.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // A missing level value yields false rather than failing on unboxing.
        return hwLevel != null && hwLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
    }
}
