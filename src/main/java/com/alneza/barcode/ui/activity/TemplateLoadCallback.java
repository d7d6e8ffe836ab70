/*
 * Applies the result of a category query started by TabTemplateListener to that listener's adapter
 * on the UI thread. A successful result replaces the adapter's templates. An error shows an empty
 * list, so templates from the previous tab do not stay visible, and no message is shown.
 */
package com.alneza.barcode.ui.activity;

import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;

import java.util.ArrayList;
import java.util.List;

import app.barcode.util.BarcodeTemplateRepository;

/** 单个分类加载完成回调 - 更新模板列表并刷新适配器 */
class TemplateLoadCallback implements BarcodeTemplateRepository.TemplateListCallback {

    final TabTemplateListener tabListener;

    TemplateLoadCallback(TabTemplateListener tabListener) {
        this.tabListener = tabListener;
    }

    @Override
    public void onSuccess(List<BarcodeStyleTemplate> result) {
        tabListener.activity.runOnUiThread(() -> updateAdapter(tabListener.templateAdapter, result));
    }

    @Override
    public void onError(String errorMessage) {
        tabListener.activity.runOnUiThread(() -> clearAdapter(tabListener.templateAdapter));
    }

    private static void clearAdapter(StyleTemplateAdapter adapter) {
        // A fresh empty list is passed so the adapter is not handed a list that other code also
        // holds.
        adapter.setTemplates(new ArrayList<>());
    }

    private static void updateAdapter(StyleTemplateAdapter adapter, List<BarcodeStyleTemplate> merged) {
        adapter.setTemplates(merged);
    }
}
