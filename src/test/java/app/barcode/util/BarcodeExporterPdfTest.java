package app.barcode.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alneza.barcode.model.BarcodeItemData;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The PDF export, chosen in the exporter's own format dialog, holds each barcode as a readable image. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BarcodeExporterPdfTest {

    @Test
    public void pdfExportHoldsEveryBarcodeAsAnImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.setNextDatabaseIdForInserts(0);
        Uri download = Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        resolver.registerOutputStream(download, pdf);

        List<BarcodeExporter.ItemBarcodeData> items = new ArrayList<>();
        for (String content : new String[]{"ABC-1", "ABC-2"}) {
            items.add(new BarcodeExporter.ItemBarcodeData(new BarcodeItemData(content, null),
                    BarcodeType.CODE_128, new BarcodeStyle()));
        }
        Uri[] written = new Uri[1];
        BarcodeExporter.exportBarcodes(activity, items, "codes", new BarcodeExporter.ResultCallback() {
            @Override
            public void onSuccess(Uri uri, String fileName, String mimeType) {
                written[0] = uri;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        ListView formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        formats.performItemClick(null, 2, 2);
        for (int i = 0; i < 400 && written[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(download, written[0]);

        List<String> decoded = new ArrayList<>();
        try (PDDocument document = Loader.loadPDF(pdf.toByteArray())) {
            for (PDPage page : document.getPages()) {
                for (COSName name : page.getResources().getXObjectNames()) {
                    BufferedImage image = ((PDImageXObject) page.getResources().getXObject(name)).getImage();
                    int w = image.getWidth(), h = image.getHeight();
                    decoded.add(new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(
                            new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w))))).getText());
                }
            }
        }
        assertEquals(Arrays.asList("ABC-1", "ABC-2"), decoded);
    }
}
