// Stand-in for CameraX's Preview use case as ScanActivity calls it: the Camera stand-in shows each
// frame it takes through the surface provider (PreviewView's).
package androidx.camera.core;

import android.graphics.Bitmap;

public final class Preview {
    SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public interface SurfaceProvider {
        /**
         * CameraX's SurfaceProvider gets onSurfaceRequested(SurfaceRequest); here it gets a
         * Bitmap.
         */
        void show(Bitmap frame);
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
