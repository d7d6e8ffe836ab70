/*
 * Builds a numbering rule from a prefix, start number, step, digit count, suffix and count across
 * three pager pages, and returns the generated numbers to the caller. The pages are quick
 * templates, advanced editing and history. One mutable currentTemplate is shared by all of them.
 * Picking a quick template or a history entry copies it in through applyTemplate, and typing on
 * the advanced page writes it back through updatePreview. Page view fields stay null until that
 * page's init method runs, so most methods check etPrefix or an adapter before touching them.
 * Generating validates through TemplateStore, records history, returns RESULT_OK with the joined
 * numbers and finishes.
 */
package com.alneza.barcode.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.alneza.barcode.R;
import com.alneza.barcode.ui.adapter.AutoNumberPagerAdapter;
import com.alneza.barcode.ui.adapter.AutoNumberTemplateAdapter;

import java.util.ArrayList;
import java.util.List;

import app.barcode.util.TemplateStore;

/**
 * 自动编号
 * - 顶部栏：标题 + 左返回
 * - TabLayout 分为三页：快速模板 / 高级模式 / 历史记录
 * - 底部按钮：保存为模板（仅高级页显示）/ 重置（恢复默认）/ 生成
 */
public class AutoNumberActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private MaterialButton btnSaveTemplate; // 仅高级页显示
    private MaterialButton btnReset;
    private MaterialButton btnGenerate;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    /**
     * Single store used for preset and custom templates, common prefixes and suffixes, history and
     * validation; created in onCreate before any page initializer can run.
     */
    private TemplateStore templateManager;
    /**
     * Indexed by pager position, so this order must match the position checks in onPageSelected,
     * where 1 means the advanced page.
     */
    private String[] tabTitles = {"快速模板", "高级模式", "历史记录"};

    // 快速模板页
    private RecyclerView recyclerQuickTemplates;
    /**
     * Null until initQuickTemplatePage runs; refreshQuickTemplates does nothing while it is null.
     */
    private AutoNumberTemplateAdapter quickAdapter;

    // 高级模式页
    private EditText etPrefix, etStartNumber, etStep, etDigits, etSuffix, etCount;
    private TextView tvPreview, tvFormatHint;
    private TextView btnCommonPrefix, btnCommonSuffix;

    // 历史记录页
    private RecyclerView recyclerHistory;
    /**
     * Null until initHistoryPage runs, which is why onResume and refreshHistory check it.
     */
    private AutoNumberTemplateAdapter historyAdapter;
    private TextView btnClearHistory;
    /**
     * Shown in place of the history list whenever the stored history is empty.
     */
    private LinearLayout layoutEmpty;

    // 当前配置（使用 TemplateStore.Template 表示）
    private TemplateStore.Template currentTemplate;

    // 预览更新监听
    private TextWatcher previewWatcher;

    /**
     * Result extra key; its value is every generated number joined with newline characters.
     */
    public static final String RESULT_GENERATED_NUMBERS = "generated_numbers";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window and status bar flags are applied before the content view is set.
        setupStatusBar();
        setContentView(R.layout.activity_auto_number);

        templateManager = new TemplateStore(this);
        // Same arguments as resetToDefault, so a reset returns to exactly this starting state.
        currentTemplate = new TemplateStore.Template("自定义", "custom", "", 1, 1, 5, "", 10);

        // initViews must run first: setupViewPager and initListeners use the views it looks up.
        initViews();
        setupViewPager();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads history from the store on every resume, but only once the history page has been
        // initialized.
        if (historyAdapter != null) refreshHistory();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        btnSaveTemplate = findViewById(R.id.btn_save_template); // 仅高级页显示
        btnReset = findViewById(R.id.btn_reset);
        btnGenerate = findViewById(R.id.btn_generate);

        // The toolbar becomes the action bar, and its up arrow is handled by the navigation
        // listener set in initListeners.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void setupViewPager() {
        AutoNumberPagerAdapter pagerAdapter = new AutoNumberPagerAdapter(this, this);
        viewPager.setAdapter(pagerAdapter);

        // Each tab takes its label from tabTitles at the same position.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(tabTitles[position])).attach();

        // 默认选中“高级模式”页（索引1）
        viewPager.setCurrentItem(1);
    }

    private void initListeners() {
        // The up arrow closes the activity without setting a result.
        toolbar.setNavigationOnClickListener(v -> finish());

        btnReset.setOnClickListener(v -> {
            resetToDefault();
            Toast.makeText(this, "已重置为默认配置", Toast.LENGTH_SHORT).show();
        });

        btnSaveTemplate.setOnClickListener(v -> showSaveTemplateDialog());

        btnGenerate.setOnClickListener(v -> generateNumbers());

        // Controls the save button's visibility and resyncs the advanced fields whenever a page
        // becomes selected.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.d("AutoNumber", "########## Tab 切换 ##########");
                Log.d("AutoNumber", "切换到页面: " + position + " (0=快速模板, 1=高级模式, 2=历史记录)");
                Log.d("AutoNumber", "etPrefix 是否为 null: " + (etPrefix == null));

                // 仅高级页（位置1）显示“保存为模板”
                btnSaveTemplate.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                // etPrefix is null until the advanced page has been initialized. Rewriting the
                // fields from currentTemplate replaces any unparseable text left there with the
                // last values that parsed, because updatePreview never stores a failed parse.
                if (position == 1 && etPrefix != null) {
                    Log.d("AutoNumber", "条件满足，调用 updateAdvancedPageUI()");
                    updateAdvancedPageUI(); // 切换到高级页时同步 UI
                } else {
                    Log.d("AutoNumber", "条件不满足，不调用 updateAdvancedPageUI()");
                }
                Log.d("AutoNumber", "##############################");
            }
        });
    }

    // ========== 快速模板页 ==========
    public void initQuickTemplatePage(View pageView) {
        recyclerQuickTemplates = pageView.findViewById(R.id.recycler_quick_templates);
        recyclerQuickTemplates.setLayoutManager(new LinearLayoutManager(this));

        List<TemplateStore.Template> templates = new ArrayList<>();
        List<TemplateStore.Template> custom = templateManager.getCustomTemplates();
        // The list puts custom templates first, followed by the presets; refreshQuickTemplates
        // builds it in the same order.
        if (!custom.isEmpty()) templates.addAll(custom);
        templates.addAll(templateManager.getPresetTemplates());

        quickAdapter = new AutoNumberTemplateAdapter(this, templates, true);
        quickAdapter.setListener(new AutoNumberTemplateAdapter.TemplateListener() {
            @Override
            public void onSelectTemplate(TemplateStore.Template template) {
                applyTemplate(template);
                // Applies the template first, then switches to the advanced page. If the advanced
                // page already exists, onPageSelected fills its fields again from the same
                // currentTemplate.
                viewPager.setCurrentItem(1);
                // The toast uses the template id as its display name.
                Toast.makeText(AutoNumberActivity.this, "已应用模板：" + template.id, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDeleteTemplate(TemplateStore.Template template) {
                // Deletion is never immediate; it always goes through a confirmation dialog.
                showDeleteTemplateDialog(template);
            }
        });
        recyclerQuickTemplates.setAdapter(quickAdapter);
    }

    // ========== 高级模式页 ==========
    public void initAdvancedPage(View pageView) {
        etPrefix = pageView.findViewById(R.id.et_prefix);
        etStartNumber = pageView.findViewById(R.id.et_start_number);
        etStep = pageView.findViewById(R.id.et_step);
        etDigits = pageView.findViewById(R.id.et_digits);
        etSuffix = pageView.findViewById(R.id.et_suffix);
        // All six inputs must be found before updateAdvancedPageUI runs, because it writes to
        // every one of them.
        etCount = pageView.findViewById(R.id.et_count);

        tvPreview = pageView.findViewById(R.id.tv_preview);
        tvFormatHint = pageView.findViewById(R.id.tv_format_hint);

        btnCommonPrefix = pageView.findViewById(R.id.btn_common_prefix);
        btnCommonSuffix = pageView.findViewById(R.id.btn_common_suffix);

        // 初始化填充
        updateAdvancedPageUI();

        // 监听器
        initAdvancedListeners();
    }

    /**
     * Copies currentTemplate into the six inputs. On the first call from initAdvancedPage,
     * previewWatcher is still null, so the detach and reattach steps are skipped and
     * initAdvancedListeners attaches the watcher afterwards. Every caller checks etPrefix first,
     * because the inputs must already exist.
     */
    private void updateAdvancedPageUI() {
        Log.d("AutoNumber", "---------- updateAdvancedPageUI() 开始 ----------");
        Log.d("AutoNumber", "准备设置的值:");
        Log.d("AutoNumber", "  前缀: [" + currentTemplate.prefix + "]");
        Log.d("AutoNumber", "  起始数字: " + currentTemplate.start);
        Log.d("AutoNumber", "  步长: " + currentTemplate.step);
        Log.d("AutoNumber", "  位数: " + currentTemplate.digits);
        Log.d("AutoNumber", "  后缀: [" + currentTemplate.suffix + "]");
        Log.d("AutoNumber", "  生成数量: " + currentTemplate.limit);

        // 临时移除 TextWatcher，避免在设置值时触发 updatePreview()
        if (previewWatcher != null) {
            Log.d("AutoNumber", "临时移除 TextWatcher");
            etPrefix.removeTextChangedListener(previewWatcher);
            etStartNumber.removeTextChangedListener(previewWatcher);
            etStep.removeTextChangedListener(previewWatcher);
            etDigits.removeTextChangedListener(previewWatcher);
            etSuffix.removeTextChangedListener(previewWatcher);
            etCount.removeTextChangedListener(previewWatcher);
        }

        etPrefix.setText(currentTemplate.prefix);
        etStartNumber.setText(String.valueOf(currentTemplate.start));
        etStep.setText(String.valueOf(currentTemplate.step));
        etDigits.setText(String.valueOf(currentTemplate.digits));
        etSuffix.setText(currentTemplate.suffix);
        etCount.setText(String.valueOf(currentTemplate.limit));

        // 重新添加 TextWatcher
        if (previewWatcher != null) {
            // The watcher is reattached only after all six values are written, so later user edits
            // update the preview again.
            Log.d("AutoNumber", "重新添加 TextWatcher");
            etPrefix.addTextChangedListener(previewWatcher);
            etStartNumber.addTextChangedListener(previewWatcher);
            etStep.addTextChangedListener(previewWatcher);
            etDigits.addTextChangedListener(previewWatcher);
            etSuffix.addTextChangedListener(previewWatcher);
            etCount.addTextChangedListener(previewWatcher);
        }

        Log.d("AutoNumber", "设置后读取的值:");
        Log.d("AutoNumber", "  前缀: [" + etPrefix.getText().toString() + "]");
        Log.d("AutoNumber", "  后缀: [" + etSuffix.getText().toString() + "]");
        // The watcher was detached while the values were written, so one explicit updatePreview
        // call below refreshes the preview and format hint.
        Log.d("AutoNumber", "---------- updateAdvancedPageUI() 结束 ----------");

        // 手动更新一次预览
        updatePreview();
    }

    private void initAdvancedListeners() {
        // 设置 TextWatcher，当输入变化时更新预览
        previewWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change to any of the six inputs, so the preview and
                // currentTemplate follow each keystroke.
                updatePreview();
            }
        };

        etPrefix.addTextChangedListener(previewWatcher);
        etStartNumber.addTextChangedListener(previewWatcher);
        etStep.addTextChangedListener(previewWatcher);
        etDigits.addTextChangedListener(previewWatcher);
        etSuffix.addTextChangedListener(previewWatcher);
        etCount.addTextChangedListener(previewWatcher);

        // 常用前缀按钮
        btnCommonPrefix.setOnClickListener(v -> showCommonPrefixMenu());

        // 常用后缀按钮
        btnCommonSuffix.setOnClickListener(v -> showCommonSuffixMenu());
    }

    /**
     * Parses all six inputs before assigning anything. An empty field falls back to 1, 1, 5 or 10.
     * Text such as "-" or "abc", or a value outside int range, throws before any assignment, so
     * currentTemplate keeps its last valid values and the preview shows the error text. An
     * exception from preview or placeholderPattern is caught the same way, but by then the fields
     * have already been stored.
     */
    private void updatePreview() {
        try {
            String prefix = etPrefix.getText().toString();
            int start = etStartNumber.getText().toString().isEmpty() ? 1 : Integer.parseInt(etStartNumber.getText().toString());
            int step = etStep.getText().toString().isEmpty() ? 1 : Integer.parseInt(etStep.getText().toString());
            int digits = etDigits.getText().toString().isEmpty() ? 5 : Integer.parseInt(etDigits.getText().toString());
            String suffix = etSuffix.getText().toString();
            int count = etCount.getText().toString().isEmpty() ? 10 : Integer.parseInt(etCount.getText().toString());

            // 更新当前模板
            currentTemplate.prefix = prefix;
            currentTemplate.start = start;
            currentTemplate.step = step;
            currentTemplate.digits = digits;
            currentTemplate.suffix = suffix;
            // limit keeps the full count; only the preview list is capped at 500, so a count of
            // 2000 previews 500 lines.
            currentTemplate.limit = count;

            // 生成预览
            List<String> preview = currentTemplate.preview(Math.min(count, 500));
            // Preview lines are shown one per line.
            tvPreview.setText(String.join("\n", preview));

            // 更新格式提示
            tvFormatHint.setText("格式：" + currentTemplate.placeholderPattern());
        } catch (Exception e) {
            // Also reached when the preview or pattern call throws, not only when parsing fails.
            tvPreview.setText("预览错误：请检查输入");
            tvFormatHint.setText("格式：--");
        }
    }

    /**
     * Lists the stored common prefixes as menu items whose id and order are their list index.
     * Choosing one sets etPrefix, and the watcher then refreshes the preview.
     */
    private void showCommonPrefixMenu() {
        PopupMenu popupMenu = new PopupMenu(this, btnCommonPrefix);
        List<String> prefixes = templateManager.getPrefixes();

        for (int i = 0; i < prefixes.size(); i++) {
            String prefix = prefixes.get(i);
            popupMenu.getMenu().add(0, i, i, prefix);
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            String selected = item.getTitle().toString();
            etPrefix.setText(selected);
            return true;
        });

        popupMenu.show();
    }

    private void showCommonSuffixMenu() {
        PopupMenu popupMenu = new PopupMenu(this, btnCommonSuffix);
        List<String> suffixes = templateManager.getSuffixes();

        for (int i = 0; i < suffixes.size(); i++) {
            String suffix = suffixes.get(i);
            // An empty suffix would give a blank menu item, so it is shown with a placeholder
            // label instead.
            if (suffix.isEmpty()) suffix = "（无）";
            popupMenu.getMenu().add(0, i, i, suffix);
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            String selected = item.getTitle().toString();
            // Maps the placeholder label back to an empty suffix.
            if ("（无）".equals(selected)) {
                etSuffix.setText("");
            } else {
                etSuffix.setText(selected);
            }
            return true;
        });

        popupMenu.show();
    }

    // ========== 历史记录页 ==========
    public void initHistoryPage(View pageView) {
        // Sets up the history list, its empty state and the clear button from the page's root
        // view.
        recyclerHistory = pageView.findViewById(R.id.recycler_history);
        layoutEmpty = pageView.findViewById(R.id.layout_empty);
        btnClearHistory = pageView.findViewById(R.id.btn_clear_history);

        recyclerHistory.setLayoutManager(new LinearLayoutManager(this));

        List<TemplateStore.Template> history = templateManager.getHistory();
        historyAdapter = new AutoNumberTemplateAdapter(this, history, false);
        historyAdapter.setListener(new AutoNumberTemplateAdapter.TemplateListener() {
            @Override
            public void onSelectTemplate(TemplateStore.Template template) {
                applyTemplate(template);
                viewPager.setCurrentItem(1);
                Toast.makeText(AutoNumberActivity.this, "已应用历史记录", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDeleteTemplate(TemplateStore.Template template) {
                // 历史记录不支持删除单个
            }
        });
        recyclerHistory.setAdapter(historyAdapter);

        // Shows either the list or the empty layout, never both; refreshHistory applies the same
        // rule.
        if (history.isEmpty()) {
            recyclerHistory.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            recyclerHistory.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
        }

        // Clearing always goes through a confirmation dialog.
        btnClearHistory.setOnClickListener(v -> showClearHistoryDialog());
    }

    /**
     * Reads the history from the store even before the page exists. The adapter and views are
     * updated only if initHistoryPage has already set them.
     */
    private void refreshHistory() {
        List<TemplateStore.Template> history = templateManager.getHistory();
        if (historyAdapter != null) {
            historyAdapter.setTemplates(history);
        }
        if (recyclerHistory != null && layoutEmpty != null) {
            if (history.isEmpty()) {
                recyclerHistory.setVisibility(View.GONE);
                layoutEmpty.setVisibility(View.VISIBLE);
            } else {
                recyclerHistory.setVisibility(View.VISIBLE);
                layoutEmpty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the quick template list in the same custom-then-preset order as
     * initQuickTemplatePage. It is a no-op until that page has been created.
     */
    private void refreshQuickTemplates() {
        if (quickAdapter != null) {
            List<TemplateStore.Template> templates = new ArrayList<>();
            List<TemplateStore.Template> custom = templateManager.getCustomTemplates();
            if (!custom.isEmpty()) templates.addAll(custom);
            templates.addAll(templateManager.getPresetTemplates());
            quickAdapter.setTemplates(templates);
        }
    }

    // ========== 状态栏 ==========
    private void setupStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Solid status bar color from resources; the light status bar flag below asks for dark
        // icons drawn on it.
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    // ========== 业务逻辑 ==========
    private void applyTemplate(TemplateStore.Template template) {
        // 调试：打印接收到的模板数据
        android.util.Log.d("AutoNumber", "========== 选择快速模板 ==========");
        android.util.Log.d("AutoNumber", "模板名称: " + template.id);
        android.util.Log.d("AutoNumber", "前缀: [" + template.prefix + "]");
        android.util.Log.d("AutoNumber", "起始数字: " + template.start);
        android.util.Log.d("AutoNumber", "步长: " + template.step);
        android.util.Log.d("AutoNumber", "位数: " + template.digits);
        android.util.Log.d("AutoNumber", "后缀: [" + template.suffix + "]");
        android.util.Log.d("AutoNumber", "生成数量: " + template.limit);
        android.util.Log.d("AutoNumber", "================================");

        // currentTemplate is replaced rather than edited here, so the previous object is no longer
        // written to by later edits.
        currentTemplate = template.copy();

        // 调试：确认复制后的数据
        android.util.Log.d("AutoNumber", "复制后的 currentTemplate:");
        android.util.Log.d("AutoNumber", "前缀: [" + currentTemplate.prefix + "]");
        android.util.Log.d("AutoNumber", "后缀: [" + currentTemplate.suffix + "]");
        android.util.Log.d("AutoNumber", "etPrefix 是否为 null: " + (etPrefix == null));

        // If the advanced page is not created yet, only currentTemplate changes, and
        // initAdvancedPage fills the fields from it later.
        if (etPrefix != null) {
            // 如果高级页已创建，更新 UI
            android.util.Log.d("AutoNumber", "调用 updateAdvancedPageUI()");
            updateAdvancedPageUI();
        } else {
            android.util.Log.d("AutoNumber", "etPrefix 为 null，未调用 updateAdvancedPageUI()");
        }
    }

    /**
     * Builds a label from prefix, "X" plus the digit count, and suffix, adding start and step only
     * when they differ from 1. For example, prefix "SN", digits 5, empty suffix, start 100 and
     * step 2 give "SNX5 (从100,步长2)". Start 1 with step 3 gives "SNX5 (步长3)", and start 1 with step
     * 1 gives just "SNX5".
     */
    private String generateDescriptiveName(TemplateStore.Template t) {
        StringBuilder sb = new StringBuilder();
        if (t.prefix != null && !t.prefix.isEmpty()) sb.append(t.prefix);
        sb.append("X").append(t.digits);
        if (t.suffix != null && !t.suffix.isEmpty()) sb.append(t.suffix);
        if (t.start != 1 || t.step != 1) {
            sb.append(" (");
            if (t.start != 1) sb.append("从").append(t.start);
            if (t.step != 1) {
                if (t.start != 1) sb.append(",");
                sb.append("步长").append(t.step);
            }
            sb.append(")");
        }
        return sb.toString();
    }

    private void resetToDefault() {
        currentTemplate = new TemplateStore.Template("自定义", "custom", "", 1, 1, 5, "", 10);
        // The inputs are refreshed only if the advanced page exists; otherwise initAdvancedPage
        // picks up the new template later.
        if (etPrefix != null) updateAdvancedPageUI();
    }

    /**
     * Reads the inputs into currentTemplate, validates them, generates the full count and returns
     * the numbers to the caller. A parse error or validation failure leaves the activity open with
     * a toast.
     */
    private void generateNumbers() {
        try {
            // A parse failure is rethrown from here and reported by the catch below, together with
            // its message.
            updateCurrentTemplateFromInputs();
            TemplateStore.Template t = currentTemplate;
            int count = t.limit;
            // Validation receives the full count; a failed result shows the store's message and
            // stops before anything is generated or recorded.
            TemplateStore.ValidationResult vr = templateManager.validate(t, count);
            if (!vr.valid) {
                Toast.makeText(this, vr.message, Toast.LENGTH_LONG).show();
                return;
            }
            // Generates the full count; the 500-item cap applies only to the preview.
            List<String> numbers = t.generate(count);

            // 添加到历史
            templateManager.addToHistory(t);

            Intent result = new Intent();
            result.putExtra(RESULT_GENERATED_NUMBERS, String.join("\n", numbers));
            setResult(RESULT_OK, result);
            finish();

            // finish only schedules closing, so this toast still runs after it.
            Toast.makeText(this, "已生成 " + count + " 条编号", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "生成失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing until the advanced page exists, so currentTemplate is kept as it is. Fields are
     * assigned one at a time. If a later field fails to parse, the earlier ones are already
     * updated and the rest keep their old values, and the error is printed and rethrown.
     */
    private void updateCurrentTemplateFromInputs() {
        if (etPrefix == null) return;
        try {
            currentTemplate.prefix = etPrefix.getText().toString();
            currentTemplate.start = etStartNumber.getText().toString().isEmpty() ? 1 : Integer.parseInt(etStartNumber.getText().toString());
            currentTemplate.step = etStep.getText().toString().isEmpty() ? 1 : Integer.parseInt(etStep.getText().toString());
            currentTemplate.digits = etDigits.getText().toString().isEmpty() ? 5 : Integer.parseInt(etDigits.getText().toString());
            currentTemplate.suffix = etSuffix.getText().toString();
            currentTemplate.limit = etCount.getText().toString().isEmpty() ? 10 : Integer.parseInt(etCount.getText().toString());

            // The id is renamed only while both id and source still hold the default values. After
            // the first rename the id no longer matches, so later calls keep it until
            // resetToDefault restores the default id.
            if (currentTemplate.source.equals("custom") && currentTemplate.id.equals("自定义")) {
                currentTemplate.id = generateDescriptiveName(currentTemplate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Syncs the inputs first. A parse failure shows a toast and no dialog opens.
     */
    private void showSaveTemplateDialog() {
        try {
            updateCurrentTemplateFromInputs();
        } catch (Exception e) {
            Toast.makeText(this, "保存失败：请检查输入", Toast.LENGTH_LONG).show();
            return;
        }
        EditText input = new EditText(this);
        input.setHint("请输入模板名称");
        // Padding values are raw pixels, not density-scaled units.
        input.setPadding(50, 30, 50, 30);

        new AlertDialog.Builder(this)
                .setTitle("💾 保存为模板")
                .setMessage("保存当前编号规则，方便下次快速使用")
                .setView(input)
                .setPositiveButton("保存", (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    // An empty or whitespace-only name saves nothing, and the dialog still closes
                    // as usual for an AlertDialog button.
                    if (name.isEmpty()) {
                        Toast.makeText(this, "模板名称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The saved template takes the values in currentTemplate at the moment Save is
                    // pressed, with the typed name replacing any descriptive id.
                    TemplateStore.Template t = currentTemplate.copy();
                    t.id = name;
                    t.description = "自定义模板";
                    templateManager.saveCustomTemplate(t);

                    // Reloads the quick template list so the new template appears if that page
                    // exists.
                    refreshQuickTemplates();

                    Toast.makeText(this, "模板已保存", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showDeleteTemplateDialog(TemplateStore.Template template) {
        new AlertDialog.Builder(this)
                .setTitle("删除模板")
                .setMessage("确定要删除模板 \"" + template.id + "\" 吗？")
                .setPositiveButton("删除", (dialog, which) -> {
                    // The store removes the template by its id.
                    templateManager.removeCustomTemplate(template.id);
                    refreshQuickTemplates();
                    Toast.makeText(this, "已删除模板", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showClearHistoryDialog() {
        new AlertDialog.Builder(this)
                .setTitle("清空历史")
                .setMessage("确定要清空所有历史记录吗？")
                .setPositiveButton("清空", (dialog, which) -> {
                    templateManager.clearHistory();
                    // Reloads the history so the page switches to its empty state.
                    refreshHistory();
                    Toast.makeText(this, "已清空历史记录", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
