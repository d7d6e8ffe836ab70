// Stand-in for ML Kit's BarcodeScanning (shortened to d4.b_2, getClient to a in the app): makes a
// scanner for the given options.
package d4;

import com.google.mlkit.vision.barcode.BarcodeScanner;

public final class b_2 {
    private b_2() {
    }

    public static BarcodeScanner a(a_2 options) {
        return new BarcodeScanner(options);
    }
}
