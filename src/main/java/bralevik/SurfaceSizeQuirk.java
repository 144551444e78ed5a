/*
 * Quirk for legacy-level cameras that keeps the camera's stream configuration map, read once when
 * the quirk is built, next to a size list that starts out null.
 */
package bralevik;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;
import androidx.camera.camera2.internal.compat.StreamConfigurationMapCompat;

import java.util.List;

import androidx.camera.core.impl.Quirk;

public class SurfaceSizeQuirk implements Quirk {
    @Nullable
    private List<Size> supportedSizes = null;
    /**
     * Taken from the characteristics passed to the constructor, so it describes the same camera
     * whose level check passed.
     */
    private final StreamConfigurationMapCompat sizeMap;

    public SurfaceSizeQuirk(@NonNull CameraCharacteristicsCompat cameraCharacteristics) {
        sizeMap = cameraCharacteristics.getStreamConfigurationMapCompat();
    }

    static boolean isLevelTwo(@NonNull CameraCharacteristicsCompat cameraCharacteristicsCompat) {
        Integer hwLevel = cameraCharacteristicsCompat.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        // False when the level key is absent, so such cameras never get this quirk.
        return hwLevel != null && hwLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
    }
}
