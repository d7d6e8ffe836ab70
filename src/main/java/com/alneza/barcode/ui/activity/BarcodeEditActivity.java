/*
 * Lets the user restyle a set of barcodes of one type and then hand them on. readExtras builds the
 * item list and the starting style from the Intent. Every change to colour, size, the text switch,
 * the template or an item's content writes into currentStyle or the item, then calls
 * regenerateAllBarcodes, which redraws each bitmap and passes the style to the list adapter. Most
 * dialog and helper work is shared with QRCodeEditActivity through its static methods, and the
 * done button passes items, type and style to openComplete.
 */
package com.alneza.barcode.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.alneza.barcode.R;
import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.model.BarcodeItem;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;
import com.alneza.barcode.model.ImportedBarcode;
import com.alneza.barcode.ui.adapter.BarcodeEditAdapter;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;

import java.util.ArrayList;
import java.util.List;

import app.barcode.BarcodeImageGenerator;
import app.barcode.util.BarcodeStyleJson;
import app.barcode.util.BarcodeTemplateRepository;

/**
 * 条形码编辑：显示条码，应用模板、颜色、尺寸和文字，可修改单个条码内容，完成后进入生成结果页
 */
public class BarcodeEditActivity extends AppCompatActivity {

    /**
     * Replaced wholesale when a saved style arrives in the Intent, so nothing may keep this
     * reference before readExtras runs.
     */
    BarcodeStyle currentStyle = new BarcodeStyle();
    /**
     * The same list object is given to the adapter, so items added here and bitmaps set in
     * regenerateAllBarcodes are what the list shows.
     */
    final List<BarcodeItem> barcodeItems = new ArrayList<>();
    private BarcodeType barcodeType = BarcodeType.CODE_128;
    private BarcodeEditAdapter adapter;
    private View foregroundPreview;
    private View backgroundPreview;
    private SwitchMaterial showText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_edit);
        // Runs before the adapter and the switch are set up, because both read the items and the
        // style it fills.
        readExtras();

        adapter = new BarcodeEditAdapter(this, barcodeItems);
        adapter.setListener(new BarcodeEditAdapter.EditActionListener() {
            @Override public void onItemClick(BarcodeItem item, int position) { }
            @Override public void onEditItem(BarcodeItem item, int position) { editContent(item); }
            @Override public void onDeleteItem(BarcodeItem item, int position) { adapter.removeItem(position); }
        });
        RecyclerView list = findViewById(R.id.rv_codes);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        foregroundPreview = findViewById(R.id.view_foreground);
        backgroundPreview = findViewById(R.id.view_background);
        // Each colour pick updates the style, then the swatches, then redraws every barcode with
        // the new colour.
        foregroundPreview.setOnClickListener(v -> QRCodeEditActivity.pickColor(this, currentStyle.getForegroundColor(), color -> {
            currentStyle.setForegroundColor(color);
            updateColorPreviews();
            regenerateAllBarcodes();
        }));
        backgroundPreview.setOnClickListener(v -> QRCodeEditActivity.pickColor(this, currentStyle.getBackgroundColor(), color -> {
            currentStyle.setBackgroundColor(color);
            updateColorPreviews();
            regenerateAllBarcodes();
        }));
        findViewById(R.id.btn_template).setOnClickListener(v -> showTemplateDialog());
        findViewById(R.id.btn_save_template).setOnClickListener(v ->
                QRCodeEditActivity.saveStyleAsTemplate(this, currentStyle, "barcode"));
        findViewById(R.id.btn_size).setOnClickListener(v -> showSizeDialog());
        showText = findViewById(R.id.switch_show_text);
        // Set before the listener is attached, so the initial state does not trigger a redraw; the
        // full redraw follows at the end of onCreate.
        showText.setChecked(currentStyle.isShowText());
        showText.setOnCheckedChangeListener((b, checked) -> {
            currentStyle.setShowText(checked);
            regenerateAllBarcodes();
        });
        findViewById(R.id.btn_done).setOnClickListener(v ->
                QRCodeEditActivity.openComplete(this, barcodeItems, barcodeType, currentStyle));

        updateColorPreviews();
        regenerateAllBarcodes();
    }

    /**
     * Reads what BarcodeNavigation and the history screens send. Each line of a content string is
     * one barcode, since the generate screen passes several lines as one string.
     */
    private void readExtras() {
        Intent intent = getIntent();
        try {
            // valueOf throws for a missing or unknown name, and either case falls back to
            // CODE_128.
            barcodeType = BarcodeType.valueOf(intent.getStringExtra("barcode_type"));
        } catch (Exception e) {
            barcodeType = BarcodeType.CODE_128;
        }
        // A saved style is taken as is; only without one does a square type start at 800 by 800.
        BarcodeStyle saved = BarcodeStyleJson.parseStyle(intent.getStringExtra("style_json"));
        if (saved != null) {
            currentStyle = saved;
        } else if (barcodeType.isSquareBarcode()) {
            currentStyle.setWidth(800);
            currentStyle.setHeight(800);
        }
        ArrayList<ImportedBarcode> imported = intent.getParcelableArrayListExtra("imported_barcodes");
        if (imported != null) {
            for (ImportedBarcode barcode : imported) {
                QRCodeEditActivity.addItem(barcodeItems, barcode.getContent(), barcode.getEmbedded(), barcodeType);
                // One imported barcode with embedded text is enough to turn embedded display on
                // for the whole set.
                if (barcode.hasEmbedded()) currentStyle.setShowEmbedContent(true);
            }
        }
        String[] contents = intent.getStringArrayExtra("contents");
        if (contents != null) {
            for (String content : contents) {
                // Lines are trimmed and blank ones skipped, so "A\r\n\n B " gives the two items A
                // and B.
                for (String line : content.split("\n")) {
                    if (!line.trim().isEmpty()) QRCodeEditActivity.addItem(barcodeItems, line.trim(), null, barcodeType);
                }
            }
        }
    }

    /**
     * Applies a template's style. The items' embedded texts keep showing as they did, since they
     * belong to the items, and the 文字 switch shows the new style's setting.
     */
    void copyStyleProperties(BarcodeStyle from, BarcodeStyle to) {
        // Read before copyStyle because the copy overwrites it.
        boolean showEmbedded = to.isShowEmbedContent();
        QRCodeEditActivity.copyStyle(from, to);
        to.setShowEmbedContent(showEmbedded);
        // setChecked calls the switch listener only when the state changes; the listener then
        // stores showText and redraws.
        showText.setChecked(to.isShowText());
    }

    void updateColorPreviews() {
        QRCodeEditActivity.showSwatch(foregroundPreview, currentStyle.getForegroundColor());
        QRCodeEditActivity.showSwatch(backgroundPreview, currentStyle.getBackgroundColor());
    }

    void regenerateAllBarcodes() {
        for (BarcodeItem item : barcodeItems) {
            try {
                // Each item is drawn with its own description as embedded text; a failure clears
                // that item's bitmap without stopping the others.
                item.bitmap = BarcodeImageGenerator.createBarcodeWithContent(item.content, barcodeType, currentStyle, item.description);
            } catch (Exception e) {
                item.bitmap = null;
            }
        }
        // Called after the loop so the adapter gets every new bitmap together with the current
        // style.
        adapter.setStyle(currentStyle);
    }

    /** A new content is kept only when the barcode type can encode it; otherwise its message is shown. */
    private void editContent(BarcodeItem item) {
        EditText input = new EditText(this);
        input.setText(item.content);
        new AlertDialog.Builder(this)
                .setTitle("编辑内容")
                .setView(input)
                .setPositiveButton("确定", (d, w) -> {
                    String content = input.getText().toString().trim();
                    try {
                        // A trial render validates the content for the type and current style. Its
                        // result is discarded, and on failure the exception message is shown and
                        // the item is left unchanged.
                        BarcodeImageGenerator.createBarcode(content, barcodeType, currentStyle);
                    } catch (Exception e) {
                        Toast.makeText(this, "内容无效：" + e.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    item.content = content;
                    // Redraws every item, not only the edited one.
                    regenerateAllBarcodes();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @SuppressWarnings("unchecked")
    private void showTemplateDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_style_template, null);
        TabLayout tabs = view.findViewById(R.id.tab_categories);
        TextView tvEdit = view.findViewById(R.id.tv_edit);
        LinearLayout bottomBar = view.findViewById(R.id.layout_select_actions);
        TextView tvSelectAll = view.findViewById(R.id.tv_select_all);
        TextView tvDelete = view.findViewById(R.id.tv_delete);
        StyleTemplateAdapter templateAdapter = QRCodeEditActivity.prepareTemplateList(view, tabs);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        // A one-element array lets the listeners and the load callback replace the cached list
        // that all of them read; creating it needs the unchecked cast suppressed above.
        List<BarcodeStyleTemplate>[] holder = new List[]{new ArrayList<BarcodeStyleTemplate>()};

        templateAdapter.setListener(new TemplateActionHandler(this, templateAdapter, dialog, holder, tvDelete, tvSelectAll));
        tabs.addOnTabSelectedListener(new TabTemplateListener(this, holder, templateAdapter));
        tvEdit.setOnClickListener(v -> QRCodeEditActivity.toggleSelectionMode(templateAdapter, tvEdit, bottomBar, tabs));
        tvSelectAll.setOnClickListener(v -> templateAdapter.selectAll(!templateAdapter.isAllSelected()));
        tvDelete.setOnClickListener(v -> {
            List<BarcodeStyleTemplate> selected = templateAdapter.getSelectedTemplates();
            // One counter, holding a shared int[1] and the number selected, is passed to every
            // delete call, and the calls run asynchronously.
            BatchDeleteCounter counter = new BatchDeleteCounter(this, new int[1], selected.size(), holder,
                    templateAdapter, tvEdit, bottomBar, tabs);
            for (BarcodeStyleTemplate template : selected) {
                BarcodeTemplateRepository.getInstance(this).deleteTemplateAsync(template, counter);
            }
        });
        // Templates of kind "barcode" load in the background into holder, so the dialog may show
        // before the list fills.
        BarcodeTemplateRepository.getInstance(this).loadTemplatesAsync("barcode",
                QRCodeEditActivity.cacheInto(this, holder, templateAdapter, tabs));
        dialog.show();
    }

    private void showSizeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_size, null);
        EditText width = view.findViewById(R.id.et_width);
        EditText height = view.findViewById(R.id.et_height);
        Button lock = view.findViewById(R.id.btn_lock_ratio);
        boolean[] locked = {false};
        // ratio holds the starting width and height; it is passed as both value arrays, with
        // indices 0 and 1 naming width and height.
        int[] ratio = {currentStyle.getWidth(), currentStyle.getHeight()};
        width.setText(String.valueOf(ratio[0]));
        height.setText(String.valueOf(ratio[1]));
        lock.setOnClickListener(new BarcodeEditClickListener(barcodeType.isSquareBarcode(), locked, width, height,
                ratio, ratio, 0, 1, lock));
        width.addTextChangedListener(QRCodeEditActivity.keepRatio(locked, width, height, ratio));
        new AlertDialog.Builder(this)
                .setTitle("尺寸")
                .setView(view)
                .setPositiveButton("确定", (d, w) -> {
                    // applySize decides whether the entered size is accepted; only then are the
                    // barcodes redrawn.
                    if (QRCodeEditActivity.applySize(this, currentStyle, width, height)) regenerateAllBarcodes();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** The ratio lock button as in the QR editor; a square (2D) type locks to 1:1. */
    static void onInputButtonClick(boolean square, boolean[] flags, EditText inputFirst, EditText inputSecond,
                                   int[] valuesFirst, int[] valuesSecond, int indexFirst, int indexSecond,
                                   Button button, View view) {
        // Runs the QR editor's toggle first, so flags[0] already holds the new lock state.
        QRCodeEditActivity.onInputButtonClick(flags, inputFirst, inputSecond, valuesFirst, valuesSecond,
                indexFirst, indexSecond, button, view);
        // For a square type the stored ratio becomes 1:1 when locked: with the shared ratio array,
        // width 800 and height 400 leave both at 800.
        if (square && flags[0]) valuesSecond[indexSecond] = valuesFirst[indexFirst];
    }
}
