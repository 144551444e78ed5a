/*
 * Marks the whole device, whatever the camera, when the build's device name, lowercased with the
 * US locale, is one of a fixed set of names.
 */
package bralevik;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;

import devicequirk.DeviceQuirk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class DeviceBlocklistQuirk implements DeviceQuirk {
    private static final Set<String> BLOCKLISTED_DEVICES = new HashSet<String>(
            Arrays.asList(
                    "heroqltevzw",
                    "heroqltetmo",
                    "k61v1_basic_ref"
            ));

    static boolean isBlocklistedDevice(@NonNull CameraCharacteristicsCompat cameraCharacteristicsCompat) {
        // Locale.US keeps lowercasing stable under locales with special case rules; the
        // characteristics argument is not read.
        String deviceName = Build.DEVICE.toLowerCase(Locale.US);
        return BLOCKLISTED_DEVICES.contains(deviceName);
    }
}
