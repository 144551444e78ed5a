/*
 * Marker quirk selected when the device brand matches the literal case-insensitively, the OS is
 * below API 33, and the camera faces front; it carries no state.
 */
package bralevik;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;

import androidx.camera.core.impl.Quirk;

public class SamsungBackCameraQuirk implements Quirk {
    static boolean isSamsungBackCamera(
            @NonNull CameraCharacteristicsCompat cameraCharacteristicsCompat) {
        // The three conditions short-circuit in order, so the characteristics are read only after
        // the brand and version checks pass.
        return Build.BRAND.equalsIgnoreCase("SAMSUNG")
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU // Running < Android 13
                && cameraCharacteristicsCompat.get(
                CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
    }
}
