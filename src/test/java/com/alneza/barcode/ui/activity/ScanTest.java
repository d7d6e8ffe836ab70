/*
 * Covers scanning through the camera and through a picked image. The "camera.frame_file" system
 * property lists one or more PNG paths, joined by File.pathSeparator, which the camera reads as
 * frames. image() centres a code on a white 640×480 PNG in a temporary folder, and waitFor moves
 * the looper clock and real time forward together. The tests cover: a single scan through to
 * history and the editor; an EAN-13 that gains its check digit; continuous mode with two batch
 * saves; deleting after select-all with one row unticked; and a blank picked image. tearDown
 * clears the property and closes the database so that no state carries into the next test.
 */
package com.alneza.barcode.ui.activity;

import static com.alneza.barcode.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alneza.barcode.R;
import com.alneza.barcode.TestSupport;
import com.alneza.barcode.database.entity.BarcodeEntity;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;
import com.alneza.barcode.model.ScanResultItem;
import com.google.android.material.chip.ChipGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.barcode.BarcodeImageGenerator;
import app.barcode.BarcodeRenderer;
import repository.BarcodeRepository;

/** Scanning with the camera stand-in (frames from image files) and from a picked image. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Each test gets its own directory, deleted afterwards, so file names such as "a.png" can be
     * reused.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Granted before any activity is built, so checks for the camera permission pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        // System properties are process-wide; without this, a later test would read this test's
        // frames.
        System.clearProperty("camera.frame_file");
        // The repository opened in these tests uses the app database, which is closed here before
        // the next test.
        TestSupport.closeDatabase();
    }

    /** The QR code of the text, 300 px square. */
    private static Bitmap qr(String text) throws Exception {
        // A 300 px square leaves 170 px on each side and 90 px above and below once centred in the
        // 640×480 frame.
        BarcodeStyle style = new BarcodeStyle();
        style.setWidth(300);
        style.setHeight(300);
        return BarcodeRenderer.encodeQrCode(text, style);
    }

    /** A white PNG with the code in its middle, or blank when code is null. */
    private String image(String name, Bitmap code) throws Exception {
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        if (code != null) {
            // The float division centres the code: a 300×300 QR lands at (170, 90), and a 480×160
            // bar code at (80, 160).
            new Canvas(frame).drawBitmap(code, (640 - code.getWidth()) / 2f, (480 - code.getHeight()) / 2f, null);
        }
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the frame is stored with its exact pixels; the quality argument
            // has no effect for PNG.
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Lets the camera's frames, the analyzer thread and the history thread run until done holds;
     * real time goes on with the looper's, as the screen's pause between results reads the clock.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // At most 150 rounds of 200 ms, about 30 seconds on each clock, before the test fails with
        // "timed out".
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 150);
            // idleFor advances the looper's clock and runs the tasks that fall due, while the
            // sleep gives the background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(200);
        }
    }

    @Test
    public void singleScanOpensTheResultAndSavesItToHistory() throws Exception {
        String text = "https://example.com/scan?id=7";
        System.setProperty("camera.frame_file", image("qr.png", qr(text)));
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in
        // started[0] for use after the wait.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ScanResultActivity.class.getName(), started[0].getComponent().getClassName());
        // After a single scan, the scan screen must finish itself as it opens the result screen.
        assertTrue(scan.isFinishing());

        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, started[0]).setup().get();
        assertEquals(text, ((TextView) result.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("QR_CODE", ((TextView) result.findViewById(R.id.tv_barcode_type)).getText().toString());
        // Saving reports through a toast, which the test polls for because the write completes
        // asynchronously.
        result.findViewById(R.id.btn_favorite_action).performClick();
        waitFor(() -> "已保存到历史".equals(ShadowToast.getTextOfLatestToast()));

        BarcodeRepository repository = new BarcodeRepository(app);
        // await turns the repository callback into a return value; the lookup finds the row by the
        // scanned text and the "SCAN" source.
        BarcodeEntity saved = await(cb -> repository.findByContent(text, "SCAN", cb));
        assertNotNull(saved);
        // For a scanned row, getContent returns the format name and getTitle the detected kind, as
        // these asserts require.
        assertEquals("QR_CODE", saved.getContent());
        assertEquals("URL", saved.getTitle());
        // The convert button must open the QR code editor.
        result.findViewById(R.id.btn_convert_to_qr_code).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(QRCodeEditActivity.class.getName(), editor.getComponent().getClassName());
    }

    /** A scanned product code carries its check digit; the result screen draws it again in full. */
    @Test
    public void aScannedEan13IsDrawnAgainWithAllThirteenDigits() throws Exception {
        BarcodeStyle wide = new BarcodeStyle();
        wide.setWidth(480);
        wide.setHeight(160);
        System.setProperty("camera.frame_file", image("ean.png",
                BarcodeImageGenerator.createBarcode("590123412345", BarcodeType.EAN_13, wide)));
        Robolectric.buildActivity(ScanActivity.class).setup();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, started[0]).setup().get();
        // The thirteenth digit is the EAN-13 check digit. Odd positions 5+0+2+4+2+4 = 17, even
        // positions (9+1+3+1+3+5)×3 = 66, total 83, and (10 − 83 mod 10) mod 10 = 7.
        assertEquals("5901234123457", ((TextView) result.findViewById(R.id.tv_content)).getText().toString());
        ImageView preview = result.findViewById(R.id.iv_type_icon);
        // The preview image is drawn asynchronously, so the test polls until it is a
        // BitmapDrawable, then decodes it back to the full 13 digits.
        waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);
        assertEquals("5901234123457", TestSupport.decode(((BitmapDrawable) preview.getDrawable()).getBitmap()));
    }

    @Test
    public void continuousScanCollectsTwoCodesAndSavesTheUniqueOnesAsOneBatch() throws Exception {
        // The camera sees the first code for one frame, then the second one.
        String second = File.pathSeparator + image("b.png", qr("第二件 B-002"));
        // second begins with the separator, so repeat(9) appends nine more entries, all pointing
        // to b.png.
        System.setProperty("camera.frame_file", image("a.png", qr("第一件 A-001")) + second.repeat(9));
        // Continuous mode is switched on before the camera's first frame.
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).create();
        ScanActivity scan = controller.get();
        scan.findViewById(R.id.f9).performClick();
        // postCreate(null) and visible() complete the lifecycle that setup() would have run in one
        // call.
        controller.start().postCreate(null).resume().visible();
        TextView count = scan.findViewById(R.id.ka);
        waitFor(() -> "已扫描 2 条".contentEquals(count.getText()));
        // Two distinct codes give two unique entries, no duplicates and no invalid ones.
        assertEquals("不重复 2 · 重复 0 · 无效 0", ((TextView) scan.findViewById(R.id.Sb)).getText().toString());
        // Opens the batch screen with a "scan_results" list. The order of the list is not fixed by
        // the test, so its contents are compared as a set.
        scan.findViewById(R.id.W).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanResultBatchActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<ScanResultItem> items = intent.getParcelableArrayListExtra("scan_results");
        Set<String> contents = new HashSet<>();
        for (ScanResultItem item : items) contents.add(item.getContent());
        assertEquals(Set.of("第一件 A-001", "第二件 B-002"), contents);

        ScanResultBatchActivity batch = Robolectric.buildActivity(ScanResultBatchActivity.class, intent).setup().get();
        ChipGroup chips = batch.findViewById(R.id.h4);
        chips.getChildAt(1).performClick(); // 去重
        // The save asks for confirmation in a dialog; pressing its positive button saves both
        // rows, as the toast reports.
        batch.findViewById(R.id.m).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已保存 2 条".equals(ShadowToast.getTextOfLatestToast()));

        BarcodeRepository repository = new BarcodeRepository(app);
        BarcodeEntity first = await(cb -> repository.findByContent("第一件 A-001", "SCAN", cb));
        // The batch id is read through getImagePath. Both rows of the batch share it and have
        // "CONTINUOUS_SCAN" as their display text.
        List<BarcodeEntity> rows = await(cb -> repository.findByBatchId(first.getImagePath(), cb));
        assertEquals(2, rows.size());
        assertEquals("CONTINUOUS_SCAN", rows.get(0).getDisplayText());

        // A later scan of one saved code and a new one is saved again as a batch of its own.
        ScanResultItem known = new ScanResultItem("第一件 A-001", "QR_CODE");
        ScanResultItem fresh = new ScanResultItem("第三件 C-003", "QR_CODE");
        // The intent is copied so that only the scan list is replaced.
        ScanResultBatchActivity next = Robolectric.buildActivity(ScanResultBatchActivity.class, new Intent(intent)
                .putParcelableArrayListExtra("scan_results", new ArrayList<>(List.of(known, fresh)))).setup().get();
        // The screen learns asynchronously which items are already saved; the known one must be
        // marked, the new one not.
        waitFor(() -> next.isItemSaved(known));
        assertFalse(next.isItemSaved(fresh));
        next.findViewById(R.id.m).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // The latest toast already reads "已保存 2 条" from the first save, so the wait has to count
        // on a new toast rather than on the text.
        int toasts = ShadowToast.shownToastCount();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Both items are saved again, the known one included, and the two saves get different
        // batch ids.
        assertEquals("已保存 2 条", ShadowToast.getTextOfLatestToast());
        BarcodeEntity third = await(cb -> repository.findByContent("第三件 C-003", "SCAN", cb));
        assertNotEquals(first.getImagePath(), third.getImagePath());
    }

    @Test
    public void afterSelectAllARowTapUnticksItSoOnlyTheOtherIsDeleted() {
        ScanResultItem kept = new ScanResultItem("甲 A-1", "QR_CODE");
        ScanResultBatchActivity batch = Robolectric.buildActivity(ScanResultBatchActivity.class, new Intent(app, ScanResultBatchActivity.class)
                .putParcelableArrayListExtra("scan_results", new ArrayList<>(List.of(kept, new ScanResultItem("乙 B-2", "QR_CODE"))))).setup().get();
        // Selects every row; the tap that follows unticks row 0, and row 1's R.id.e4 mark stays
        // visible.
        batch.findViewById(R.id.q2).performClick();
        RecyclerView list = batch.findViewById(R.id.k8);
        EditorTestSupport.row(list, 0).performClick();
        assertEquals(View.VISIBLE, EditorTestSupport.row(list, 1).findViewById(R.id.e4).getVisibility());
        // Deletes after confirmation. Only row 1 ("乙 B-2") goes, leaving a count of "1" and "甲
        // A-1" as the first row.
        batch.findViewById(R.id.j0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) batch.findViewById(R.id.kc)).getText().toString());
        assertEquals("甲 A-1", ((TextView) EditorTestSupport.row(list, 0).findViewById(R.id.ia)).getText().toString());
    }

    @Test
    public void aPickedImageWithoutACodeSaysNothingWasFound() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // R.id.H0 starts an ACTION_PICK intent, whose result is fed back with the blank PNG as its
        // Uri.
        scan.findViewById(R.id.H0).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(image("blank.png", null)))));
        // With no code found, a toast appears, no activity is started and the scan screen stays
        // open.
        assertEquals("未识别到二维码/条形码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(scan.isFinishing());
    }
}
