// Stand-in for ML Kit's InputImage: a camera frame (android.media.Image, YUV_420_888) and the degrees
// it must turn to stand upright.
package com.google.mlkit.vision.common;

import android.media.Image;

public final class InputImage {
    private final Image mediaImage;
    private final int rotationDegrees;

    private InputImage(Image mediaImage, int rotationDegrees) {
        this.mediaImage = mediaImage;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Takes any rotation here; ML Kit rejects a rotation other than 0, 90, 180 or 270.
     */
    public static InputImage fromMediaImage(Image mediaImage, int rotationDegrees) {
        return new InputImage(mediaImage, rotationDegrees);
    }

    public Image getMediaImage() {
        return mediaImage;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
