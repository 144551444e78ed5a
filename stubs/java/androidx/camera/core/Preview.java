// Stand-in for CameraX (androidx.camera.core.Preview, not served): the camera preview use case. There
// is no camera here; the preview only keeps the surface provider (a plain view) it shows in.
package androidx.camera.core;

public final class Preview extends UseCase {

    /** Where the preview is shown (PreviewView). */
    public interface SurfaceProvider {
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        // Only stored here, whereas CameraX starts streaming frames to it.
        this.surfaceProvider = surfaceProvider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
