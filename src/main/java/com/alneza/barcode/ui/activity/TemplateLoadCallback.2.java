package com.alneza.barcode.ui.activity;

import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;

import java.util.ArrayList;
import java.util.List;

import app.barcode.util.BarcodeTemplateRepository;

/**
 * Puts templates loaded for a category tab into the listener's adapter. Both results are posted to
 * the UI thread.
 */
class TemplateLoadCallback implements BarcodeTemplateRepository.TemplateListCallback {
    final TabTemplateListener listener;

    private static void clearAdapter(StyleTemplateAdapter adapter) {
        adapter.setTemplates(new ArrayList<>());
    }

    private static void setAdapterTemplates(StyleTemplateAdapter adapter, List templates) {
        adapter.setTemplates(templates);
    }

    TemplateLoadCallback(TabTemplateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(List<BarcodeStyleTemplate> templates) {
        listener.activity.runOnUiThread(() -> setAdapterTemplates(listener.adapter, templates));
    }

    @Override
    public void onError(String error) {
        // On error the list is emptied rather than left showing the previous tab. The error text
        // is not shown.
        listener.activity.runOnUiThread(() -> clearAdapter(listener.adapter));
    }
}
