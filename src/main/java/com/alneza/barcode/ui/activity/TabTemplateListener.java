/*
 * Changes the template list in the adapter when a category tab is picked. Tab 0 shows the
 * in-memory list from the shared holder. Tabs 1 to 5 map to fixed category names and query the
 * repository asynchronously, and TemplateLoadCallback puts the result into the adapter. Any other
 * position shows an empty list.
 */
package com.alneza.barcode.ui.activity;

import com.google.android.material.tabs.TabLayout;
import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;

import java.util.ArrayList;
import java.util.List;

import app.barcode.util.BarcodeTemplateRepository;

/**
 * 标签页切换监听器 - 切换标签时重新加载模板列表
 */
class TabTemplateListener implements TabLayout.OnTabSelectedListener {

    final BarcodeEditActivity activity;
    final List<BarcodeStyleTemplate>[] templatesHolder;
    final StyleTemplateAdapter templateAdapter;

    TabTemplateListener(BarcodeEditActivity activity, List<BarcodeStyleTemplate>[] holder, StyleTemplateAdapter adapter) {
        this.activity = activity;
        this.templatesHolder = holder;
        this.templateAdapter = adapter;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        List<BarcodeStyleTemplate> currentList = new ArrayList<>();
        String category = null;
        // Example: position 3 sets the category to business and leaves currentList empty, so the
        // repository query below runs.
        switch (tab.getPosition()) {
            case 0: currentList = templatesHolder[0]; break;
            case 1: category = "custom"; break;
            case 2: category = "default"; break;
            case 3: category = "business"; break;
            case 4: category = "colorful"; break;
            case 5: category = "minimal"; break;
        }
        if (category != null) {
            // 指定分类加载
            BarcodeTemplateRepository.getInstance(activity).findTemplatesAsync(
                "barcode", category, new TemplateLoadCallback(this));
        } else {
            // 第一个标签使用内存中的模板列表，其他情况显示空列表
            templateAdapter.setTemplates(currentList);
        }
    }

    /**
     * Because this does nothing, tapping the current tab again does not refresh its list.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // do nothing by default
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // do nothing by default
    }
}
