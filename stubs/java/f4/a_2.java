// Stand-in for ML Kit's Barcode result (shortened to f4.a_2 in the app): a = bounding box in upright
// frame pixels, c = ML Kit format code, d = raw value.
package f4;

import android.graphics.Rect;

public final class a_2 {
    private final String rawValue;
    private final int format;
    private final Rect boundingBox;

    public a_2(String rawValue, int format, Rect boundingBox) {
        this.rawValue = rawValue;
        this.format = format;
        this.boundingBox = boundingBox;
    }

    public Rect a() {
        return boundingBox;
    }

    public int c() {
        return format;
    }

    public String d() {
        return rawValue;
    }
}
