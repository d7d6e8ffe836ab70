package com.alneza.barcode.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alneza.barcode.R;
import com.alneza.barcode.database.AppDatabase;
import com.alneza.barcode.database.entity.BarcodeEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import repository.BarcodeRepository;

/** The history screens over records saved the way the generate and scan screens save them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HistoryTest {
    private final BarcodeRepository repository = new BarcodeRepository(ApplicationProvider.getApplicationContext());

    @After
    public void closeDatabase() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        ((AppDatabase) field.get(null)).close();
        field.set(null, null);
    }

    /** Saves a record: text in note, type code in content, source in category, batch id in imagePath. */
    private long save(String text, String source, String batchId) throws Exception {
        BarcodeEntity entity = new BarcodeEntity();
        entity.setNote(text);
        entity.setContent("QR_CODE");
        entity.setCategory(source);
        if (batchId != null) {
            entity.setImagePath(batchId);
            entity.setThumbnailPath("批次一");
            entity.setDisplayText("BATCH_GENERATE");
        }
        CompletableFuture<Long> id = new CompletableFuture<>();
        repository.insert(entity, id::complete);
        return id.get(10, TimeUnit.SECONDS);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsCountGeneratedAndScannedApart() throws Exception {
        save("G-1", "GENERATE", null);
        save("G-2", "GENERATE", "b1");
        save("S-1", "SCAN", null);
        AnalyticsActivity activity = Robolectric.buildActivity(AnalyticsActivity.class).setup().get();
        waitFor(() -> text(activity, R.id.kc).equals("3"));
        assertEquals("2", text(activity, R.id.Qa));
        assertEquals("1", text(activity, R.id.Gb));
    }
}
