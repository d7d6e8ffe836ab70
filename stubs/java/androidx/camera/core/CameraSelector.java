// Stand-in for CameraX's CameraSelector as ScanActivity calls it: the one (back) camera stand-in.
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
