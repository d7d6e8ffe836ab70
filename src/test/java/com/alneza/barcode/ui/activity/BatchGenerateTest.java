/*
 * Covers batch generation end to end. Lines come from typing or auto-numbering on
 * BatchGenerateActivity, or from files picked on FileImportActivity, and then pass through
 * BarcodeEditActivity to BarcodeCompleteActivity, whose saved history rows the tests read. Imports
 * travel through the ImportDataManager singleton and the main screen, which forwards to the batch
 * screen. Results are faked with receiveResult and the main looper is idled after each change. The
 * database is closed after every test, and imported files live in a temporary folder.
 */
package com.alneza.barcode.ui.activity;

import static com.alneza.barcode.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alneza.barcode.R;
import com.alneza.barcode.StartApp;
import com.alneza.barcode.TestSupport;
import com.alneza.barcode.database.entity.BarcodeEntity;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;
import com.alneza.barcode.model.ImportedBarcode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.barcode.BarcodeImageGenerator;
import app.barcode.util.ImportDataManager;
import repository.BarcodeRepository;

/** Batch generation: typed lines, auto-numbering and imported files. */
@RunWith(RobolectricTestRunner.class)
public class BatchGenerateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    @Test
    public void tenTypedLinesBecomeOneBatchOfTen() throws Exception {
        BatchGenerateActivity batch = openBatch("CODE_128");
        // A HashSet leaves the joined line order unspecified, which is why the notes are compared
        // as a set below.
        Set<String> lines = new HashSet<>();
        for (int i = 1; i <= 10; i++) lines.add("ITEM-" + i);
        type(batch, R.id.G4, String.join("\n", lines));
        List<BarcodeEntity> rows = new ArrayList<>();
        BarcodeCompleteActivity complete = throughEditorAndComplete(batch, rows);
        assertEquals("共 10 个条形码", text(complete, R.id.tv_batch_count));
        EditorTestSupport.idleUntil(() -> rows.size() == 10);
        // A single distinct image path means the ten records were saved as one batch.
        assertEquals(1, rows.stream().map(BarcodeEntity::getImagePath).distinct().count());
        assertEquals(lines, rows.stream().map(BarcodeEntity::getNote).collect(Collectors.toSet()));
    }

    @Test
    public void autoNumberFillsPrefixedSteppedLines() {
        BatchGenerateActivity batch = openBatch("CODE_128");
        batch.findViewById(R.id.v).performClick();
        // The auto-number screen is started for a result. The test builds it from that request and
        // later returns its result by hand.
        Intent request = shadowOf(batch).getNextStartedActivityForResult().intent;
        AutoNumberActivity auto = Robolectric.buildActivity(AutoNumberActivity.class, request).setup().get();
        idle();
        type(auto, R.id.et_prefix, "SN-");
        type(auto, R.id.et_start_number, "8");
        type(auto, R.id.et_step, "5");
        type(auto, R.id.et_digits, "4");
        type(auto, R.id.et_count, "3");
        auto.findViewById(R.id.btn_generate).performClick();
        ShadowActivity shadow = shadowOf(auto);
        shadowOf(batch).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        // Worked: prefix SN-, start 8, step 5 and count 3 give 8, 13 and 18, which four digits pad
        // to 0008, 0013 and 0018.
        assertEquals("SN-0008\nSN-0013\nSN-0018", text(batch, R.id.G4));
        // The counter shows the three lines against 2000.
        assertEquals("条码数 3/2000", text(batch, R.id.E9));
    }

    @Test
    public void lineTheTypeRefusesIsReported() {
        BatchGenerateActivity batch = openBatch("EAN_13");
        type(batch, R.id.G4, "690123456789\n69012345\n690123456790");
        batch.findViewById(R.id.h1).performClick();
        assertEquals("第 2 行：EAN-13 必须输入12位数字（第13位校验位由系统自动生成）\n内容：69012345",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(batch).getNextStartedActivity());
    }

    /**
     * The chosen columns reach the batch screen through the main screen; the embedded column is
     * drawn into the images that the complete screen saves.
     */
    @Test
    public void csvWithHeaderImportsChosenColumnsAndSavesTheEmbeddedText() throws Exception {
        FileImportActivity screen = pickFile("codes.csv", "名称,条码\nApple,690123456789\nPear,690123456790\n", "UTF-8");
        RecyclerView columns = screen.findViewById(R.id.rv_columns);
        usage(columns, 1, 1); // 条码内容
        usage(columns, 0, 1); // 内嵌内容, the other choice once a column holds the code
        // Only the code column becomes imported contents. The type the screen was started with,
        // EAN_13, stays with the import.
        Intent toMain = importAndRead(screen, "690123456789", "690123456790");
        assertEquals("EAN_13", ImportDataManager.getInstance().getBarcodeType());

        Activity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        StartApp.idle(1000);
        // The main screen may start other activities first, so the loop drains started intents
        // until it reaches the one for the batch screen.
        Intent toBatch;
        do toBatch = shadowOf(main).getNextStartedActivity();
        while (!BatchGenerateActivity.class.getName().equals(toBatch.getComponent().getClassName()));
        BatchGenerateActivity batch = Robolectric.buildActivity(BatchGenerateActivity.class, toBatch).setup().get();
        List<BarcodeEntity> rows = new ArrayList<>();
        throughEditorAndComplete(batch, rows);
        EditorTestSupport.idleUntil(() -> rows.size() == 2);

        BarcodeStyle embedding = new BarcodeStyle();
        embedding.setShowEmbedContent(true);
        BarcodeEntity apple = rows.stream().filter(r -> "690123456789".equals(r.getNote())).findFirst().get();
        // The saved image is read from the path held in the record's format field.
        Bitmap saved = BitmapFactory.decodeFile(apple.getFormat());
        // The saved bitmap matches one drawn with the Apple name embedded and differs from a plain
        // EAN-13. This shows the second column reached the image.
        assertTrue(saved.sameAs(BarcodeImageGenerator.createBarcodeWithContent("690123456789", BarcodeType.EAN_13, embedding, "Apple")));
        assertFalse(saved.sameAs(BarcodeImageGenerator.createBarcode("690123456789", BarcodeType.EAN_13, new BarcodeStyle())));
    }

    /** Text typed over an imported list is what the editor gets, not the list. */
    @Test
    public void textEditedAfterAnImportGoesToTheEditor() {
        Intent start = new Intent(ApplicationProvider.getApplicationContext(), BatchGenerateActivity.class)
                .putExtra("entry_source", "barcode").putExtra("barcode_type", "CODE_128")
                .putExtra("contents", new String[]{"ITEM-1", "ITEM-2"});
        BatchGenerateActivity batch = Robolectric.buildActivity(BatchGenerateActivity.class, start).setup().get();
        // Idling lets the screen fill the text box from the contents extra before the test
        // overwrites it.
        idle();
        assertEquals("ITEM-1\nITEM-2", text(batch, R.id.G4));
        type(batch, R.id.G4, "ITEM-3");
        batch.findViewById(R.id.h1).performClick();
        // The editor receives only the typed line, not the two prefilled contents.
        assertArrayEquals(new String[]{"ITEM-3"}, shadowOf(batch).getNextStartedActivity().getStringArrayExtra("contents"));
    }

    /** Taps 生成, finishes in the editor and opens the complete screen; rows follow the history. */
    private static BarcodeCompleteActivity throughEditorAndComplete(BatchGenerateActivity batch, List<BarcodeEntity> rows) {
        batch.findViewById(R.id.h1).performClick();
        BarcodeEditActivity editor = Robolectric.buildActivity(BarcodeEditActivity.class,
                shadowOf(batch).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.btn_done).performClick();
        BarcodeCompleteActivity complete = Robolectric.buildActivity(BarcodeCompleteActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // Each history emission replaces the list, so rows mirrors the latest records and the
        // waits can compare its size.
        new BarcodeRepository(complete).getAllRecords().observeForever(list -> {
            rows.clear();
            rows.addAll(list);
        });
        return complete;
    }

    private static void usage(RecyclerView columns, int column, int choice) {
        ((Spinner) columns.findViewHolderForAdapterPosition(column).itemView.findViewById(R.id.W8)).setSelection(choice);
        // The idle lets each selection take effect before the next choice is made.
        idle();
    }

    @Test
    public void gbkTextFileReadsRight() throws Exception {
        // GBK bytes with CRLF endings and a blank line must import as exactly two codes, read in
        // the right charset.
        FileImportActivity screen = pickFile("codes.txt", "苹果\r\n\r\n香蕉\r\n", "GBK");
        importAndRead(screen, "苹果", "香蕉");
    }

    private FileImportActivity pickFile(String name, String text, String charset) throws Exception {
        File file = new File(tmp.getRoot(), name);
        // The text is stored as bytes in the given charset, so the import has to decode those
        // bytes itself.
        Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
        Intent start = new Intent(ApplicationProvider.getApplicationContext(), FileImportActivity.class)
                .putExtra("barcode_type", "EAN_13").putExtra("entry_source", "barcode");
        FileImportActivity screen = Robolectric.buildActivity(FileImportActivity.class, start).setup().get();
        screen.findViewById(R.id.btn_pick_file).performClick();
        // The file chooser is never shown, and its result is faked with the file's Uri.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        return screen;
    }

    /** Imports and returns the page opened next; the imported contents must be the file's codes. */
    private Intent importAndRead(FileImportActivity screen, String... expected) {
        screen.findViewById(R.id.btn_import).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // A finished import opens MainActivity next.
        assertEquals("com.alneza.barcode.ui.activity.MainActivity", next.getComponent().getClassName());
        List<String> contents = new ArrayList<>();
        // The imported contents are read from the ImportDataManager singleton and must appear in
        // file order.
        for (ImportedBarcode b : ImportDataManager.getInstance().getImportedBarcodes()) contents.add(b.getContent());
        assertEquals(List.of(expected), contents);
        return next;
    }

    private static BatchGenerateActivity openBatch(String type) {
        Intent start = new Intent(ApplicationProvider.getApplicationContext(), BatchGenerateActivity.class)
                .putExtra("initial_barcode_type", type).putExtra("entry_source", "barcode");
        BatchGenerateActivity batch = Robolectric.buildActivity(BatchGenerateActivity.class, start).setup().get();
        idle();
        return batch;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
