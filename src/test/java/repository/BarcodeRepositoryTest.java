/*
 * Exercises BarcodeRepository against a Robolectric database, using records shaped like the app's
 * own. It checks lookups by text and source, batch queries and paging, statistics, and the
 * LiveData history list. It also covers source-wide deletes that spare or remove favourites, and
 * the answer to a failed insert. Every call is asynchronous with a callback, so the tests go
 * through await, and the database is closed after each test so the next one starts empty.
 */
package repository;

import static com.alneza.barcode.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.test.core.app.ApplicationProvider;

import com.alneza.barcode.TestSupport;
import com.alneza.barcode.database.entity.BarcodeEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class BarcodeRepositoryTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own repository.
     */
    private final BarcodeRepository repository = new BarcodeRepository(ApplicationProvider.getApplicationContext());

    /** Each test gets a database in its own application's files. */
    @After
    public void closeDatabase() throws Exception {
        TestSupport.closeDatabase();
    }

    static void done(Consumer<BarcodeRepository.Callback<Void>> call) throws Exception {
        // This is for calls whose callback carries no value; it only waits until they complete.
        await(call);
    }

    /** A record as the scan and generate screens write it: text in note, source in category, batch id in imagePath. */
    static BarcodeEntity record(String text, String source, String batchId, int position) {
        BarcodeEntity entity = new BarcodeEntity();
        entity.setNote(text);
        entity.setContent("QR_CODE");
        entity.setCategory(source);
        entity.setImagePath(batchId);
        // The record's position within its batch is kept in colorIndex.
        entity.setColorIndex(position);
        return entity;
    }

    /**
     * LiveData delivers on the main looper, so each round idles it and then tests the newest list.
     * 500 rounds of 20 ms give about 10 s before failing. Earlier lists may be stale, which is why
     * only the last one is tested.
     */
    static List<BarcodeEntity> observeUntil(LiveData<List<BarcodeEntity>> data, Predicate<List<BarcodeEntity>> done) throws Exception {
        List<List<BarcodeEntity>> seen = new ArrayList<>();
        Observer<List<BarcodeEntity>> observer = seen::add;
        data.observeForever(observer);
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (!seen.isEmpty() && done.test(seen.get(seen.size() - 1))) return seen.get(seen.size() - 1);
                Thread.sleep(20);
            }
            throw new AssertionError("history list never matched; last seen " + seen);
        } finally {
            // The observer is removed in every case so it stops receiving lists once this call
            // returns.
            data.removeObserver(observer);
        }
    }

    @Test
    public void savedRecordIsFoundByContentAndBatchCountedAndGoneAfterDelete() throws Exception {
        BarcodeEntity first = record("4006381333931", "SCAN", "batch-1", 1);
        BarcodeEntity second = record("https://example.com", "SCAN", "batch-1", 2);
        BarcodeEntity generated = record("hello", "GENERATE", null, 0);
        // Two days old, it counts toward the total but not toward today: the statistics come to 3
        // total, 1 generated, 2 scanned and 2 today.
        generated.setCreatedAt(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        long firstId = await(cb -> repository.insert(first, cb));
        long secondId = await(cb -> repository.insert(second, cb));
        long generatedId = await(cb -> repository.insert(generated, cb));
        assertTrue(generatedId > 0);

        BarcodeEntity found = await(cb -> repository.findByContent("4006381333931", "SCAN", cb));
        assertEquals(firstId, found.getRowId());
        // The same text under another source is not found, because lookups match text and source
        // together.
        BarcodeEntity otherSource = await(cb -> repository.findByContent("4006381333931", "GENERATE", cb));
        assertNull(otherSource);
        assertTrue(await(cb -> repository.checkSaved("https://example.com", "SCAN", cb)));
        List<BarcodeEntity> batch = await(cb -> repository.findByBatchId("batch-1", cb));
        // The batch comes back in insertion order, first and then second.
        assertEquals(List.of(firstId, secondId), List.of(batch.get(0).getRowId(), batch.get(1).getRowId()));
        int inBatch = await(cb -> repository.countInBatch("batch-1", cb));
        assertEquals(2, inBatch);
        // With 1 and 1, the second record of the batch comes back.
        List<BarcodeEntity> secondPage = await(cb -> repository.loadBatchPage("batch-1", 1, 1, cb));
        assertEquals("https://example.com", secondPage.get(0).getNote());

        BarcodeRepository.StatisticsResult stats = await(repository::getStatistics);
        assertEquals(List.of(3, 1, 2, 2), List.of(stats.totalCount, stats.generateCount, stats.scanCount, stats.todayCount));
        assertEquals(3, observeUntil(repository.getAllRecords(), list -> list.size() == 3).size());

        done(cb -> repository.delete(found, cb));
        BarcodeEntity deleted = await(cb -> repository.findByContent("4006381333931", "SCAN", cb));
        assertNull(deleted);
        assertFalse(await(cb -> repository.isContentSaved("4006381333931", "SCAN", cb)));
        CompletableFuture<Object> after = new CompletableFuture<>();
        // The untyped variant answers with an Object holding a StatisticsResult, and it is awaited
        // with a 10 s timeout.
        repository.queryStatistics(after::complete);
        stats = (BarcodeRepository.StatisticsResult) after.get(10, TimeUnit.SECONDS);
        // After one scan is deleted, the totals are 2 overall and 1 scan.
        assertEquals(List.of(2, 1), List.of(stats.totalCount, stats.scanCount));
        List<BarcodeEntity> left = observeUntil(repository.getAllRecords(), list -> list.size() == 2);
        // The history list no longer contains the deleted row id.
        assertTrue(left.stream().noneMatch(e -> e.getRowId() == firstId));
    }

    @Test
    public void deletingHistoryOfASourceSparesItsFavouritesAndTheOtherSource() throws Exception {
        BarcodeEntity favourite = record("kept", "SCAN", null, 0);
        favourite.setFavorite(true);
        for (BarcodeEntity e : List.of(favourite, record("dropped", "SCAN", null, 0), record("generated", "GENERATE", null, 0))) {
            long id = await(cb -> repository.insert(e, cb));
        }

        // Only the non-favourite SCAN row goes; the favourite and the GENERATE row stay.
        done(cb -> repository.deleteHistoryBySource("SCAN", cb));
        assertFalse(await(cb -> repository.checkSaved("dropped", "SCAN", cb)));
        assertTrue(await(cb -> repository.checkSaved("kept", "SCAN", cb)));
        assertTrue(await(cb -> repository.checkSaved("generated", "GENERATE", cb)));

        // This call removes the favourite SCAN row and still leaves the other source untouched.
        done(cb -> repository.deleteFavoritesBySource("SCAN", cb));
        assertFalse(await(cb -> repository.checkSaved("kept", "SCAN", cb)));
        assertTrue(await(cb -> repository.checkSaved("generated", "GENERATE", cb)));
    }

    @Test
    public void aFailedInsertAnswersMinusOne() throws Exception {
        BarcodeEntity entity = record("once", "SCAN", null, 0);
        long id = await(cb -> repository.insert(entity, cb));
        // The entity now carries the row id it was saved under.
        entity.setRowId(id);
        long again = await(cb -> repository.insert(entity, cb));
        // Inserting the same entity again yields -1 instead of a new id.
        assertEquals(-1L, again);
    }
}
