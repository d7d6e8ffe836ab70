// Stand-in for CameraX's ProcessCameraProvider as ScanActivity calls it: getInstance returns a
// completed provider future (Guava's ListenableFuture); binding starts the Camera stand-in's frames, unbinding stops
// them.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {
    private Camera bound;

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // A new provider on every call, whereas CameraX returns one process-wide instance.
        return Futures.immediateFuture(new ProcessCameraProvider());
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, Preview preview,
                                  ImageAnalysis analysis) {
        // Drops earlier bindings, which CameraX would leave bound.
        unbindAll();
        bound = new Camera(owner, preview, analysis);
        return bound;
    }

    public void unbindAll() {
        if (bound != null) bound.stop();
        bound = null;
    }
}
