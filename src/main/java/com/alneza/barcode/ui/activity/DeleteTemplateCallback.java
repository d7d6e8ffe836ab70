/*
 * Handles the result of deleting one template. On success it removes the matching template from a
 * copy of the shared list, stores the copy in the holder and the adapter, and shows a toast. On
 * error it only shows the message. Both paths run on the UI thread of the activity, reached
 * through the action handler.
 */
package com.alneza.barcode.ui.activity;

import android.widget.Toast;

import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;

import java.util.ArrayList;
import java.util.List;

import app.barcode.util.BarcodeTemplateRepository;

/**
 * 删除模板回调 - 从列表中移除并刷新UI
 */
class DeleteTemplateCallback implements BarcodeTemplateRepository.SimpleCallback {

    final TemplateActionHandler actionListener;
    final List<BarcodeStyleTemplate>[] templatesHolder;
    final BarcodeStyleTemplate template;
    final StyleTemplateAdapter adapter;

    DeleteTemplateCallback(TemplateActionHandler actionListener, List<BarcodeStyleTemplate>[] holder,
                          BarcodeStyleTemplate template, StyleTemplateAdapter adapter) {
        this.actionListener = actionListener;
        this.templatesHolder = holder;
        this.template = template;
        this.adapter = adapter;
    }

    @Override
    public void onSuccess() {
        actionListener.activity.runOnUiThread(() -> removeTemplateAndRefresh(templatesHolder, template, adapter));
    }

    @Override
    public void onError(String errorMessage) {
        actionListener.activity.runOnUiThread(() -> showDeleteError(errorMessage));
    }

    private void showDeleteError(String errorMessage) {
        Toast.makeText(actionListener.activity, "删除失败：" + errorMessage, Toast.LENGTH_SHORT).show();
    }

    private void removeTemplateAndRefresh(List<BarcodeStyleTemplate>[] holder, BarcodeStyleTemplate template, StyleTemplateAdapter adapter) {
        // This code works on a copy and never modifies the previous list, which the adapter or
        // other code may still hold.
        ArrayList<BarcodeStyleTemplate> remaining = new ArrayList<>(holder[0]);
        // Every entry whose ID matches is removed; if none match, an equal copy is stored.
        remaining.removeIf(t -> t.getId() == template.getId());
        holder[0] = remaining;
        adapter.setTemplates(remaining);
        Toast.makeText(actionListener.activity, "已删除", Toast.LENGTH_SHORT).show();
    }
}
