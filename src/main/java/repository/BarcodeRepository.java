/*
 * Wraps the history DAO so that screens can insert, update, delete and query barcode records.
 * Every callback method funnels through run, which submits the DAO call to one static
 * single-thread executor and hands the result, or a fixed fallback, to the callback on that worker
 * thread. isContentSaved, findByBatchId and queryStatistics only forward to another method.
 * getAllRecords alone skips the executor and returns the DAO's LiveData.
 */
package repository;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.alneza.barcode.database.AppDatabase;
import com.alneza.barcode.database.dao.BarcodeDao;
import com.alneza.barcode.database.entity.BarcodeEntity;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * History records (table barcode_history) for the screens. Every call runs on one background
 * thread shared by all instances, in call order, and answers on that thread; callers post to the
 * main thread themselves. A source is the record's category, "GENERATE" or "SCAN", and a batch is
 * the batch id that the writers keep in imagePath.
 */
public class BarcodeRepository {
    private static final String TAG = "BarcodeRepository";
    /**
     * Static, so every repository instance shares one worker. Its single thread runs calls from
     * any instance one at a time in submission order; for example, an insert followed by
     * checkSaved for the same content sees the inserted record.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface Callback<T> {
        void onResult(T result);
    }

    /**
     * Untyped variant used by queryStatistics; the result it receives is a StatisticsResult or
     * null.
     */
    public interface BarcodeQueryCallback {
        void onResult(Object result);
    }

    public static class StatisticsResult {
        public int totalCount;
        public int generateCount;
        public int scanCount;
        public int todayCount;
    }

    private final BarcodeDao dao;

    public BarcodeRepository(Context context) {
        this.dao = AppDatabase.getInstance(context).barcodeDao();
    }

    /** Runs work in the background; a failure answers failed (an insert: -1, a count: 0). */
    private <T> void run(Callable<T> work, T failed, Callback<T> callback) {
        EXECUTOR.execute(() -> {
            T result = failed;
            try {
                result = work.call();
            } catch (Exception e) {
                Log.e(TAG, "history query failed", e);
            }
            if (callback != null) callback.onResult(result);
        });
    }

    public void insert(BarcodeEntity entity, Callback<Long> callback) {
        // The callback gets the DAO's returned value, or -1 when the insert throws.
        run(() -> dao.insert(entity), -1L, callback);
    }

    public void update(BarcodeEntity entity, Callback<Void> callback) {
        run(() -> { dao.update(entity); return null; }, null, callback);
    }

    public void delete(BarcodeEntity entity, Callback<Void> callback) {
        run(() -> { dao.delete(entity); return null; }, null, callback);
    }

    public void findById(long id, Callback<BarcodeEntity> callback) {
        run(() -> dao.findById(id), null, callback);
    }

    public void findByContent(String content, String source, Callback<BarcodeEntity> callback) {
        run(() -> dao.findByContent(content, source), null, callback);
    }

    /**
     * Reuses the content lookup and reduces it to whether a record exists; a failed query answers
     * false.
     */
    public void checkSaved(String content, String source, Callback<Boolean> callback) {
        run(() -> dao.findByContent(content, source) != null, false, callback);
    }

    public void isContentSaved(String content, String source, Callback<Boolean> callback) {
        checkSaved(content, source, callback);
    }

    public void findByBatchId(String batchId, Callback<List<BarcodeEntity>> callback) {
        loadAllInBatch(batchId, callback);
    }

    public void loadAllInBatch(String batchId, Callback<List<BarcodeEntity>> callback) {
        // Same DAO query as loadBatchPage, called with page size -1 and offset 0.
        run(() -> dao.getBatch(batchId, -1, 0), null, callback);
    }

    public void loadBatchPage(String batchId, int pageSize, int offset, Callback<List<BarcodeEntity>> callback) {
        run(() -> dao.getBatch(batchId, pageSize, offset), null, callback);
    }

    public void countInBatch(String batchId, Callback<Integer> callback) {
        run(() -> dao.countInBatch(batchId), 0, callback);
    }

    public void deleteBatch(String batchId, Callback<Void> callback) {
        run(() -> { dao.deleteBatch(batchId); return null; }, null, callback);
    }

    /** Deletes the source's records that are not favourites. */
    public void deleteHistoryBySource(String source, Callback<Void> callback) {
        // The boolean tells the DAO which group to delete: false here, true in
        // deleteFavoritesBySource.
        run(() -> { dao.deleteBySource(source, false); return null; }, null, callback);
    }

    public void deleteFavoritesBySource(String source, Callback<Void> callback) {
        run(() -> { dao.deleteBySource(source, true); return null; }, null, callback);
    }

    /** Every record, newest first, updated on the main thread whenever the history changes. */
    public LiveData<List<BarcodeEntity>> getAllRecords() {
        // The DAO's LiveData is returned as is, without going through the executor or run's
        // fallback.
        return dao.getAll();
    }

    /** Counts all records, those of each source, and those created since midnight today. */
    public void getStatistics(Callback<StatisticsResult> callback) {
        run(() -> {
            // Zeroing the hour, minute, second and millisecond gives the start of the current day
            // in the default time zone; for example, 15:42:10.500 becomes 00:00:00.000.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            // The indices below read the counts in a fixed order: total, GENERATE, SCAN, then
            // those since midnight. The DAO must keep that order.
            int[] counts = dao.countStatistics("GENERATE", "SCAN", today.getTimeInMillis());
            StatisticsResult result = new StatisticsResult();
            result.totalCount = counts[0];
            result.generateCount = counts[1];
            result.scanCount = counts[2];
            result.todayCount = counts[3];
            return result;
        }, null, callback);
    }

    /**
     * Adapts the untyped callback by method reference; it receives a StatisticsResult, or null if
     * the query failed.
     */
    public void queryStatistics(BarcodeQueryCallback callback) {
        getStatistics(callback::onResult);
    }
}
