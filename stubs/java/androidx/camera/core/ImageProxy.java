// Stand-in for CameraX's ImageProxy as ScanActivity calls it: one upright camera frame (rotation 0)
// made by the Camera stand-in from a Bitmap, held as a YUV_420_888 android.media.Image whose Y plane
// is the pixels' luminance and whose U and V planes are neutral. close() frees the camera for the
// next frame.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class ImageProxy implements AutoCloseable {
    private final Frame image;
    private final Runnable onClose;
    private final ImageInfo info = new ImageInfo();

    ImageProxy(Bitmap bitmap, Runnable onClose) {
        this.image = new Frame(bitmap);
        this.onClose = onClose;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public ImageInfo getImageInfo() {
        return info;
    }

    public Image getImage() {
        return image;
    }

    public PlaneProxy[] getPlanes() {
        Image.Plane[] planes = image.getPlanes();
        PlaneProxy[] proxies = new PlaneProxy[planes.length];
        for (int i = 0; i < planes.length; i++) proxies[i] = planes[i]::getBuffer;
        return proxies;
    }

    @Override
    public void close() {
        image.close();
        onClose.run();
    }

    /**
     * Only getBuffer exists in this stub, whereas CameraX's PlaneProxy also offers getRowStride
     * and getPixelStride; here those are read from getImage's planes instead.
     */
    public interface PlaneProxy {
        ByteBuffer getBuffer();
    }

    public static final class ImageInfo {
        public int getRotationDegrees() {
            return 0;
        }
    }

    private static final class Frame extends Image {
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;

        Frame(Bitmap bitmap) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] y = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                // Luma here is the weighted mean (R + 2G + B) / 4 of the bitmap pixel, so pure red
                // 255 gives 63, rather than values coming from a camera sensor.
                y[i] = (byte) (((c >> 16 & 0xff) + 2 * (c >> 8 & 0xff) + (c & 0xff)) / 4);
            }
            int chromaWidth = (width + 1) / 2;
            byte[] u = new byte[chromaWidth * ((height + 1) / 2)];
            Arrays.fill(u, (byte) 128);
            planes = new Plane[] {plane(y, width), plane(u, chromaWidth), plane(u.clone(), chromaWidth)};
            mIsImageValid = true;
        }

        private static Plane plane(byte[] data, int rowStride) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            return new Plane() {
                @Override public int getRowStride() { return rowStride; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return buffer; }
            };
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return timestamp; }
        public int getTransform() { return 0; }
        public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        @Override public void close() { mIsImageValid = false; }
    }
}
