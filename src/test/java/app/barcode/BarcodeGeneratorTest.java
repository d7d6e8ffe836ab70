/*
 * Checks that a QR code and a CODE_128 barcode rendered by the app's generators decode back to the
 * text they were given, by reading the bitmaps with ZXing through TestSupport.decode. It also
 * checks that the generator throws for content the chosen type does not accept.
 */
package app.barcode;

import static com.alneza.barcode.TestSupport.decode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The generator needs no application of its own; a plain one keeps the test to the rendering. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeGeneratorTest {

    @Test
    public void qrCodeAndCode128DecodeToTheirContent() throws Exception {
        // Whatever string QrPayloads.toHttpUrl returns is both the QR input and the expected
        // decode, so the test holds for any form it produces.
        String url = QrPayloads.toHttpUrl("example.com/a?b=1");
        BarcodeStyle square = new BarcodeStyle();
        square.setWidth(600);
        square.setHeight(600);
        assertEquals(url, decode(BarcodeRenderer.encodeQrCode(url, square)));
        // Here the style is left at its defaults.
        assertEquals("ABC-12345", decode(BarcodeImageGenerator.createBarcode(
                "ABC-12345", BarcodeType.CODE_128, new BarcodeStyle())));
    }

    @Test
    public void contentThatTheTypeRefusesIsRejected() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> BarcodeImageGenerator.createBarcode("12AB", BarcodeType.EAN_13, new BarcodeStyle()));
        // The generator's own message is compared exactly, so a change to its wording fails this
        // test.
        assertEquals("EAN-13只能包含数字", e.getMessage());
    }
}
