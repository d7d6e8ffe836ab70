/*
 * Edits a list of QR codes that share one BarcodeStyle, then passes the contents and the style on
 * to BarcodeCompleteActivity. readExtras fills the items and the style from the intent before the
 * adapter wraps the list. Every control changes currentStyle or logoImageUri and then calls
 * regenerateAllBarcodes, which writes the logo path into the style and renders each item again.
 * The template dialog shares one-slot List arrays among its tab listener, action handler, load
 * callback and delete handlers, so a reload or a delete by one of them changes what the others
 * show. Most helpers are static and take the host activity as a parameter.
 */
package com.alneza.barcode.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.alneza.barcode.R;
import com.alneza.barcode.database.entity.BarcodeStyleTemplate;
import com.alneza.barcode.model.BarcodeItem;
import com.alneza.barcode.model.BarcodeItemData;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;
import com.alneza.barcode.model.ImportedBarcode;
import com.alneza.barcode.ui.adapter.ColorAdapter;
import com.alneza.barcode.ui.adapter.ColorPickerPagerAdapter;
import com.alneza.barcode.ui.adapter.DotShapeAdapter;
import com.alneza.barcode.ui.adapter.EyeStyleAdapter;
import com.alneza.barcode.ui.adapter.LastUsedLogoAdapter;
import com.alneza.barcode.ui.adapter.QRCodeEditAdapter;
import com.alneza.barcode.ui.adapter.StyleTemplateAdapter;
import com.alneza.barcode.ui.view.ColorWheelView;
import com.alneza.barcode.ui.view.GradientCenterAdjustView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import app.barcode.BarcodeRenderer;
import app.barcode.util.BarcodeStyleJson;
import app.barcode.util.BarcodeTemplateRepository;
import app.barcode.util.ColorHistory;
import app.barcode.util.LogoHistory;

/**
 * 二维码编辑：显示二维码，应用模板、颜色、渐变、点样、Logo、尺寸和文字，完成后进入生成结果页
 */
public class QRCodeEditActivity extends AppCompatActivity {

    private static final int REQUEST_PICK_LOGO = 301;
    /**
     * The preset swatches in the colour picker's first page, listed after the recently used
     * colours.
     */
    private static final int[] PRESET_COLORS = {0xFF000000, 0xFFFFFFFF, 0xFF1E88E5, 0xFF43A047, 0xFFD32F2F,
            0xFFFF6F00, 0xFF7B1FA2, 0xFF00ACC1, 0xFF424242, 0xFFFFEB3B};

