// Stand-in for CameraX's Camera (with its CameraControl and CameraInfo) as ScanActivity calls it.
// No camera device exists here: what the back camera "sees" is the image file (PNG/JPEG) named by the
// system property camera.frame_file; several files separated by File.pathSeparator are seen in
// turn. While bound and its lifecycle is at least STARTED, the camera takes a frame every 200 ms,
// shows it in the preview and, once the analyzer has closed the previous frame (keep only latest),
// hands it to the analyzer on the analyzer's executor. Torch and focus calls are remembered.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class Camera {
    public static final String FRAME_FILE = "camera.frame_file";
    private static final long FRAME_INTERVAL_MS = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Bitmap> frames = new ArrayList<>();
    private final CameraControl control = new CameraControl();
    private final CameraInfo info = new CameraInfo();
    private final LifecycleOwner owner;
    private final Preview preview;
    private final ImageAnalysis analysis;
    private final Runnable tick = this::tick;
    private volatile boolean frameOpen;
    private int next;

    /** Binds the use cases to this camera and starts its frames (called by ProcessCameraProvider). */
    public Camera(LifecycleOwner owner, Preview preview, ImageAnalysis analysis) {
        this.owner = owner;
        this.preview = preview;
        this.analysis = analysis;
        for (String path : System.getProperty(FRAME_FILE, "").split(File.pathSeparator)) {
            if (path.isEmpty()) continue;
            try (InputStream in = new FileInputStream(path)) {
                Bitmap frame = BitmapFactory.decodeStream(in);
                if (frame != null) frames.add(frame);
            } catch (IOException unreadable) {
                // A missing or unreadable file gives no frame.
            }
        }
        if (!frames.isEmpty()) handler.post(tick);
    }

    public CameraControl getCameraControl() {
        return control;
    }

    public CameraInfo getCameraInfo() {
        return info;
    }

    /** Stops the frames (called by ProcessCameraProvider when it unbinds). */
    public void stop() {
        handler.removeCallbacks(tick);
    }

    private void tick() {
        Lifecycle.State state = owner.getLifecycle().getCurrentState();
        if (state == Lifecycle.State.DESTROYED) return;
        if (state.isAtLeast(Lifecycle.State.STARTED) && !frameOpen) {
            Bitmap frame = frames.get(next++ % frames.size());
            if (preview.surfaceProvider != null) preview.surfaceProvider.show(frame);
            if (analysis.analyzer != null) {
                frameOpen = true;
                ImageProxy image = new ImageProxy(frame, () -> frameOpen = false);
                ImageAnalysis.Analyzer analyzer = analysis.analyzer;
                analysis.executor.execute(() -> analyzer.analyze(image));
            }
        }
        handler.postDelayed(tick, FRAME_INTERVAL_MS);
    }

    public static final class CameraControl {
        boolean torchOn;
        int focusCancels;

        /**
         * Returns nothing in this stub, whereas CameraX's enableTorch returns a ListenableFuture
         * that completes once the torch state is applied.
         */
        public void enableTorch(boolean torch) {
            torchOn = torch;
        }

        /**
         * Returns nothing in this stub, whereas CameraX's cancelFocusAndMetering returns a
         * ListenableFuture.
         */
        public void cancelFocusAndMetering() {
            focusCancels++;
        }
    }

    public static final class CameraInfo {
        public boolean hasFlashUnit() {
            // Always true in this stub, whereas CameraX's CameraInfo reports whether the camera
            // really has a flash unit.
            return true;
        }
    }
}
