package com.alneza.barcode.ui.activity;

import com.google.android.material.tabs.TabLayout;
import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;

import java.util.ArrayList;
import java.util.List;

import app.barcode.util.BarcodeTemplateRepository;

/**
 * Tab切换监听器
 */
class TabTemplateListener implements TabLayout.OnTabSelectedListener {
    final QRCodeEditActivity activity;
    /**
     * lists[0] holds the cached template list. The same array is shared with the delete handlers,
     * which replace lists[0] after deletions.
     */
    final List[] lists;
    final StyleTemplateAdapter adapter;

    TabTemplateListener(QRCodeEditActivity activity, List[] allTemplatesList, StyleTemplateAdapter adapter) {
        this.activity = activity;
        this.lists = allTemplatesList;
        this.adapter = adapter;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // 根据不同的tab加载不同样式的模板
        List<BarcodeStyleTemplate> templates = new ArrayList<>();

        String category = null;
        // Tab 0 shows the cached list, and tabs 1 to 5 load a category from the repository. Any
        // other position leaves category null and an empty list, which clears the adapter.
        switch (tab.getPosition()) {
            case 0:
                // 第一个分类：直接使用已缓存的模板列表
                templates = lists[0];
                break;
            case 1:
                // 自定义模板
                category = "custom";
                break;
            case 2:
                category = "default";
                break;
            case 3:
                category = "business";
                break;
            case 4:
                category = "colorful";
                break;
            case 5:
                category = "minimal";
                break;
        }

        if (category != null) {
            // 从Repository加载对应分类的模板
            final String finalCategory = category;
            // The load is asynchronous. TemplateLoadCallback posts the result back to the UI
            // thread.
            BarcodeTemplateRepository.getInstance(activity)
                    .findTemplatesAsync("qrcode", finalCategory, new TemplateLoadCallback(this));
        } else {
            // Tab 0 passes lists[0] itself to the adapter, not a copy.
            adapter.setTemplates(templates);
        }
    }
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
