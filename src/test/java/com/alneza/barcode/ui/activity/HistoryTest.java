/*
 * Robolectric tests of the history list, batch detail, record detail and statistics screens. Each
 * test seeds records directly through BarcodeRepository and then drives the real activity. save
 * writes a record in the field layout the app uses and fills the batch fields only when a batch id
 * is given. shown and row read the visible rows from whichever list the activity hosts, and
 * openHistory waits until that list has an exact row count. Assertions then check either the
 * screen or the stored records through find and countInBatch.
 */
package com.alneza.barcode.ui.activity;

import static com.alneza.barcode.TestSupport.await;
import static com.alneza.barcode.TestSupport.text;
import static com.alneza.barcode.ui.activity.EditorTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import androidx.test.core.app.ApplicationProvider;

import com.alneza.barcode.R;
import com.alneza.barcode.TestSupport;
import com.alneza.barcode.database.entity.BarcodeEntity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import repository.BarcodeRepository;

/** The history screens over records saved the way the generate and scan screens save them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Built on the application context and shared by the saves, lookups and batch counts of a
     * single test.
     */
    private final BarcodeRepository repository = new BarcodeRepository(ApplicationProvider.getApplicationContext());

    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    /** Saves a record: text in note, type code in content, source in category, batch id in imagePath. */
    private long save(String text, String source, String batchId) throws Exception {
        BarcodeEntity entity = new BarcodeEntity();
        entity.setNote(text);
        entity.setContent("QR_CODE");
        entity.setCategory(source);
        // Only batched records get the label in thumbnailPath and the BATCH_GENERATE marker in
        // displayText; with a null batch id all three fields stay unset and the record lists on
        // its own.
        if (batchId != null) {
            entity.setImagePath(batchId);
            entity.setThumbnailPath("批次一");
            entity.setDisplayText("BATCH_GENERATE");
        }
        // await blocks until the insert callback delivers the new row's id, which tests keep so
        // they can look the record up later.
        return await(cb -> repository.insert(entity, cb));
    }

    private BarcodeEntity find(long id) {
        CompletableFuture<BarcodeEntity> found = new CompletableFuture<>();
        // join blocks the caller until the findById callback has completed the future, which lets
        // idleUntil conditions poll the stored record directly.
        repository.findById(id, found::complete);
        return found.join();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> shown(Activity activity) {
        // Picks the list by activity type: HistoryActivity's list is looked up by e8, and any
        // other activity's by recycler_view.
        RecyclerView list = activity.findViewById(activity instanceof HistoryActivity ? R.id.e8 : R.id.recycler_view);
        // Laying the list out first makes the adapter bind children; only attached children are
        // read, so rows beyond one screen are not counted.
        EditorTestSupport.layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView record = row.findViewById(R.id.Xb);
            // A row with an Xb view contributes that text. Any other row contributes two texts
            // joined by a space, which is how a batch row yields strings such as 批次一 2条 for two
            // records in one batch.
            rows.add(record != null ? record.getText().toString()
                    : ((TextView) row.findViewById(R.id.N9)).getText() + " " + ((TextView) row.findViewById(R.id.K9)).getText());
        }
        return rows;
    }

    private static View row(Activity activity, int index) {
        RecyclerView list = activity.findViewById(activity instanceof HistoryActivity ? R.id.e8 : R.id.recycler_view);
        // Unlike shown, this does not lay the list out, so it relies on an earlier shown or
        // idleUntil call having already bound the children.
        return list.getChildAt(index);
    }

    private static HistoryActivity openHistory(int rows) throws Exception {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The wait requires an exact count, so a wrong expected count ends in idleUntil's
        // AssertionError instead of an assert message.
        idleUntil(() -> shown(activity).size() == rows);
        return activity;
    }

    @Test
    public void listsThreeRecordsAsOneRecordAndOneBatch() throws Exception {
        save("HELLO", "GENERATE", null);
        save("ITEM-A", "GENERATE", "b1");
        save("ITEM-B", "GENERATE", "b1");
        // Three records become two rows: HELLO on its own, and ITEM-A with ITEM-B grouped under
        // batch id b1. Sets are compared because the test does not fix the row order.
        HistoryActivity activity = openHistory(2);
        assertEquals(new HashSet<>(Arrays.asList("HELLO", "批次一 2条")), new HashSet<>(shown(activity)));
    }

    @Test
    public void searchNarrowsByContent() throws Exception {
        save("APPLE-1", "GENERATE", null);
        save("BANANA-2", "GENERATE", null);
        HistoryActivity activity = openHistory(2);
        activity.findViewById(R.id.p2).performClick();
        ((EditText) activity.findViewById(R.id.f5)).setText("apple");
        // The search text is lower case while the record is APPLE-1, so the wait only ends if
        // matching ignores case and BANANA-2 drops out of the list.
        idleUntil(() -> shown(activity).equals(Arrays.asList("APPLE-1")));
    }

    @Test
    public void favouritingMovesARecordUnderFavourites() throws Exception {
        long id = save("STAR-1", "GENERATE", null);
        HistoryActivity activity = openHistory(1);
        BottomNavigationView tabs = activity.findViewById(R.id.h);
        // The p7 tab must first list nothing, showing the record is not yet there. The test then
        // returns to q7, taps A0 on the record's row, and expects p7 to list it.
        tabs.setSelectedItemId(R.id.p7);
        idleUntil(() -> shown(activity).isEmpty());
        tabs.setSelectedItemId(R.id.q7);
        idleUntil(() -> shown(activity).size() == 1);
        row(activity, 0).findViewById(R.id.A0).performClick();
        // Polling the stored record rather than the screen confirms the tap wrote the favourite
        // flag before the tab is checked.
        idleUntil(() -> find(id).getFavorite());
        tabs.setSelectedItemId(R.id.p7);
        idleUntil(() -> shown(activity).equals(Arrays.asList("STAR-1")));
    }

    @Test
    public void deletingABatchRemovesItsRecords() throws Exception {
        save("ONE", "GENERATE", null);
        save("B-1", "GENERATE", "b1");
        save("B-2", "GENERATE", "b1");
        HistoryActivity activity = openHistory(2);
        int batch = shown(activity).indexOf("批次一 2条");
        row(activity, batch).findViewById(R.id.T0).performClick();
        // After the T0 tap, item 0 of the list dialog is chosen. The looper is then idled so the
        // next dialog exists before its positive button is pressed.
        latest().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shown(activity).equals(Arrays.asList("ONE")));
        // Checks the store as well as the screen: countInBatch must report no records left under
        // b1.
        int left = await(cb -> repository.countInBatch("b1", cb));
        assertEquals(0, left);
    }

    @Test
    public void detailShowsTheContentAndExportsIt() throws Exception {
        long id = save("DETAIL-42", "SCAN", null);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), DetailActivity.class).putExtra("entity_id", id);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        idleUntil(() -> text(activity, R.id.tv_content).equals("DETAIL-42"));
        // The record was saved with type code QR_CODE, so this is the label that code must show as
        // on tv_type.
        assertEquals("二维码", text(activity, R.id.tv_type));

        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The output stream is registered in advance for the Downloads URI the export's insert is
        // expected to return, so the exported bytes land in this in-memory buffer.
        resolver.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), file);
        activity.findViewById(R.id.btn_export).performClick();
        latest().getListView().performItemClick(null, 0, 0);
        // The export must write exactly the content followed by one newline; any other text keeps
        // the wait going until it fails.
        idleUntil(() -> file.toString().equals("DETAIL-42\n"));
    }

    @Test
    public void aRenamedBatchShowsItsNewNameInTheList() throws Exception {
        save("B-1", "GENERATE", "b1");
        HistoryActivity history = openHistory(1);
        // A batch with a single record still lists as a batch row, with its label and a count of
        // one.
        assertEquals(Arrays.asList("批次一 1条"), shown(history));
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BatchHistoryDetailActivity.class).putExtra("batch_id", "b1");
        BatchHistoryDetailActivity batch = Robolectric.buildActivity(BatchHistoryDetailActivity.class, intent).setup().get();
        idleUntil(() -> shown(batch).size() == 1);
        batch.findViewById(R.id.iv_edit_batch_name).performClick();
        ((EditText) ((ViewGroup) latest().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("入库单 12");
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The history screen opened before the rename is the one polled, so its list must pick up
        // the new name without being reopened.
        idleUntil(() -> shown(history).equals(Arrays.asList("入库单 12 1条")));
    }

    @Test
    public void batchScreenStarsARecord() throws Exception {
        long id = save("B-1", "GENERATE", "b1");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BatchHistoryDetailActivity.class).putExtra("batch_id", "b1");
        BatchHistoryDetailActivity activity = Robolectric.buildActivity(BatchHistoryDetailActivity.class, intent).setup().get();
        idleUntil(() -> shown(activity).size() == 1);
        row(activity, 0).findViewById(R.id.A0).performClick();
        idleUntil(() -> find(id).getFavorite());
    }

    /** After a deletion on the first page of a long batch, the next page brings every other record. */
    @Test
    public void aLongBatchPagesOnWholeAfterADeletion() throws Exception {
        for (int i = 0; i < 60; i++) save("B-" + i, "GENERATE", "b1");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BatchHistoryDetailActivity.class).putExtra("batch_id", "b1");
        BatchHistoryDetailActivity batch = Robolectric.buildActivity(BatchHistoryDetailActivity.class, intent).setup().get();
        RecyclerView list = batch.findViewById(R.id.recycler_view);
        // Sixty records in one batch are more than the first load, which must bring exactly 50.
        idleUntil(() -> list.getAdapter().getItemCount() == 50);
        row(batch, 0).findViewById(R.id.T0).performClick();
        latest().getListView().performItemClick(null, 0, 0);
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the first row leaves 49 loaded out of 59 remaining records.
        idleUntil(() -> list.getAdapter().getItemCount() == 49);
        // Position 48 is the last loaded row; scrolling there is what asks the list for the next
        // page.
        list.scrollToPosition(48);
        idleUntil(() -> {
            // Laying the list out inside the condition rebinds the rows near the end on every
            // round. The total must reach exactly 59, meaning every remaining record arrives once,
            // with none skipped or repeated.
            EditorTestSupport.layout(list);
            return list.getAdapter().getItemCount() == 59;
        });
    }

    @Test
    public void statisticsCountGeneratedAndScannedApart() throws Exception {
        save("G-1", "GENERATE", null);
        save("G-2", "GENERATE", "b1");
        save("S-1", "SCAN", null);
        AnalyticsActivity activity = Robolectric.buildActivity(AnalyticsActivity.class).setup().get();
        // kc must show the total of 3. The two views checked below must read 2 for the GENERATE
        // records, batched or not, and 1 for the SCAN record.
        idleUntil(() -> text(activity, R.id.kc).equals("3"));
        assertEquals("2", text(activity, R.id.Qa));
        assertEquals("1", text(activity, R.id.Gb));
    }
}
