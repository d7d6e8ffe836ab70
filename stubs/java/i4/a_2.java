// Stand-in for ML Kit's InputImage (shortened to i4.a_2, fromMediaImage to a in the app): a camera
// frame (android.media.Image, YUV_420_888) and the degrees it must turn to stand upright.
package i4;

import android.media.Image;

public final class a_2 {
    private final Image mediaImage;
    private final int rotationDegrees;

    private a_2(Image mediaImage, int rotationDegrees) {
        this.mediaImage = mediaImage;
        this.rotationDegrees = rotationDegrees;
    }

    public static a_2 a(Image mediaImage, int rotationDegrees) {
        return new a_2(mediaImage, rotationDegrees);
    }

    public Image getMediaImage() {
        return mediaImage;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
