/*
 * Exercises BarcodeCompleteActivity as the editor starts it: two CODE-128 contents, a serialized
 * default style and the batch flag. start() waits for the history-save toast, so every test begins
 * with both records saved. tapExport, export and latest then walk the file-name dialog, the format
 * list and the success dialog, always through ShadowDialog's latest dialog. Exports land in
 * MediaStore Downloads streams, or below Android Q in a file shared through the FileProvider.
 * tearDown restores the SDK level and the provider cache that such a test changes.
 */
package com.alneza.barcode.ui.activity;

import static com.alneza.barcode.TestSupport.await;
import static com.alneza.barcode.ui.activity.EditorTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.alneza.barcode.R;
import com.alneza.barcode.TestSupport;
import com.alneza.barcode.database.entity.BarcodeEntity;
import com.alneza.barcode.model.BarcodeItemData;
import com.alneza.barcode.model.BarcodeStyle;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.barcode.util.BarcodeStyleJson;
import repository.BarcodeRepository;

/** The complete screen as an editor starts it with a batch of two CODE-128 codes. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeCompleteActivityTest {
    /**
     * The real SDK level is captured so tearDown can undo the reflective change to this static
     * field. Otherwise the change would carry into later tests in the same process.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        TestSupport.closeDatabase();
        // The FileProvider keeps each authority's roots, which lie in this test's own folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Starts the screen and waits until its history save reports back. */
    private static BarcodeCompleteActivity start() throws Exception {
        ArrayList<BarcodeItemData> items = new ArrayList<>();
        items.add(new BarcodeItemData("ABC-1", null));
        items.add(new BarcodeItemData("ABC-2", null));
        Intent intent = new Intent()
                .putParcelableArrayListExtra("barcode_items_data", items)
                .putExtra("barcode_type", "CODE_128")
                .putExtra("style_json", BarcodeStyleJson.serializeStyle(new BarcodeStyle()))
                .putExtra("is_batch", true);
        BarcodeCompleteActivity activity = Robolectric.buildActivity(BarcodeCompleteActivity.class, intent).setup().get();
        // Records are saved in the background, and the toast counting 2 signals that both are in
        // the history.
        idleUntil(() -> "已保存 2 条到历史记录".equals(ShadowToast.getTextOfLatestToast()));
        return activity;
    }

    /** Taps 导出 and lets the file-name dialog show. */
    private static AlertDialog tapExport(BarcodeCompleteActivity activity) {
        activity.findViewById(R.id.btn_export).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return latest();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        TextView view = dialog.findViewById(android.R.id.message);
        // A dialog without a message view yields an empty string, so contains(ext) in export stays
        // false until the success dialog shows.
        return view == null ? "" : view.getText().toString();
    }

    /** Taps 导出, keeps the offered name, picks the format (0 TXT, 1 CSV, 2 PDF) and waits for 导出成功. */
    private static AlertDialog export(BarcodeCompleteActivity activity, int format, String ext) throws Exception {
        tapExport(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The name dialog gives way to a list of formats. Clicking with position and id equal to
        // the format index picks it, for example 2 for PDF.
        latest().getListView().performItemClick(null, format, format);
        // The export runs asynchronously. The success dialog is the one whose message names a file
        // with the expected extension.
        idleUntil(() -> latest().isShowing() && message(latest()).contains(ext));
        return latest();
    }

    @Test
    public void savesOneBatchOfTwoRecords() throws Exception {
        BarcodeCompleteActivity activity = start();
        assertEquals("共 2 个条形码", ((TextView) activity.findViewById(R.id.tv_batch_count)).getText().toString());

        BarcodeRepository repository = new BarcodeRepository(activity);
        List<BarcodeEntity> all = new ArrayList<>();
        repository.getAllRecords().observeForever(all::addAll);
        idleUntil(() -> !all.isEmpty());
        // All records of one batch share an image path, so the first record's path loads the whole
        // batch. The notes of that batch hold the contents in order.
        List<BarcodeEntity> batch = await(cb -> repository.loadAllInBatch(all.get(0).getImagePath(), cb));
        List<String> contents = new ArrayList<>();
        for (BarcodeEntity entity : batch) {
            assertEquals(2, entity.getBatchSize());
            contents.add(entity.getNote());
        }
        assertEquals(Arrays.asList("ABC-1", "ABC-2"), contents);

        // Turning the screen recreates it from its saved state; the batch is not saved again.
        Robolectric.buildActivity(BarcodeCompleteActivity.class, activity.getIntent()).setup(new Bundle());
        // The pause gives any save from the recreated screen time to run in the background. A
        // repeated save would raise the total above 2.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        BarcodeRepository.StatisticsResult stats = await(repository::getStatistics);
        assertEquals(2, stats.totalCount);
    }

    @Test
    public void exportsTxtCsvAndPdfWithBothCodes() throws Exception {
        BarcodeCompleteActivity activity = start();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The resolver's insert ids are set so that the three exports, in the order TXT, CSV, PDF,
        // get ids 1, 2 and 3. The output streams for those ids are registered below.
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream[] files = new ByteArrayOutputStream[3];
        for (int i = 0; i < 3; i++) {
            files[i] = new ByteArrayOutputStream();
            resolver.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/" + (i + 1)), files[i]);
        }
        export(activity, 0, ".txt").dismiss();
        export(activity, 1, ".csv").dismiss();
        export(activity, 2, ".pdf").dismiss();

        assertEquals("ABC-1\nABC-2\n", files[0].toString("UTF-8"));
        // The CSV starts with a byte-order mark, then one numbered line per code with the content
        // quoted and the type written as CODE-128.
        assertEquals("\ufeff序号,内容,类型\n1,\"ABC-1\",CODE-128\n2,\"ABC-2\",CODE-128\n", files[1].toString("UTF-8"));
        List<String> decoded = new ArrayList<>();
        // Each image embedded in the PDF is decoded back to its content, and page order gives
        // ABC-1 then ABC-2.
        try (PDDocument document = Loader.loadPDF(files[2].toByteArray())) {
            for (PDPage page : document.getPages()) {
                for (COSName name : page.getResources().getXObjectNames()) {
                    BufferedImage image = ((PDImageXObject) page.getResources().getXObject(name)).getImage();
                    int w = image.getWidth(), h = image.getHeight();
                    // getRGB with offset 0 and scan width w returns the pixels row by row. That is
                    // the layout handed to the decoder along with the width and height.
                    decoded.add(TestSupport.decode(w, h, image.getRGB(0, 0, w, h, null, 0, w)));
                }
            }
        }
        assertEquals(Arrays.asList("ABC-1", "ABC-2"), decoded);
    }

    @Test
    public void exportWithEmptyFileNameStaysInTheDialog() throws Exception {
        AlertDialog nameDialog = tapExport(start());
        ((EditText) nameDialog.findViewById(R.id.et_file_name)).setText("  ");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
        assertTrue(nameDialog.isShowing());
        // The same dialog instance is still the latest one, so no format list was opened over it.
        assertTrue(latest() == nameDialog);
    }

    /** Below Android Q the export is a file in Downloads; sharing it hands out a content:// Uri that reads back. */
    @Test
    public void sharesABelowQExportThroughTheFileProvider() throws Exception {
        BarcodeCompleteActivity activity = start();
        // The SDK level is lowered only after start. The history save therefore ran at the real
        // level, and only the export takes the below-Q path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        // As on a device, the public Download folder lies in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The positive button of the success dialog shares the exported file.
        export(activity, 0, ".txt").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and the stream Uri sits on that inner
        // intent.
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.alneza.barcode.fileprovider", shared.getScheme() + "://" + shared.getAuthority());
        assertEquals("ABC-1\nABC-2\n", new String(
                activity.getContentResolver().openInputStream(shared).readAllBytes(), StandardCharsets.UTF_8));
    }

    /** 分享 → 分享条码图片 hands both PNGs from the cache as readable content:// Uris. */
    @Test
    public void sharesBothImagesThroughTheFileProvider() throws Exception {
        BarcodeCompleteActivity activity = start();
        activity.findViewById(R.id.btn_share).performClick();
        // Item 1 of the share list is the image choice. The images are written before the chooser
        // starts, so the wait polls for a started activity.
        latest().getListView().performItemClick(null, 1, 1);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        List<Uri> images = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, images.size());
        for (Uri image : images) {
            assertEquals("com.alneza.barcode.fileprovider", image.getAuthority());
            // Each Uri must open through the resolver and yield a non-empty file.
            assertTrue(activity.getContentResolver().openInputStream(image).readAllBytes().length > 0);
        }
    }
}
