// Stand-in for CameraX (androidx.camera.core.impl.Quirks, not served): the quirks that apply to a camera.
package androidx.camera.core.impl;

import java.util.ArrayList;
import java.util.List;

public class Quirks {
    private final List<Quirk> quirks;

    public Quirks(List<Quirk> quirks) {
        this.quirks = new ArrayList<>(quirks);
    }
}
