/*
 * Finishes a batch template deletion on the UI side. When the repository returns the reloaded
 * template list, the list is stored in a shared holder and pushed to the adapter, selection mode
 * is turned off and the edit controls are restored. A load failure only shows a toast. Both
 * repository callbacks switch to the UI thread through the handler's activity before touching any
 * view.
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

class BatchDeleteCallback implements BarcodeTemplateRepository.TemplateListCallback {
    final BatchDeleteHandler handler;
    /**
     * Single-slot holder shared with the handler and the activity. Slot 0 is replaced rather than
     * changed in place, so anyone holding this array sees the reloaded list.
     */
    final List[] lists;
    final StyleTemplateAdapter adapter;
    final TextView countView;
    final LinearLayout layout;
    final TabLayout tabLayout;
    /**
     * Number of delete requests in the handler's batch, shown in the success toast.
     */
    final int count;

    BatchDeleteCallback(BatchDeleteHandler handler, List[] lists, StyleTemplateAdapter adapter, TextView countView,
                        LinearLayout layout, TabLayout tabLayout, int count) {
        this.handler = handler;
        this.lists = lists;
        this.adapter = adapter;
        this.countView = countView;
        this.layout = layout;
        this.tabLayout = tabLayout;
        this.count = count;
    }

    private void showDeleteError(String error) {
        Toast.makeText(handler.activity, "删除失败：" + error, Toast.LENGTH_SHORT).show();
    }

    private void onBatchDeleted(List[] listArr, List updatedList, StyleTemplateAdapter adapter, TextView countView, LinearLayout layout, TabLayout tabLayout, int count) {
        listArr[0] = updatedList;
        adapter.setTemplates(updatedList);
        adapter.setSelectionMode(false);
        countView.setText("编辑");
        layout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        Toast.makeText(handler.activity, "已删除 " + count + " 个模板", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(List<BarcodeStyleTemplate> updatedTemplates) {
        handler.activity.runOnUiThread(() -> onBatchDeleted(lists, updatedTemplates, adapter, countView, layout, tabLayout, count));
    }

    @Override
    public void onError(String error) {
        handler.activity.runOnUiThread(() -> showDeleteError(error));
    }
}
