// Stand-in for ML Kit's Barcode result: the bounding box in upright frame pixels, the ML Kit format
// code and the raw value.
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

public final class Barcode {
    private final String rawValue;
    private final int format;
    private final Rect boundingBox;

    public Barcode(String rawValue, int format, Rect boundingBox) {
        this.rawValue = rawValue;
        this.format = format;
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public int getFormat() {
        return format;
    }

    public String getRawValue() {
        return rawValue;
    }
}