    /**
     * One style object drives every item. readExtras may replace it, and templates are copied into
     * it field by field, so listeners must read the field each time rather than keep a reference.
     */
    BarcodeStyle currentStyle = new BarcodeStyle();
    /** Path of the logo file drawn in the middle of every code, or null for none. */
    String logoImageUri;
    /**
     * The same list instance is given to the adapter. Items added in readExtras, which runs first,
     * are therefore already there when the adapter is created.
     */
    final List<BarcodeItem> barcodeItems = new ArrayList<>();
    private BarcodeType barcodeType = BarcodeType.QR_CODE;
    private QRCodeEditAdapter adapter;
    private View foregroundPreview;
    private View backgroundPreview;
    private AlertDialog logoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_edit);
        // Must run before the adapter is built and before the text switch reads isShowText, so
        // that both see the items and the style sent in the intent.
        readExtras();

        adapter = new QRCodeEditAdapter(this, barcodeItems);
        adapter.setListener(new QRCodeEditAdapter.OnBarcodeActionListener() {
            // Opening an item does nothing on this screen.
            @Override public void onItemOpened(BarcodeItem item, int position) { }
            @Override public void onItemEdit(BarcodeItem item, int position) { editContent(item); }
            @Override public void onItemDelete(BarcodeItem item, int position) { adapter.removeItemAt(position); }
        });
        RecyclerView list = findViewById(R.id.rv_codes);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        foregroundPreview = findViewById(R.id.view_foreground);
        backgroundPreview = findViewById(R.id.view_background);
        // A picked colour updates the style, the swatch and every code at once; there is no
        // separate confirm step.
        foregroundPreview.setOnClickListener(v -> pickColor(this, currentStyle.getForegroundColor(), color -> {
            currentStyle.setForegroundColor(color);
            updateColorPreviews();
            regenerateAllBarcodes();
        }));
        backgroundPreview.setOnClickListener(v -> pickColor(this, currentStyle.getBackgroundColor(), color -> {
            currentStyle.setBackgroundColor(color);
            updateColorPreviews();
            regenerateAllBarcodes();
        }));
        findViewById(R.id.btn_template).setOnClickListener(v -> showTemplateDialog());
        // "qrcode" is the same type string used to load and find templates in the template dialog.
        findViewById(R.id.btn_save_template).setOnClickListener(v -> saveStyleAsTemplate(this, currentStyle, "qrcode"));
        findViewById(R.id.btn_gradient).setOnClickListener(v -> showGradientDialog());
        findViewById(R.id.btn_shape).setOnClickListener(v -> showShapeDialog());
        findViewById(R.id.btn_logo).setOnClickListener(v -> showLogoDialog());
        findViewById(R.id.btn_size).setOnClickListener(v -> showSizeDialog());
        SwitchMaterial showText = findViewById(R.id.switch_show_text);
        showText.setChecked(currentStyle.isShowText());
        showText.setOnCheckedChangeListener((b, checked) -> {
            currentStyle.setShowText(checked);
            regenerateAllBarcodes();
        });
        // The current style and items are read at click time, so the latest edits are sent.
        findViewById(R.id.btn_done).setOnClickListener(v ->
                openComplete(this, barcodeItems, barcodeType, currentStyle));

        updateColorPreviews();
        // The first render, after every listener is set up.
        regenerateAllBarcodes();
    }

    /**
     * Reads what BarcodeNavigation and the history screens send: the type by enum name, the
     * contents as ImportedBarcode list or String[], a saved style and logo images.
     */
    private void readExtras() {
        Intent intent = getIntent();
        try {
            // Enum.valueOf throws for a missing or unknown name. Both cases fall back to QR_CODE.
            barcodeType = BarcodeType.valueOf(intent.getStringExtra("barcode_type"));
        } catch (Exception e) {
            barcodeType = BarcodeType.QR_CODE;
        }
        BarcodeStyle saved = BarcodeStyleJson.parseStyle(intent.getStringExtra("style_json"));
        if (saved != null) {
            // The saved logo path is carried into logoImageUri, because regenerateAllBarcodes
            // writes that field back into the style.
            currentStyle = saved;
            logoImageUri = saved.getLogoPath();
        } else {
            // Used only when no saved style parses; the default style is then 800 by 800.
            currentStyle.setWidth(800);
            currentStyle.setHeight(800);
        }
        ArrayList<ImportedBarcode> imported = intent.getParcelableArrayListExtra("imported_barcodes");
        if (imported != null) {
            // Imported barcodes are added first, then any plain strings. Both extras can add items
            // to the same list.
            for (ImportedBarcode barcode : imported) addItem(barcodeItems, barcode.getFullContentForQR(), null, barcodeType);
        }
        String[] contents = intent.getStringArrayExtra("contents");
        if (contents != null) {
            for (String content : contents) addItem(barcodeItems, content, null, barcodeType);
        }
        ArrayList<Uri> images = intent.getParcelableArrayListExtra("image_uris");
        if (images != null && !images.isEmpty()) {
            // Only the first image becomes the logo. A logo copied here replaces the one taken
            // from the saved style.
            useLogo(images.get(0));
        }
    }

    static void addItem(List<BarcodeItem> items, String content, String description, BarcodeType type) {
        BarcodeItem item = new BarcodeItem();
        // Ids follow the order of adding, starting at 0.
        item.id = items.size();
        item.content = content;
        item.description = description;
        item.type = type;
        items.add(item);
    }

    /**
     * Instance entry point used by TemplateActionHandler to copy a template's style into
     * currentStyle.
     */
    void copyStyleProperties(BarcodeStyle from, BarcodeStyle to) {
        copyStyle(from, to);
    }

    /** Copies every style field, so a new field of BarcodeStyle is carried over too. */
    static void copyStyle(BarcodeStyle from, BarcodeStyle to) {
        // getDeclaredFields returns only fields declared in BarcodeStyle itself. Values are copied
        // by reference, so a mutable field object is shared by both styles afterwards.
        for (Field field : BarcodeStyle.class.getDeclaredFields()) {
            // Static fields belong to the class, not to the style, so they are left alone.
            if (Modifier.isStatic(field.getModifiers())) continue;
            // Needed because the fields are reached directly rather than through setters, and may
            // be private.
            field.setAccessible(true);
            try {
                field.set(to, field.get(from));
            } catch (IllegalAccessException e) {
                // Wrapped as unchecked so that callers need no checked-exception handling.
                throw new IllegalStateException(e);
            }
        }
    }

    void updateColorPreviews() {
        showSwatch(foregroundPreview, currentStyle.getForegroundColor());
        showSwatch(backgroundPreview, currentStyle.getBackgroundColor());
    }

    /** Fills a colour swatch and outlines it in grey, so that white still shows on white. */
    static void showSwatch(View swatch, int color) {
        // A new drawable on each call, so the two swatches never share one background object.
        GradientDrawable fill = new GradientDrawable();
        fill.setColor(color);
        fill.setStroke(2, 0xFF9E9E9E);
        swatch.setBackground(fill);
    }

    void regenerateAllBarcodes() {
        // Run before every render so that the renderer and the adapter's style carry the logo
        // chosen now, or null when there is none.
        currentStyle.setLogoPath(logoImageUri);
        for (BarcodeItem item : barcodeItems) {
            try {
                item.bitmap = BarcodeRenderer.encodeQrCode(item.content, currentStyle);
            } catch (Exception e) {
                // A failed render clears only this item's bitmap; the other items are still
                // rendered.
                item.bitmap = null;
            }
        }
        // Handed over after every item has its new bitmap.
        adapter.setStyle(currentStyle);
    }

    /** Hands the contents and the style to the complete screen, which renders and saves the codes. */
    static void openComplete(Activity activity, List<BarcodeItem> items, BarcodeType type, BarcodeStyle style) {
        // Only content and description go on; bitmaps are not sent, and the next screen renders
        // from style_json.
        ArrayList<BarcodeItemData> data = new ArrayList<>();
        for (BarcodeItem item : items) data.add(new BarcodeItemData(item.content, item.description));
        Intent intent = new Intent(activity, BarcodeCompleteActivity.class);
        intent.putParcelableArrayListExtra("barcode_items_data", data);
        intent.putExtra("barcode_type", type.name());
        intent.putExtra("style_json", BarcodeStyleJson.serializeStyle(style));
        // True for two or more items. A single item, or an empty list, sends false.
        intent.putExtra("is_batch", data.size() > 1);
        activity.startActivity(intent);
    }

    private void editContent(BarcodeItem item) {
        EditText input = new EditText(this);
        input.setText(item.content);
        new AlertDialog.Builder(this)
                .setTitle("编辑内容")
                .setView(input)
                .setPositiveButton("确定", (d, w) -> {
                    // An empty entry shows a toast and leaves the item's old content as it was.
                    String content = input.getText().toString().trim();
                    if (content.isEmpty()) {
                        Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    item.content = content;
                    // Only one item changed, but every code is rendered again.
                    regenerateAllBarcodes();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // ==================== 模板 ====================

    private void showTemplateDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_style_template, null);
        TabLayout tabs = view.findViewById(R.id.tab_categories);
        TextView tvEdit = view.findViewById(R.id.tv_edit);
        LinearLayout bottomBar = view.findViewById(R.id.layout_select_actions);
        TextView tvSelectAll = view.findViewById(R.id.tv_select_all);
        TextView tvDelete = view.findViewById(R.id.tv_delete);
        // Tabs are added here before the tab listener is attached. Tab 0 is filled by the load at
        // the end of this method, not by a tab event.
        StyleTemplateAdapter templateAdapter = prepareTemplateList(view, tabs);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        // One-slot holder for the cached template list, shared by every listener of this dialog.
        // It starts empty, so tab 0 shows nothing until the load returns.
        List[] lists = {new ArrayList<BarcodeStyleTemplate>()};

        templateAdapter.setListener(new TemplateActionHandler(this, templateAdapter, dialog, lists, tvDelete, tvSelectAll));
        tabs.addOnTabSelectedListener(new TabTemplateListener(this, lists, templateAdapter));
        tvEdit.setOnClickListener(v -> toggleSelectionMode(templateAdapter, tvEdit, bottomBar, tabs));
        tvSelectAll.setOnClickListener(v -> templateAdapter.selectAll(!templateAdapter.isAllSelected()));
        tvDelete.setOnClickListener(v -> {
            List<BarcodeStyleTemplate> selected = templateAdapter.getSelectedTemplates();
            // Every delete in this batch reports to one handler, which gets a fresh int[1] and the
            // number of templates selected.
            BatchDeleteHandler handler = new BatchDeleteHandler(this, new int[1], selected.size(), lists,
                    templateAdapter, tvEdit, bottomBar, tabs);
            // One background delete per selected template; an empty selection starts none.
            for (BarcodeStyleTemplate template : selected) {
                BarcodeTemplateRepository.getInstance(this).deleteTemplateAsync(template, handler);
            }
        });
        // The loaded list goes into lists[0] and is shown only if tab 0 is still on when it
        // arrives.
        BarcodeTemplateRepository.getInstance(this).loadTemplatesAsync("qrcode",
                cacheInto(this, lists, templateAdapter, tabs));
        dialog.show();
    }

    /**
     * Asks for a name and saves a copy of the style as a template of the editor's type; the
     * repository puts a new template into the custom category.
     */
    static void saveStyleAsTemplate(Activity activity, BarcodeStyle style, String type) {
        // The copy is made when the dialog opens, so style changes made while it is open are not
        // saved.
        BarcodeStyle snapshot = new BarcodeStyle();
        copyStyle(style, snapshot);
        EditText input = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle("存为模板")
                .setView(input)
                .setPositiveButton("保存", (d, w) -> {
                    String name = input.getText().toString().trim();
                    if (name.isEmpty()) {
                        Toast.makeText(activity, "请输入模板名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    BarcodeStyleTemplate template = new BarcodeStyleTemplate();
                    template.setName(name);
                    template.setType(type);
                    BarcodeTemplateRepository.getInstance(activity).saveTemplateAsync(template, snapshot,
                            new BarcodeTemplateRepository.TemplatePreviewCallback() {
                                @Override
                                public void onSaved(BarcodeStyleTemplate saved) {
                                    // Both results are posted with runOnUiThread, because the
                                    // repository may call back off the UI thread.
                                    activity.runOnUiThread(() -> Toast.makeText(activity, "已保存模板：" + name, Toast.LENGTH_SHORT).show());
                                }

                                @Override
                                public void onError(String error) {
                                    activity.runOnUiThread(() -> Toast.makeText(activity, "保存模板失败：" + error, Toast.LENGTH_SHORT).show());
                                }
                            });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Fills the tabs and the grid of the template dialog. */
    static StyleTemplateAdapter prepareTemplateList(View view, TabLayout tabs) {
        Context context = view.getContext();
        // Tab order follows this string array. TabTemplateListener maps positions 0 to 5 to the
        // cached list and to its categories.
        for (String name : context.getResources().getStringArray(R.array.template_tabs)) {
            tabs.addTab(tabs.newTab().setText(name));
        }
        StyleTemplateAdapter templateAdapter = new StyleTemplateAdapter(context, null);
        RecyclerView grid = view.findViewById(R.id.rv_templates);
        grid.setLayoutManager(new GridLayoutManager(context, 2));
        grid.setAdapter(templateAdapter);
        return templateAdapter;
    }

    /** Keeps the loaded list in lists[0], the list that tab 0 shows, and shows it while tab 0 is on. */
    static BarcodeTemplateRepository.TemplateListCallback cacheInto(Activity activity, List[] lists,
                                                                     StyleTemplateAdapter templateAdapter, TabLayout tabs) {
        return new BarcodeTemplateRepository.TemplateListCallback() {
            @Override
            public void onSuccess(List<BarcodeStyleTemplate> templates) {
                activity.runOnUiThread(() -> {
                    // lists[0] is replaced even when another tab is showing, so a later switch
                    // back to tab 0 shows the fresh list.
                    lists[0] = templates;
                    if (tabs.getSelectedTabPosition() == 0) templateAdapter.setTemplates(templates);
                });
            }

            @Override
            public void onError(String error) {
                activity.runOnUiThread(() -> Toast.makeText(activity, "加载模板失败：" + error, Toast.LENGTH_SHORT).show());
            }
        };
    }

    static void toggleSelectionMode(StyleTemplateAdapter templateAdapter, TextView tvEdit, View bottomBar, View tabs) {
        // Entering selection mode hides the tabs and shows the select-all and delete bar. Leaving
        // it does the reverse.
        boolean selecting = !templateAdapter.isSelectionMode();
        templateAdapter.setSelectionMode(selecting);
        tvEdit.setText(selecting ? "完成" : "编辑");
        bottomBar.setVisibility(selecting ? View.VISIBLE : View.GONE);
        tabs.setVisibility(selecting ? View.GONE : View.VISIBLE);
    }

    // ==================== 颜色 ====================

    /**
     * Two pages: recent and preset colours (a tap picks one), and a colour wheel that the
     * confirm button picks from. Every picked colour goes into ColorHistory.
     */
    static void pickColor(AppCompatActivity host, int current, IntConsumer onPicked) {
        // Recent colours come first and the presets follow, each labelled by
        // ColorHistory.describeColor.
        List<ColorAdapter.ColorItem> colors = new ArrayList<>();
        for (int color : ColorHistory.getInstance(host).getColors()) {
            colors.add(new ColorAdapter.ColorItem(color, ColorHistory.describeColor(color)));
        }
        for (int color : PRESET_COLORS) {
            colors.add(new ColorAdapter.ColorItem(color, ColorHistory.describeColor(color)));
        }
        ColorAdapter colorAdapter = new ColorAdapter(host, colors);
        // Marks the colour in use now, so the user can see what is being replaced.
        colorAdapter.setSelectedColor(current);
        RecyclerView grid = new RecyclerView(host);
        grid.setLayoutManager(new GridLayoutManager(host, 5));
        grid.setAdapter(colorAdapter);
        ColorWheelView wheel = new ColorWheelView(host, null);
        // Both pages fill the pager, so each page takes the whole dialog area.
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        wheel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View view = LayoutInflater.from(host).inflate(R.layout.dialog_color_picker, null);
        ViewPager2 pager = view.findViewById(R.id.vp_colors);
        pager.setAdapter(new ColorPickerPagerAdapter(grid, wheel));
        new TabLayoutMediator(view.findViewById(R.id.tab_color_pages), pager,
                (tab, position) -> tab.setText(position == 0 ? "常用" : "色盘")).attach();
        AlertDialog dialog = new AlertDialog.Builder(host)
                .setView(view)
                .setPositiveButton("确定", (d, w) -> {
                    // Confirm picks only on the wheel page. On the grid page a tap has already
                    // picked the colour and closed the dialog.
                    if (pager.getCurrentItem() == 1) choose(host, onPicked, wheel.getSelectedColor());
                })
                .setNegativeButton("取消", null)
                .create();
        colorAdapter.setListener((color, name) -> {
            // A grid tap closes the dialog and applies the colour in one step.
            dialog.dismiss();
            choose(host, onPicked, color);
        });
        dialog.show();
    }

    private static void choose(Context context, IntConsumer onPicked, int color) {
        // The colour enters the history before the callback runs, so it is offered first next
        // time.
        ColorHistory.getInstance(context).addColor(color);
        onPicked.accept(color);
    }

    private void showGradientDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_gradient, null);
        SwitchMaterial enable = view.findViewById(R.id.switch_gradient);
        View start = view.findViewById(R.id.view_gradient_start);
        View end = view.findViewById(R.id.view_gradient_end);
        GradientCenterAdjustView center = view.findViewById(R.id.gradient_center);
        // The dialog edits this copy through lambdas; the style changes only on confirm, and
        // cancel drops the edits.
        int[] colors = {currentStyle.getGradientStartColor(), currentStyle.getGradientEndColor()};
        enable.setChecked(currentStyle.isEnableGradient());
        start.setBackgroundColor(colors[0]);
        end.setBackgroundColor(colors[1]);
        // The assignment stores the new colour and yields it to setBackgroundColor in one
        // expression.
        start.setOnClickListener(v -> pickColor(this, colors[0], c -> start.setBackgroundColor(colors[0] = c)));
        end.setOnClickListener(v -> pickColor(this, colors[1], c -> end.setBackgroundColor(colors[1] = c)));
        // The centre view draws over the first code's bitmap. That bitmap is null when its render
        // failed.
        if (!barcodeItems.isEmpty()) center.setQRCodeBitmap(barcodeItems.get(0).bitmap);
        center.setCenter(currentStyle.getGradientCenterX(), currentStyle.getGradientCenterY());
        new AlertDialog.Builder(this)
                .setTitle("渐变")
                .setView(view)
                .setPositiveButton("确定", (d, w) -> {
                    // The centre only counts for a radial gradient.
                    currentStyle.setEnableGradient(enable.isChecked());
                    currentStyle.setGradientStartColor(colors[0]);
                    currentStyle.setGradientEndColor(colors[1]);
                    currentStyle.setGradientDirection("radial");
                    currentStyle.setGradientCenterX(center.getCenterX());
                    currentStyle.setGradientCenterY(center.getCenterY());
                    regenerateAllBarcodes();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // ==================== 点样 ====================

    private void showShapeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_shapes, null);
        DotShapeAdapter dots = new DotShapeAdapter(this);
        // The current shape's ordinal is used as the selected index in the grid.
        dots.setSelectedIndex(currentStyle.getDotShapeType().ordinal());
        // A shape is applied and rendered as soon as it is tapped; the close button only
        // dismisses.
        dots.setListener(shape -> {
            currentStyle.setDotShapeType(shape);
            regenerateAllBarcodes();
        });
        RecyclerView dotList = view.findViewById(R.id.rv_dot_shapes);
        dotList.setLayoutManager(new GridLayoutManager(this, 4));
        dotList.setAdapter(dots);
        RecyclerView eyeList = view.findViewById(R.id.rv_eye_styles);
        eyeList.setLayoutManager(new GridLayoutManager(this, 4));
        // The eye style grid is shown with no listener set here.
        eyeList.setAdapter(new EyeStyleAdapter(this));
        new AlertDialog.Builder(this).setView(view).setPositiveButton("关闭", null).show();
    }

    // ==================== Logo ====================

    private void showLogoDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_logo, null);
        ImageView preview = view.findViewById(R.id.iv_logo);
        MaterialCardView card = view.findViewById(R.id.card_logo);
        RecyclerView recent = view.findViewById(R.id.rv_logos);
        LogoHistory history = LogoHistory.getInstance(this);
        // One-slot holder for the logo chosen inside the dialog. logoImageUri changes only through
        // the confirm or "no logo" buttons.
        String[] chosen = {logoImageUri};
        showLogo(preview, card, chosen[0]);

        List<LastUsedLogoAdapter.LogoItem> items = new ArrayList<>();
        for (String path : history.getLogos()) {
            // File.lastModified returns 0 for a path that no longer exists.
            items.add(new LastUsedLogoAdapter.LogoItem(path, "Logo", new File(path).lastModified()));
        }
        LastUsedLogoAdapter logoAdapter = new LastUsedLogoAdapter();
        logoAdapter.setItems(items);
        // Choosing a recent logo only updates the dialog's preview and its chosen path.
        logoAdapter.setSelectedListener(path -> showLogo(preview, card, chosen[0] = path));
        logoAdapter.setRemoveListener(new LogoSelectListener(this, history, logoAdapter, chosen, preview, card, recent));
        recent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recent.setAdapter(logoAdapter);
        // The recent row is hidden when there is no history.
        recent.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btn_pick_logo).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            // The picked image arrives in onActivityResult, which closes this dialog through
            // logoDialog.
            startActivityForResult(pick, REQUEST_PICK_LOGO);
        });
        // Kept in a field so that onActivityResult can dismiss it after a new logo is picked.
        logoDialog = new AlertDialog.Builder(this)
                .setTitle("Logo")
                .setView(view)
                .setPositiveButton("确定", (d, w) -> {
                    logoImageUri = chosen[0];
                    regenerateAllBarcodes();
                })
                .setNeutralButton("不使用Logo", (d, w) -> {
                    // Clears the logo for every code, whatever was chosen in the dialog.
                    logoImageUri = null;
                    regenerateAllBarcodes();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static void showLogo(ImageView preview, MaterialCardView card, String path) {
        card.setVisibility(path == null ? View.GONE : View.VISIBLE);
        // BitmapFactory.decodeFile returns null for a missing or unreadable file, and the preview
        // then shows nothing.
        preview.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
    }

    /**
     * Removes a logo from the recent list. When it was the one chosen in the dialog, the choice is
     * dropped; the list hides once empty.
     */
    static void onLastUsedLogoRemoved(QRCodeEditActivity activity, LogoHistory history, LastUsedLogoAdapter logoAdapter,
                                      String[] chosen, ImageView preview, MaterialCardView card, RecyclerView recent,
                                      String uri, int position) {
        // The logo leaves the saved history and the adapter at the same time.
        history.removeLogo(uri);
        logoAdapter.removeItem(position);
        // Clears the dialog's choice only when the removed logo is the chosen one; logoImageUri is
        // untouched until confirm.
        if (uri != null && uri.equals(chosen[0])) {
            chosen[0] = null;
            showLogo(preview, card, null);
        }
        if (logoAdapter.getItemCount() == 0) recent.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks are ignored here.
        if (requestCode == REQUEST_PICK_LOGO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            useLogo(data.getData());
            // A newly picked logo is applied straight away, skipping the dialog's confirm, and the
            // dialog and its choice are dropped.
            if (logoDialog != null) logoDialog.dismiss();
            regenerateAllBarcodes();
        }
    }

    /** Copies the picked image into the app's files, so the renderer and the history can read it by path. */
    private void useLogo(Uri uri) {
        File dir = new File(getFilesDir(), "logos");
        // Makes the folder on first use; when it already exists this changes nothing.
        dir.mkdirs();
        // Named by the current time in milliseconds, so each pick is saved as a separate file.
        File file = new File(dir, "logo_" + System.currentTimeMillis() + ".png");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            // On any failure logoImageUri keeps its old value, so the previous logo stays in use.
            Toast.makeText(this, "Logo读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        logoImageUri = file.getAbsolutePath();
        // Only a copy that succeeded is recorded in the logo history.
        LogoHistory.getInstance(this).addLogo(logoImageUri);
    }

    // ==================== 尺寸 ====================

    private void showSizeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_size, null);
        EditText width = view.findViewById(R.id.et_width);
        EditText height = view.findViewById(R.id.et_height);
        Button lock = view.findViewById(R.id.btn_lock_ratio);
        // The ratio starts unlocked, so the two fields can be edited freely.
        boolean[] locked = {false};
        // Starts as the current size, for example {800, 800}.
        int[] ratio = {currentStyle.getWidth(), currentStyle.getHeight()};
        width.setText(String.valueOf(ratio[0]));
        height.setText(String.valueOf(ratio[1]));
        // The same ratio array is passed as both targets, with index 0 for the width and index 1
        // for the height.
        lock.setOnClickListener(new QRCodeEditClickListener(locked, width, height, ratio, ratio, 0, 1, lock));
        // Only width edits are watched. A height set by the watcher does not fire it again, so
        // there is no loop, and a height typed while locked leaves the width alone.
        width.addTextChangedListener(keepRatio(locked, width, height, ratio));
        new AlertDialog.Builder(this)
                .setTitle("尺寸")
                .setView(view)
                .setPositiveButton("确定", (d, w) -> {
                    // An invalid size shows a toast and leaves the style and the codes unchanged.
                    if (applySize(this, currentStyle, width, height)) regenerateAllBarcodes();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The ratio lock button: locking takes the current width and height as the ratio that the
     * width field then keeps; unlocking frees both fields.
     */
    static void onInputButtonClick(boolean[] flags, EditText inputFirst, EditText inputSecond, int[] valuesFirst,
                                   int[] valuesSecond, int indexFirst, int indexSecond, Button button, View view) {
        flags[0] = !flags[0];
        if (flags[0]) {
            // Records the values in the fields at lock time as the ratio. A field that is not a
            // number records 0.
            valuesFirst[indexFirst] = parseSize(inputFirst);
            valuesSecond[indexSecond] = parseSize(inputSecond);
        }
        // The label names the action the next press will take.
        button.setText(flags[0] ? "解除锁定" : "锁定比例");
    }

    /** While locked, a new width sets the height by the recorded ratio (ratio[0] : ratio[1]). */
    static TextWatcher keepRatio(boolean[] locked, EditText width, EditText height, int[] ratio) {
        return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                int w = parseSize(width);
                // With ratio 800:600, typing width 400 sets the height to 400*600/800 = 300. The
                // division truncates, so width 333 gives 249. A recorded width of 0 turns this
                // update off.
                if (locked[0] && w > 0 && ratio[0] > 0) height.setText(String.valueOf(w * ratio[1] / ratio[0]));
            }
        };
    }

    /**
     * Empty text, text that is not a number, and numbers outside the int range all give 0. A
     * negative number comes back as negative.
     */
    static int parseSize(EditText field) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean applySize(Context context, BarcodeStyle style, EditText width, EditText height) {
        int w = parseSize(width);
        int h = parseSize(height);
        // Rejects zero and negative values, which parseSize also returns for bad text.
        if (w <= 0 || h <= 0) {
            Toast.makeText(context, "请输入有效尺寸", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Width and height are written together, and only when both are valid.
        style.setWidth(w);
        style.setHeight(h);
        return true;
    }

    /**
     * Tab切换监听器
     */
    static class TabTemplateListener implements TabLayout.OnTabSelectedListener {
        final QRCodeEditActivity activity;
        /**
         * lists[0] holds the cached template list. The same array is shared with the delete handlers,
         * which replace lists[0] after deletions.
         */
        final List[] lists;
        final StyleTemplateAdapter adapter;

        /**
         * All three references are kept, because a category load's callback reaches the activity
         * and the adapter through this listener.
         */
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

    /**
     * Puts templates loaded for a category tab into the listener's adapter. Both results are posted to
     * the UI thread.
     */
    static class TemplateLoadCallback implements BarcodeTemplateRepository.TemplateListCallback {
        /**
         * The listener supplies both the activity for the UI thread and the adapter to fill.
         */
        final TabTemplateListener listener;

        private static void clearAdapter(StyleTemplateAdapter adapter) {
            // A fresh empty list, so the adapter never holds the cached lists[0] after an error.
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

    /**
     * 模板操作监听器
     */

    static class TemplateActionHandler implements StyleTemplateAdapter.TemplateActionListener {
        /**
         * Handles actions on single templates in the template dialog. lists[0] is the shared cached
         * list that the delete callbacks replace.
         */
        final QRCodeEditActivity activity;
        final StyleTemplateAdapter adapter;
        final AlertDialog dialog;
        /**
         * lists[0] is the same one-slot array that the tab listener and the load callback use.
         */
        final List[] lists;
        final TextView tvDelete;
        final TextView tvSelectAll;

        TemplateActionHandler(QRCodeEditActivity activity, StyleTemplateAdapter adapter, AlertDialog dialog, List[] lists, TextView tvDelete, TextView tvSelectAll) {
            this.activity = activity;
            this.adapter = adapter;
            this.dialog = dialog;
            this.lists = lists;
            this.tvDelete = tvDelete;
            this.tvSelectAll = tvSelectAll;
        }

        /**
         * Runs the delete in the background. On success, TemplateDeleteCallback removes the template
         * from lists[0] and the adapter.
         */
        private void confirmDelete(BarcodeStyleTemplate template, List[] listArr, StyleTemplateAdapter adapter, DialogInterface dialog, int which) {
            // The callback gets the shared array and the adapter so that it can remove the
            // template from both.
            BarcodeTemplateRepository.getInstance(activity)
                    .deleteTemplateAsync(template, new TemplateDeleteCallback(this, listArr, template, adapter));
        }

        /**
         * onEdit asks the user to confirm deletion. Choosing cancel does nothing.
         */
        @Override
        public void onEdit(BarcodeStyleTemplate template) {
            // 删除模板前确认
            new AlertDialog.Builder(activity)
                    .setTitle("删除确认")
                    .setMessage("确定要删除模板 \"" + template.getName() + "\" 吗？")
                    .setPositiveButton("删除", (dialog, which) -> confirmDelete(template, this.lists, this.adapter, dialog, which))
                    .setNegativeButton("取消", null)
                    .show();
        }

        /**
         * Applies a template's style to every code, except while the dialog is selecting templates
         * for deletion.
         */
        @Override
        public void onUse(BarcodeStyleTemplate template) {
            // 多选模式下不执行
            if (adapter.isSelectionMode()) {
                return;
            }

            // 检查模板类型是否匹配（条形码模板不能在二维码界面使用）
            String templateType = template.getType();
            // Only the exact type "barcode" blocks the template. Any other value, including null,
            // is applied.
            if (templateType != null && "barcode".equals(templateType)) {
                new AlertDialog.Builder(activity)
                        .setTitle("⚠️ 模板类型不匹配")
                        .setMessage("当前是二维码编辑界面，不能应用条形码模板。\n\n请选择二维码模板。")
                        .setPositiveButton("知道了", null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return;
            }

            // 正常应用模板
            BarcodeStyle barcodeStyle = BarcodeTemplateRepository.getInstance(activity).toBarcodeStyle(template);
            // The template's style is copied into currentStyle and the logo is dropped. Previews and
            // codes are refreshed after the copy, so they use the new style.
            activity.copyStyleProperties(barcodeStyle, activity.currentStyle);
            activity.logoImageUri = null;

            activity.updateColorPreviews();

            activity.regenerateAllBarcodes();

            Toast.makeText(activity, "已应用模板：" + template.getName(), Toast.LENGTH_SHORT).show();
            // The template dialog closes only after the style has been applied.
            dialog.dismiss();
        }

        @Override
        public void onSelectionChanged(int selectedCount) {
            // For example, 3 selected shows "删除(3)". Delete is disabled at 0, and the select-all label
            // flips once all are selected.
            tvDelete.setText("删除(" + selectedCount + ")");
            // Clears the delete button text and state for the current count.
            tvDelete.setEnabled(selectedCount > 0);
            tvSelectAll.setText(adapter.isAllSelected() ? "取消全选" : "全选");
        }
    }
}
