/*
 * Builds the quirk list for one camera by running each quirk class's static check against the
 * camera's characteristics and creating an instance only when the check passes, then wraps the
 * list in a Quirks container. The checks are independent and run in a fixed order, which is also
 * the order of the resulting list. Several checks test the same hardware-level value, so a
 * legacy-level camera picks up several quirks at once. Two quirks receive the characteristics in
 * their constructors to derive their own state; the rest carry no state. The cameraId parameter is
 * not read.
 */
package bralevik;

import androidx.annotation.NonNull;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;

import java.util.ArrayList;
import java.util.List;

import androidx.camera.core.impl.Quirk;
import androidx.camera.core.impl.Quirks;

/**
 * Collects the quirks that apply to a camera.
 */
public class BraleVik {

    /**
     * Builds the set of quirks whose checks pass for the given camera characteristics.
     *
     * @param cameraId        Current system cameraId
     * @param characteristics CameraCharacteristicsCompat from CameraCharacteristics
     * @return the quirks that apply
     */
    @NonNull
    public static Quirks createQuirks(@NonNull String cameraId,
                                               @NonNull CameraCharacteristicsCompat characteristics) {


        List<Quirk> quirks = new ArrayList<>();

        // The fps-range quirk's constructor reads the available AE target fps ranges from the same
        // characteristics object that passed this level check.
        if (TargetFpsRangeQuirk.isLimitedHardware(characteristics)) {
            quirks.add(new TargetFpsRangeQuirk(characteristics));
        }
        if (PriorityQuirk.isQuirkEnabled(characteristics)) {
            quirks.add(new PriorityQuirk());
        }
        // Checks only the device build name, not the characteristics, so it gives the same answer
        // for every camera on the device.
        if (DeviceBlocklistQuirk.isBlocklistedDevice(characteristics)) {
            quirks.add(new DeviceBlocklistQuirk());
        }
        if (SurfaceSizeQuirk.isLevelTwo(characteristics)) {
            quirks.add(new SurfaceSizeQuirk(characteristics));
        }
        if (FifthCameraQuirk.isQuirkEnabled(characteristics)) {
            quirks.add(new FifthCameraQuirk());
        }
        if (SixthCameraQuirk.isQuirkEnabled(characteristics)) {
            quirks.add(new SixthCameraQuirk());
        }
        if (SeventhCameraQuirk.isQuirkEnabled(characteristics)) {
            quirks.add(new SeventhCameraQuirk());
        }
        if (EighthCameraQuirk.isQuirkEnabled(characteristics)) {
            quirks.add(new EighthCameraQuirk());
        }
        if (SamsungBackCameraQuirk.isSamsungBackCamera(characteristics)) {
            quirks.add(new SamsungBackCameraQuirk());
        }
        if (LevelTwoCaptureQuirk.isLevelTwo(characteristics)) {
            quirks.add(new LevelTwoCaptureQuirk());
        }
        if (LevelTwoQuirk.isLevelTwo(characteristics)) {
            quirks.add(new LevelTwoQuirk());
        }
        if (LevelTwoPreviewQuirk.isLevelTwo(characteristics)) {
            quirks.add(new LevelTwoPreviewQuirk());
        }
        if (ThirteenthCameraQuirk.isQuirkEnabled(characteristics)) {
            quirks.add(new ThirteenthCameraQuirk());
        }
        if (FourteenthCameraQuirk.isQuirkEnabled(characteristics)) {
            quirks.add(new FourteenthCameraQuirk());
        }
        if (FifteenthCameraQuirk.isQuirkEnabled(characteristics)) {
            quirks.add(new FifteenthCameraQuirk());
        }
        return new Quirks(quirks);
    }
}
