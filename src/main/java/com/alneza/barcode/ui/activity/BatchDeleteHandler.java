/*
 * Counts the completion callbacks of a batch of template delete requests. When the last one
 * arrives, it reloads the "qrcode" templates through the repository, using a BatchDeleteCallback
 * that refreshes the list and the UI. Success and failure both advance the same shared counter, so
 * the reload runs once per batch whatever the mix of outcomes. A failure anywhere in the batch
 * also adds a partial-failure toast.
 */
package com.alneza.barcode.ui.activity;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;

import java.util.List;

import app.barcode.util.BarcodeTemplateRepository;

class BatchDeleteHandler implements BarcodeTemplateRepository.SimpleCallback {
    final QRCodeEditActivity activity;
    /**
     * Shared single-slot counter. Slot 0 goes up by one per callback, and the batch is done when
     * it equals totalCount; for example, 3 requests finish on the third callback.
     */
    final int[] completedCount;
    final int totalCount;
    final List[] lists;
    final StyleTemplateAdapter adapter;
    final TextView tvEdit;
    final LinearLayout bottomBar;
    final TabLayout tabLayout;
    /**
     * Set by any failed delete and read when the last callback arrives. It is volatile so that a
     * write made on one callback thread is visible to the thread that runs the final callback.
     */
    private volatile boolean anyFailed;

    BatchDeleteHandler(QRCodeEditActivity activity, int[] completedCount, int totalCount, List[] lists, StyleTemplateAdapter adapter, TextView tvEdit, LinearLayout bottomBar, TabLayout tabLayout) {
        this.activity = activity;
        this.completedCount = completedCount;
        this.totalCount = totalCount;
        this.lists = lists;
        this.adapter = adapter;
        this.tvEdit = tvEdit;
        this.bottomBar = bottomBar;
        this.tabLayout = tabLayout;
    }

    private void showPartialDeleteError() {
        Toast.makeText(activity, "部分删除失败", Toast.LENGTH_SHORT).show();
    }

    private void deleteSelectedTemplates(List[] listArr, StyleTemplateAdapter adapter, TextView textView, LinearLayout linearLayout, TabLayout tabLayout, int deletedCount) {
        BarcodeTemplateRepository.getInstance(activity).loadTemplatesAsync(
                "qrcode",
                new BatchDeleteCallback(this, listArr, adapter, textView, linearLayout, tabLayout, deletedCount));
    }

    @Override
    public void onSuccess() {
        if (++completedCount[0] == totalCount) {
            // 全部删除完成，更新 UI
            activity.runOnUiThread(() -> {
                deleteSelectedTemplates(lists, adapter, tvEdit, bottomBar, tabLayout, totalCount);
                if (anyFailed) showPartialDeleteError();
            });
        }
    }

    @Override
    public void onError(String error) {
        // A failure is remembered so the final callback reports it. If the final callback is a
        // failure, the toast appears and the list is still reloaded.
        anyFailed = true;
        if (++completedCount[0] == totalCount) {
            activity.runOnUiThread(() -> {
                showPartialDeleteError();
                deleteSelectedTemplates(lists, adapter, tvEdit, bottomBar, tabLayout, totalCount);
            });
        }
    }
}
