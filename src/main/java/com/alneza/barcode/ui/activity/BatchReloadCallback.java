/*
 * Receives the template list reloaded after a batch delete. On the UI thread it stores the list in
 * the shared holder and the adapter and returns the template screen from selection mode to its
 * normal layout. It reaches the activity through the counter that created it. A reload error only
 * shows a toast with the repository's message and leaves the list, selection mode and views
 * unchanged.
 */
package com.alneza.barcode.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;
import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;

import java.util.List;

import app.barcode.util.BarcodeTemplateRepository;

/** 批量删除后重新加载模板列表 */
class BatchReloadCallback implements BarcodeTemplateRepository.TemplateListCallback {

    /**
     * Used only to reach the activity for runOnUiThread and toasts.
     */
    final BatchDeleteCounter deleteCounter;
    final List<BarcodeStyleTemplate>[] templatesHolder;
    final StyleTemplateAdapter adapter;
    final TextView manageTemplatesButton;
    final LinearLayout selectActionContainerRef;
    final TabLayout categoryTabsRef;
    final int totalToDeleteCount;

    BatchReloadCallback(BatchDeleteCounter deleteCounter, List<BarcodeStyleTemplate>[] holder,
                       StyleTemplateAdapter adapter, TextView manageTemplatesButton,
                       LinearLayout selectActionContainerRef, TabLayout categoryTabsRef,
                       int totalToDeleteCount) {
        this.deleteCounter = deleteCounter;
        this.templatesHolder = holder;
        this.adapter = adapter;
        this.manageTemplatesButton = manageTemplatesButton;
        this.selectActionContainerRef = selectActionContainerRef;
        this.categoryTabsRef = categoryTabsRef;
        this.totalToDeleteCount = totalToDeleteCount;
    }

    @Override
    public void onSuccess(List<BarcodeStyleTemplate> result) {
        // The repository may call back off the UI thread, so the view updates are posted to it.
        deleteCounter.activity.runOnUiThread(() -> onDeleteSuccess(templatesHolder, result,
            adapter, manageTemplatesButton, selectActionContainerRef, categoryTabsRef, totalToDeleteCount));
    }

    private void onDeleteSuccess(List<BarcodeStyleTemplate>[] holder, List<BarcodeStyleTemplate> fresh,
                                StyleTemplateAdapter adapter, TextView manageTemplatesButton,
                                LinearLayout selectActionContainerRef, TabLayout categoryTabsRef,
                                int totalToDelete) {
        // Replacing the holder's element keeps other handlers that share the array, such as the
        // first tab of the tab listener, in step with what the adapter shows.
        holder[0] = fresh;
        adapter.setTemplates(fresh);
        // Leaving selection mode, hiding the select-action bar and showing the category tabs again
        // restore the normal browsing layout; the manage button text returns to the edit label.
        adapter.setSelectionMode(false);
        manageTemplatesButton.setText("编辑");
        selectActionContainerRef.setVisibility(View.GONE);
        categoryTabsRef.setVisibility(View.VISIBLE);
        // The number is the count of deletes attempted in the batch, passed down from the counter.
        Toast.makeText(deleteCounter.activity, "已删除 " + totalToDelete + " 个模板", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String errorMessage) {
        deleteCounter.activity.runOnUiThread(() -> showDeleteError(errorMessage));
    }

    private void showDeleteError(String errorMessage) {
        Toast.makeText(deleteCounter.activity, "删除失败：" + errorMessage, Toast.LENGTH_SHORT).show();
    }
}
