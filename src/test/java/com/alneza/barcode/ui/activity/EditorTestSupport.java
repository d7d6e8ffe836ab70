/*
 * Helpers shared by the generate and editor screen tests. One helper waits for background results
 * by repeatedly draining the main looper. Another lays a view out at a fixed 1080 by 1920 pixels
 * so RecyclerViews bind their rows, and two more read a bound row and the bitmap it shows. The
 * rest follow an editor's completion intent through the complete screen to the image it saved to
 * history, and save a style template as a blocking call. Every helper that waits relies on the
 * main looper being idled from the test thread.
 */
package com.alneza.barcode.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alneza.barcode.R;
import com.alneza.barcode.TestSupport;
import com.alneza.barcode.database.entity.BarcodeEntity;
import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.model.BarcodeStyle;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.barcode.util.BarcodeTemplateRepository;
import repository.BarcodeRepository;

/** Shared steps of the generate and editor screen tests. */
final class EditorTestSupport {
    private EditorTestSupport() { }

    /** Runs the main looper until the condition holds; background work posts back to it. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 20 ms sleep between rounds, so a condition gets roughly
        // ten seconds of wall time before the AssertionError; the sleep gives background threads
        // time to finish and post back.
        for (int i = 0; i < 500; i++) {
            // Draining comes before the check, so a condition that already holds after one drain
            // returns without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition never met");
    }

    /** Lays a view out on a phone-sized screen so that lists create their rows. */
    static void layout(View view) {
        // EXACTLY specs force the size no matter what parent the view has, which is what lets a
        // detached RecyclerView create and bind holders for the rows that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static View row(RecyclerView list, int position) {
        layout(list);
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so a
        // position beyond what fits in 1920 pixels fails here with NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The code image an editor row shows. */
    static Bitmap shownCode(RecyclerView list, int position) {
        ImageView image = row(list, position).findViewById(R.id.I5);
        // The cast assumes the row's image holds a BitmapDrawable; any other drawable type fails
        // with ClassCastException.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Opens the complete screen as the editor asked and decodes the image it saved to history for
     * the given content.
     */
    static String completeAndDecode(Intent toComplete, String content) throws Exception {
        BarcodeCompleteActivity complete = Robolectric.buildActivity(BarcodeCompleteActivity.class, toComplete).setup().get();
        List<BarcodeEntity> rows = new ArrayList<>();
        // observeForever keeps the list in step with every change to the records; this method
        // never removes the observer.
        new BarcodeRepository(complete).getAllRecords().observeForever(list -> {
            rows.clear();
            rows.addAll(list);
        });
        // The saved record is found by its note equalling the content, and its format field is
        // then read as the path of the saved image file.
        idleUntil(() -> rows.stream().anyMatch(row -> content.equals(row.getNote())));
        BarcodeEntity saved = rows.stream().filter(row -> content.equals(row.getNote())).findFirst().get();
        // BitmapFactory.decodeFile returns null when no readable image is at that path, and decode
        // receives that null.
        return TestSupport.decode(BitmapFactory.decodeFile(saved.getFormat()));
    }

    static BarcodeStyleTemplate saveTemplate(String name, String type, String category, BarcodeStyle style) throws Exception {
        BarcodeStyleTemplate template = new BarcodeStyleTemplate();
        template.setName(name);
        template.setType(type);
        template.setCategory(category);
        // The repository answers through a callback, so a CompletableFuture turns the save into a
        // blocking call; onError becomes an AssertionError, which get rethrows wrapped in an
        // ExecutionException.
        CompletableFuture<BarcodeStyleTemplate> saved = new CompletableFuture<>();
        BarcodeTemplateRepository.getInstance(ApplicationProvider.getApplicationContext()).saveTemplateAsync(template, style,
                new BarcodeTemplateRepository.TemplatePreviewCallback() {
                    @Override public void onSaved(BarcodeStyleTemplate t) { saved.complete(t); }
                    @Override public void onError(String error) { saved.completeExceptionally(new AssertionError(error)); }
                });
        // Nothing idles the main looper while this waits, so a callback that arrives through the
        // looper would only come after the ten second TimeoutException.
        return saved.get(10, TimeUnit.SECONDS);
    }
}
