/*
 * Applies the result of deleting one template. On success it drops every entry with that
 * template's id from the shared list and refreshes the adapter; on failure it shows the error.
 * Both run on the UI thread through the handler's activity.
 */
package com.alneza.barcode.ui.activity;

import android.widget.Toast;

import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.ui.activity.QRCodeEditActivity.TemplateActionHandler;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;

import java.util.ArrayList;
import java.util.List;

import app.barcode.util.BarcodeTemplateRepository;

class TemplateDeleteCallback implements BarcodeTemplateRepository.SimpleCallback {
    final TemplateActionHandler handler;
    final List[] lists;
    final BarcodeStyleTemplate template;
    final StyleTemplateAdapter adapter;

    private void showDeleteError(String error) {
        Toast.makeText(handler.activity, "删除失败：" + error, Toast.LENGTH_SHORT).show();
    }

    private static boolean isSameTemplate(BarcodeStyleTemplate template, BarcodeStyleTemplate t) {
        return t.getId() == template.getId();
    }

    /**
     * Works on a copy, so the list previously in slot 0 stays unchanged, then swaps the copy into
     * the shared holder. For example, ids [3, 5, 7] minus 5 give [3, 7], and every duplicate of
     * that id is removed too.
     */
    private void removeTemplate(List[] listArr, BarcodeStyleTemplate template, StyleTemplateAdapter adapter) {
        List<BarcodeStyleTemplate> updatedList = new ArrayList<>(listArr[0]);
        updatedList.removeIf(t -> isSameTemplate(template, t));
        listArr[0] = updatedList;
        adapter.setTemplates(updatedList);
        Toast.makeText(handler.activity, "已删除", Toast.LENGTH_SHORT).show();
    }

    TemplateDeleteCallback(TemplateActionHandler handler, List[] listArr, BarcodeStyleTemplate template, StyleTemplateAdapter adapter) {
        this.handler = handler;
        this.lists = listArr;
        this.template = template;
        this.adapter = adapter;
    }

    @Override
    public void onSuccess() {
        handler.activity.runOnUiThread(() -> removeTemplate(lists, template, adapter));
    }

    @Override
    public void onError(String error) {
        handler.activity.runOnUiThread(() -> showDeleteError(error));
    }
}
