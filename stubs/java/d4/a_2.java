// Stand-in for ML Kit's BarcodeScannerOptions (shortened to d4.a_2, its builder to d4.a_2.a_3 with
// b = set formats, a = build in the app): the ML Kit format codes to scan for; none set means all.
package d4;

public final class a_2 {
    private final int[] formats;

    private a_2(int[] formats) {
        this.formats = formats;
    }

    public boolean allows(int format) {
        if (formats.length == 0) return true;
        for (int f : formats) if (f == format) return true;
        return false;
    }

    public static final class a_3 {
        private int[] formats = new int[0];

        public a_3 b(int format, int... moreFormats) {
            formats = new int[moreFormats.length + 1];
            formats[0] = format;
            System.arraycopy(moreFormats, 0, formats, 1, moreFormats.length);
            return this;
        }

        public a_2 a() {
            return new a_2(formats);
        }
    }
}
