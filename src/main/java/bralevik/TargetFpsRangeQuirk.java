package bralevik;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;

import androidx.camera.core.impl.Quirk;

/**
 * Holds one target FPS range picked from the camera's auto-exposure target ranges. It is null when
 * none qualifies.
 */
public class TargetFpsRangeQuirk implements Quirk {

    private final Range<Integer> fpsRange;

    public TargetFpsRangeQuirk(@NonNull CameraCharacteristicsCompat cameraCharacteristics) {
        fpsRange = selectFpsRange(
                cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES));
    }

    /**
     * Normalizes the fps range, converting bounds given in millis to fps.
     *
     * @param fpsRange the range to normalize.
     * @return the fps range with unit as fps.
     */
    @NonNull
    private Range<Integer> normalizeRange(@NonNull Range<Integer> fpsRange) {
        int integerUpper = fpsRange.getUpper();
        int integerLower = fpsRange.getLower();

        if (fpsRange.getUpper() >= 1000) {
            // fpsRange is likely given in millis, but operate in fps unit.
            integerUpper = fpsRange.getUpper() / 1000;
        }
        if (fpsRange.getLower() >= 1000) {
            // fpsRange is likely given in millis, but operate in fps unit.
            integerLower = fpsRange.getLower() / 1000;
        }

        // Each bound is converted on its own, so [15000, 30000] becomes [15, 30] and [15, 30000]
        // also becomes [15, 30].
        return new Range<Integer>(integerLower, integerUpper);
    }

    /**
     * True only when a hardware level is reported and it equals LEGACY. A missing level gives
     * false.
     */
    static boolean isLimitedHardware(
            @NonNull CameraCharacteristicsCompat cameraCharacteristicsCompat) {
        Integer hwLevel =
                cameraCharacteristicsCompat.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        return hwLevel != null && hwLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
    }

    /**
     * Selects, among the supported FPS ranges, the one whose upper bound is 30 and whose
     * lower bound is the smallest.
     *
     * @return the selected FPS range, or null if there is none.
     */
    @Nullable
    private Range<Integer> selectFpsRange(@Nullable Range<Integer>[] availableFpsRanges) {
        // With no ranges reported, no range is selected.
        if (availableFpsRanges == null || availableFpsRanges.length == 0) {
            return null;
        }

        Range<Integer> targetFps = null;
        for (Range<Integer> currentFpsRange : availableFpsRanges) {
            currentFpsRange = normalizeRange(currentFpsRange);
            // Compares the normalized ranges. Ties keep the earlier range. For example, [15,30],
            // [7,30] and [30,30] give [7,30], while a list with no upper bound of 30 gives null.
            if (currentFpsRange.getUpper().equals(30)
                    && (targetFps == null
                    || currentFpsRange.getLower() < targetFps.getLower())) {
                targetFps = currentFpsRange;
            }
        }

        return targetFps;
    }

    /**
     * Returns the target fps range, or null if none was selected.
     */
    @Nullable
    public Range<Integer> getFpsRange() {
        return fpsRange;
    }
}
