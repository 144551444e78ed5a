// Stand-in for CameraX (androidx.camera.lifecycle.ProcessCameraProvider, not served): binds use cases
// to a camera for as long as a lifecycle lives. There is no camera device here: binding only
// records the use cases, and they are unbound when the lifecycle is destroyed.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final Set<UseCase> bound = new HashSet<>();
    private final Camera camera = new Camera() {
    };

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    /** Binds the use cases; a use case may be bound once until it is unbound. */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to create use case mediator with destroyed lifecycle.");
        }
        for (UseCase useCase : useCases) {
            // Throws even when the lifecycle is the same one, whereas CameraX throws only for a
            // use case bound to a different lifecycle.
            if (bound.contains(useCase)) {
                throw new IllegalStateException("Use case " + useCase + " already bound to a lifecycle.");
            }
        }
        bound.addAll(Arrays.asList(useCases));
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    unbind(useCases);
                }
            }
        });
        return camera;
    }

    public boolean isBound(UseCase useCase) {
        return bound.contains(useCase);
    }

    public void unbind(UseCase... useCases) {
        bound.removeAll(Arrays.asList(useCases));
    }

    public void unbindAll() {
        bound.clear();
    }
}
