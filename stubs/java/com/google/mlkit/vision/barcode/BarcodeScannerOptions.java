// Stand-in for ML Kit's BarcodeScannerOptions and its Builder: the ML Kit format codes to scan for;
// none set means all.
package com.google.mlkit.vision.barcode;

public final class BarcodeScannerOptions {
    private final int[] formats;

    private BarcodeScannerOptions(int[] formats) {
        this.formats = formats;
    }

    public boolean allows(int format) {
        if (formats.length == 0) return true;
        for (int f : formats) if (f == format) return true;
        return false;
    }

    public static final class Builder {
        private int[] formats = new int[0];

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = new int[moreFormats.length + 1];
            formats[0] = format;
            System.arraycopy(moreFormats, 0, formats, 1, moreFormats.length);
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats);
        }
    }
}
