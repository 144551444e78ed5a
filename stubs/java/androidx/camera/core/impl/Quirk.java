// Stand-in for CameraX (androidx.camera.core.impl.Quirk, not served): marks a class as a camera quirk.
package androidx.camera.core.impl;

public interface Quirk {
}
