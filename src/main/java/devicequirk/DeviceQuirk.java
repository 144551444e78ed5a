package devicequirk;

import androidx.camera.core.impl.Quirk;

/**
 * A quirk that comes from the device model rather than from one camera.
 */
public interface DeviceQuirk extends Quirk {
}
