package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;

import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The generator needs no application of its own; a plain one keeps the test to the rendering. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeGeneratorTest {

    static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void qrCodeAndCode128DecodeToTheirContent() throws Exception {
        String url = QrPayloads.toHttpUrl("example.com/a?b=1");
        BarcodeStyle square = new BarcodeStyle();
        square.setWidth(600);
        square.setHeight(600);
        assertEquals(url, decode(BarcodeRenderer.encodeQrCode(url, square)));
        assertEquals("ABC-12345", decode(BarcodeImageGenerator.createBarcode(
                "ABC-12345", BarcodeType.CODE_128, new BarcodeStyle())));
    }

    @Test
    public void contentThatTheTypeRefusesIsRejected() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> BarcodeImageGenerator.createBarcode("12AB", BarcodeType.EAN_13, new BarcodeStyle()));
        assertEquals("EAN-13只能包含数字", e.getMessage());
    }
}
