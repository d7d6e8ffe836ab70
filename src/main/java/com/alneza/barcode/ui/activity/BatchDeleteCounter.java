/*
 * Counts completions of a batch of asynchronous template deletes and reloads the barcode template
 * list once every delete has reported back. Success and error both advance the shared counter. The
 * completion that reaches the total moves to the UI thread, starts a reload whose result
 * BatchReloadCallback applies to the held views, and shows a partial-failure toast if any delete
 * failed.
 */
package com.alneza.barcode.ui.activity;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;

import java.util.List;

import app.barcode.util.BarcodeTemplateRepository;

/** 批量删除计数器 - 当所有删除完成后刷新列表 */
class BatchDeleteCounter implements BarcodeTemplateRepository.SimpleCallback {

    final BarcodeEditActivity activity;
    /**
     * One-element array holding the number of completions so far; it must start at 0 so the batch
     * finishes after exactly totalToDelete callbacks.
     */
    final int[] ok;
    /**
     * With 0, the incremented count starts at 1 and never matches, so the batch never finishes.
     */
    final int totalToDelete;
    /**
     * One-element holder shared with the activity's other handlers; the reload replaces its
     * element with the fresh list.
     */
    final List<BarcodeStyleTemplate>[] templatesHolder;
    final StyleTemplateAdapter templateAdapter;
    final TextView manageTemplatesButton;
    final LinearLayout selectActionContainerRef;
    final TabLayout categoryTabsRef;

    /**
     * Volatile so the runnable on the UI thread sees the flag even when the error callback set it
     * on another thread.
     */
    private volatile boolean anyFailed;

    BatchDeleteCounter(BarcodeEditActivity activity, int[] ok, int totalToDelete,
                      List<BarcodeStyleTemplate>[] holder, StyleTemplateAdapter adapter,
                      TextView manageBtn, LinearLayout bottomContainer, TabLayout tabs) {
        this.activity = activity;
        this.ok = ok;
        this.totalToDelete = totalToDelete;
        this.templatesHolder = holder;
        this.templateAdapter = adapter;
        this.manageTemplatesButton = manageBtn;
        this.selectActionContainerRef = bottomContainer;
        this.categoryTabsRef = tabs;
    }

    @Override
    public void onSuccess() {
        // Only the completion that brings the count to totalToDelete acts. The list is always
        // reloaded, and a failure is shown if any delete in the batch failed.
        if (++ok[0] == totalToDelete) {
            finishBatch();
        }
    }

    @Override
    public void onError(String errorMessage) {
        // count failures but continue
        anyFailed = true;
        // Example: 3 deletes where 2 succeed and then 1 fails; the counter goes 1, 2, 3, so this
        // third call finishes the batch with anyFailed true.
        if (++ok[0] == totalToDelete) {
            finishBatch();
        }
    }

    private void finishBatch() {
        // View updates and toasts are posted to the UI thread because the repository callbacks may
        // arrive on another thread.
        activity.runOnUiThread(() -> {
            deleteBarcodes(templatesHolder, templateAdapter, manageTemplatesButton,
                selectActionContainerRef, categoryTabsRef, totalToDelete);
            if (anyFailed) {
                showPartialDeleteFailure();
            }
        });
    }

    private void showPartialDeleteFailure() {
        Toast.makeText(activity, "部分删除失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes nothing itself: it loads the barcode-type templates asynchronously and hands the
     * views to BatchReloadCallback, which applies the result.
     */
    private void deleteBarcodes(List<BarcodeStyleTemplate>[] holder, StyleTemplateAdapter adapter,
                               TextView manageTemplatesButton, LinearLayout selectActionContainerRef,
                               TabLayout categoryTabsRef, int totalToDelete) {
        BarcodeTemplateRepository.getInstance(activity).loadTemplatesAsync("barcode",
                new BatchReloadCallback(this, holder, adapter, manageTemplatesButton,
                    selectActionContainerRef, categoryTabsRef, totalToDelete));
    }
}
