/*
 * Shows the stored barcode history as a filterable, searchable list in which records sharing an
 * image path collapse into one batch row. A LiveData observed in loadData replaces allData on each
 * emission. applyFilter then runs every record through the tab, source, favorite, chip, QR/other
 * and content-type predicates into filteredData, and updateDisplayList applies the text search and
 * hands grouped, newest-first rows to the adapter. Type chips are rebuilt from counts over the
 * same predicates, and isUpdatingChips guards that rebuild against re-entry. Edits, favorite
 * toggles and deletions go through the repository, and image rendering runs on a single-thread
 * executor.
 */
package com.alneza.barcode.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.alneza.barcode.R;
import com.alneza.barcode.database.entity.BarcodeEntity;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;
import com.alneza.barcode.model.history.HistoryDisplayItem;
import com.alneza.barcode.ui.adapter.HistoryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.barcode.BarcodeImageGenerator;
import app.barcode.BarcodeRenderer;

import repository.BarcodeRepository;

import app.barcode.util.BarcodeExporter;
import app.barcode.util.BarcodeStyleJson;
import app.barcode.util.ClipboardPaster;
import app.barcode.util.TimeUtils;

public class HistoryActivity extends AppCompatActivity {

    /**
     * The two SOURCE_ values are compared with BarcodeEntity.getCategory(), while the two
     * CATEGORY_ values below are compared with getDisplayText(), the field that marks batch
     * records.
     */
    private static final String SOURCE_GENERATE = "GENERATE";
    private static final String SOURCE_SCAN = "SCAN";
    /**
     * These two values also act as keys in the chip count map, where they map to the filter values
     * "continuous_scan" and "batch_generate" rather than to a "type_" prefix.
     */
    private static final String CATEGORY_CONTINUOUS = "CONTINUOUS_SCAN";
    private static final String CATEGORY_BULK = "BATCH_GENERATE";

    private Toolbar toolbar;
    private ImageView btnSearch;
    private ImageView btnMore;
    private ImageView btnFilter;
    private MaterialCardView searchContainer;
    private EditText etSearch;
    private ChipGroup chipGroup;
    private MaterialButtonToggleGroup toggleSource;
    private BottomNavigationView bottomNavigation;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private ImageView ivEmptyIllustration;
    private TextView tvEmptyTitle;
    private TextView tvEmptySubtitle;
    private ProgressBar progressBar;
    /**
     * Created in onCreate and shut down in onDestroy; updateBarcodeEntity is the only place that
     * submits work, so renders run one after another and never concurrently.
     */
    private ExecutorService executorService;

    private MaterialButton btnEmptyScan;
    private MaterialButton btnEmptyGenerate;

    private BarcodeRepository repository;
    private HistoryAdapter adapter;

    /**
     * Set by the source toggle group. CREATE applies when R.id.b3 is checked, and SCAN applies for
     * any other checked button.
     */
    private enum TabMode {
        CREATE,
        SCAN
    }

    /**
     * Chosen in the filter sheet and checked by matchesAdvancedSource as an extra narrowing on top
     * of the current tab.
     */
    private enum SourceFilter {
        ALL,
        CREATE_ONLY,
        SCAN_ONLY,
        BULK_ONLY,
        CONTINUOUS_ONLY
    }

    /**
     * Trimmed search text. It is applied only in updateDisplayList, so typing never rebuilds
     * filteredData.
     */
    private String searchQuery = "";
    /**
     * True when the second bottom navigation item is selected; matchesFavorite then hides records
     * that are not favorites.
     */
    private boolean favoritesOnly = false;
    private TabMode currentTab = TabMode.CREATE;
    private final FilterState filterState = new FilterState();
    /**
     * Keyed by the raw type string (a content value or a CATEGORY_ constant), not by the filter
     * value stored in selectedTypeFilters.
     */
    private final Map<String, Chip> typeChipMap = new HashMap<>();
    /**
     * Only ever holds the single "all" chip, under the key "all".
     */
    private final Map<String, Chip> timeChipMap = new HashMap<>();
    /**
     * The only value ever added is "all", so this set is either empty or {"all"}.
     */
    private final Set<String> selectedTimeFilters = new HashSet<>();
    /**
     * Holds filter values of the form "type_" + content, "batch_generate" or "continuous_scan",
     * and they are combined with OR in matchesChipFilter.
     */
    private final Set<String> selectedTypeFilters = new HashSet<>();
    /**
     * Raised while updateTypeChips rebuilds the chips and around programmatic setChecked calls, so
     * that a rebuild posted from applyFilter skips while one is running.
     */
    private boolean isUpdatingChips = false;
    /**
     * The defaults show everything. An empty contentTypes set means no content-type restriction at
     * all.
     */
    private static class FilterState {
        SourceFilter sourceFilter = SourceFilter.ALL;
        boolean showQrCodes = true;
        boolean showOtherCodes = true;
        final Set<String> contentTypes = new HashSet<>();
    }

    /**
     * Folds all records that share one image path into a single summary row. Text fields keep the
     * last non-empty value seen, while itemCount, latestTime and favorite accumulate.
     */
    private static class BatchGroup {
        private final String batchId;
        private String batchName;
        private String sourceTag;
        private String typeCode;
        private String barcodeType;
        private int itemCount;
        private long latestTime;
        private boolean favorite;

        BatchGroup(String batchId) {
            this.batchId = batchId;
        }

        /**
         * buildDisplayItems feeds records newest first, so any field overwritten on every
         * non-empty value ends up holding the oldest record's value. typeCode takes extra whenever
         * it is present, and falls back to content only while it is still empty.
         */
        void accumulate(BarcodeEntity entity) {
            if (!TextUtils.isEmpty(entity.getThumbnailPath())) {
                batchName = entity.getThumbnailPath();
            }
            if (!TextUtils.isEmpty(entity.getDisplayText())) {
                sourceTag = entity.getDisplayText();
            }
            if (!TextUtils.isEmpty(entity.getExtra())) {
                typeCode = entity.getExtra();
            } else if (TextUtils.isEmpty(typeCode)) {
                typeCode = entity.getContent();
            }
            if (!TextUtils.isEmpty(entity.getContent())) {
                barcodeType = entity.getContent();
            }
            // Taking the max makes latestTime independent of the order in which records are fed
            // in.
            latestTime = Math.max(latestTime, entity.getCreatedAt());
            itemCount++;
            // The batch counts as a favorite as soon as any one of its records is a favorite.
            favorite = favorite || entity.getFavorite();
        }

        /**
         * The title is the stored batch name, or the source label with a date if there is none.
         * The tag is "连" only for continuous scans and "批" for every other source, including
         * unknown ones.
         */
        HistoryDisplayItem.BatchSummary toSummary() {
            // 优先使用batchName作为标题，如果没有则使用构建的标题
            String title = !TextUtils.isEmpty(batchName) ? batchName : buildCountLabel();
            // 构建描述信息：来源 + 类型
            String typeDisplay = buildTitle();
            // 根据来源确定标签：连续扫描或批量生成
            String tag = CATEGORY_CONTINUOUS.equals(sourceTag) ? "连" : "批";
            return new HistoryDisplayItem.BatchSummary(batchId, title,
                    typeDisplay,
                    tag,
                    itemCount,
                    latestTime,
                    favorite);
        }

        /**
         * Builds the subtitle from a source label plus the resolved type name. For example,
         * BATCH_GENERATE with a type that resolves to X gives "批量生成 · X", and with no resolvable
         * type it gives just "批量生成".
         */
        private String buildTitle() {
            StringBuilder sb = new StringBuilder();
            if (CATEGORY_CONTINUOUS.equals(sourceTag)) {
                sb.append("连续扫描");
            } else if (CATEGORY_BULK.equals(sourceTag)) {
                sb.append("批量生成");
            } else {
                sb.append("记录批次");
            }

            // 添加类型信息
            String type = resolveTypeName();
            if (!TextUtils.isEmpty(type)) {
                sb.append(" · ").append(type);
            }
            return sb.toString();
        }

        /**
         * Returns the source label followed by the formatted latest time; no item count appears in
         * the result.
         */
        private String buildCountLabel() {
            if (CATEGORY_CONTINUOUS.equals(sourceTag)) {
                return "连续扫描 " + TimeUtils.formatDate(latestTime);
            }
            if (CATEGORY_BULK.equals(sourceTag)) {
                return "批量生成 " + TimeUtils.formatDate(latestTime);
            }
            return "批次 " + TimeUtils.formatDate(latestTime);
        }

        /**
         * Prefers the last content value over typeCode. If fromCode throws, it maps the literals
         * QRCODE and BARCODE to fixed names and otherwise returns the raw code unchanged. It
         * returns null when both values are empty, which makes buildTitle omit the type.
         */
        private String resolveTypeName() {
            String type = !TextUtils.isEmpty(barcodeType) ? barcodeType : typeCode;
            if (TextUtils.isEmpty(type)) {
                return null;
            }
            try {
                BarcodeType bt = BarcodeType.fromCode(type);
                return bt.getDisplayName();
            } catch (Exception e) {
                // 如果fromCode失败，使用硬编码支持（兼容性）
                if ("QRCODE".equals(type)) {
                    return "二维码";
                }
                if ("BARCODE".equals(type)) {
                    return "条形码";
                }
                return type;
            }
        }
    }

    /**
     * The order matters: the adapter and chip group must exist before loadData, because its
     * observer calls updateTypeChips and updateDisplayList. The executor is created first so it
     * exists before any edit can submit work.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n);
        executorService = Executors.newSingleThreadExecutor();

        initViews();
        initRepository();
        setupRecyclerView();
        initClickListeners();
        loadData();
    }

    /**
     * shutdown lets an already submitted render finish but rejects any new task.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }

    /**
     * Looks up every view, installs the toolbar with an up arrow that finishes the activity, and
     * puts the tab, bottom navigation, search hint and empty state into their initial create/all
     * state.
     */
    private void initViews() {
        toolbar = findViewById(R.id.t9);
        btnSearch = findViewById(R.id.p2);
        btnMore = findViewById(R.id.d1);
        btnFilter = findViewById(R.id.D0);
        searchContainer = findViewById(R.id.y8);
        etSearch = findViewById(R.id.f5);
        chipGroup = findViewById(R.id.i4);
        toggleSource = findViewById(R.id.s9);
        bottomNavigation = findViewById(R.id.h);
        recyclerView = findViewById(R.id.e8);
        emptyView = findViewById(R.id.E4);
        ivEmptyIllustration = findViewById(R.id.Q5);
        tvEmptyTitle = findViewById(R.id.Ja);
        tvEmptySubtitle = findViewById(R.id.Ia);
        progressBar = findViewById(R.id.w7);

        // 初始化空状态按钮
        btnEmptyScan = findViewById(R.id.w0);
        btnEmptyGenerate = findViewById(R.id.v0);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.p));
        toolbar.setNavigationIcon(R.drawable.C);
        toolbar.setNavigationOnClickListener(v -> finish());

        // These selections are made before initClickListeners registers its listeners, so they
        // trigger no applyFilter. currentTab is therefore set by hand to match.
        toggleSource.check(R.id.b3);
        currentTab = TabMode.CREATE;
        bottomNavigation.setSelectedItemId(R.id.q7);

        updateSearchHint();
        updateEmptyStateContent();
    }

    private void initRepository() {
        repository = new BarcodeRepository(this);
    }

    /**
     * Connects the adapter callbacks. A record click opens DetailActivity with the row id under
     * "entity_id", batch clicks open the batch detail, action clicks open the delete menus, and
     * favorite toggles route to the record or batch handler.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter(this);
        recyclerView.setAdapter(adapter);

        adapter.setOnRecordClickListener(entity -> {
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("entity_id", entity.getRowId());
            startActivity(intent);
        });

        adapter.setOnBatchClickListener(this::openBatchDetail);

        adapter.setOnRecordActionListener(this::showItemMenu);

        adapter.setOnBatchActionListener(this::showBatchMenu);

        adapter.setOnFavoriteToggleListener(new HistoryAdapter.OnFavoriteToggleListener() {
            @Override
            public void onRecordFavoriteToggle(BarcodeEntity entity) {
                toggleFavorite(entity);
            }

            @Override
            public void onBatchFavoriteToggle(HistoryDisplayItem.BatchSummary summary) {
                toggleBatchFavorite(summary);
            }
        });
    }

    /**
     * Wires the toolbar buttons, the search field, the source toggle, the bottom navigation and
     * the empty-state buttons. Type chips get their own click listeners when updateTypeChips
     * creates them.
     */
    private void initClickListeners() {
        btnSearch.setOnClickListener(v -> toggleSearch());
        btnMore.setOnClickListener(v -> showMoreMenu());
        btnFilter.setOnClickListener(v -> showFilterSheet());

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-runs only the text search over the current filteredData.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 类型选择改变监听器
        chipGroup.setOnCheckedStateChangeListener((group, checkedIds) -> {
            // 注意：这里不直接调用applyFilter()，因为updateTypeChips()中已经设置了监听器
        });

        // The toggle group reports both the unchecked and the newly checked button. Ignoring the
        // uncheck event means one tab switch produces a single applyFilter.
        toggleSource.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) {
                return;
            }
            // Any checked button other than R.id.b3 selects the scan tab.
            currentTab = checkedId == R.id.b3 ? TabMode.CREATE : TabMode.SCAN;
            applyFilter();
        });

        // Returning false for any other item tells the BottomNavigationView not to select it, so
        // the favorites state stays as it was.
        bottomNavigation.setOnItemSelectedListener(item -> {
            if (item.getItemId() == R.id.q7) {
                favoritesOnly = false;
            } else if (item.getItemId() == R.id.p7) {
                favoritesOnly = true;
            } else {
                return false;
            }
            // The hint and the empty-state texts both depend on favoritesOnly, so they are
            // refreshed before the list is filtered again.
            updateSearchHint();
            updateEmptyStateContent();
            applyFilter();
            return true;
        });
        // Both buttons belong to the empty view, so they are reachable only when the current
        // filters leave nothing to show.
        btnEmptyScan.setOnClickListener(v -> openScan());
        btnEmptyGenerate.setOnClickListener(v -> openGenerate());
    }

    /**
     * The observer is bound to this activity's lifecycle, and each emission replaces allData
     * wholesale. Neither delete path refreshes the list itself; a new list arriving here is what
     * rebuilds the display after a deletion.
     */
    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        repository.getAllRecords().observe(this, new Observer<List<BarcodeEntity>>() {
            @Override
            public void onChanged(List<BarcodeEntity> barcodeEntities) {
                // The spinner is hidden on the first emission, even when that emission is null or
                // empty.
                progressBar.setVisibility(View.GONE);
                allData.clear();
                if (barcodeEntities != null) {
                    allData.addAll(barcodeEntities);
                }
                // 初始化选中状态为"全部"
                if (selectedTimeFilters.isEmpty()) {
                    selectedTimeFilters.add("all");
                }
                // Chips are rebuilt before filtering so their counts follow the new data.
                // applyFilter then posts one more rebuild, which reflects any filter changes.
                updateTypeChips();
                applyFilter();
            }
        });
    }

    /**
     * A record reaches filteredData only if every predicate passes. The search text is applied
     * later in updateDisplayList, so it does not affect the chip counts.
     */
    private void applyFilter() {
        filteredData.clear();
        for (BarcodeEntity entity : allData) {
            if (!matchesTab(entity)) {
                continue;
            }
            if (!matchesAdvancedSource(entity)) {
                continue;
            }
            if (!matchesFavorite(entity)) {
                continue;
            }
            if (!matchesChipFilter(entity)) {
                continue;
            }
            // 按类型过滤
            if (!matchesTypeFilter(entity)) {
                continue;
            }
            // 按内容过滤
            if (!matchesContentFilter(entity)) {
                continue;
            }
            filteredData.add(entity);
        }
        updateDisplayList();
        // 通过 post 延后更新类型 Chip
        // 注意：updateTypeChips() 内部已经有递归防护，所以可以安全地调用
        chipGroup.post(() -> {
            if (!isUpdatingChips) {
                updateTypeChips();
            }
        });
    }

    /**
     * The create tab keeps records whose category is GENERATE or whose displayText is
     * BATCH_GENERATE. The scan tab keeps every record whose category is not GENERATE, plus
     * continuous-scan batches. So a record with category SCAN and displayText BATCH_GENERATE
     * appears on both tabs, and one with category GENERATE and no batch marker appears only on the
     * create tab.
     */
    private boolean matchesTab(BarcodeEntity entity) {
        if (currentTab == TabMode.CREATE) {
            // 创建 Tab：记录批次（BATCH_GENERATE）或单独生成记录（GENERATE）
            return SOURCE_GENERATE.equals(entity.getCategory())
                    || CATEGORY_BULK.equals(entity.getDisplayText());
        }
        // 扫描 Tab：扫描记录（SCAN）、连续扫描（CONTINUOUS_SCAN）或不是GENERATE的所有记录
        return !SOURCE_GENERATE.equals(entity.getCategory())
                || SOURCE_SCAN.equals(entity.getCategory())
                || CATEGORY_CONTINUOUS.equals(entity.getDisplayText());
    }

    /**
     * When favoritesOnly is false every record passes; otherwise only favorites pass.
     */
    private boolean matchesFavorite(BarcodeEntity entity) {
        return !favoritesOnly || entity.getFavorite();
    }

    /**
     * If any type filter is selected, a record passes when at least one of the filters matches it.
     * Because selectedTimeFilters only ever holds "all", the result is true whenever no type
     * filter is selected.
     */
    private boolean matchesChipFilter(BarcodeEntity entity) {
        // 当选择了"全部"或没有选择类型时，显示所有记录
        boolean showAll = selectedTimeFilters.isEmpty() || selectedTimeFilters.contains("all");
        boolean timeMatch = showAll;

        // 如果选择了具体类型，检查是否匹配
        if (!selectedTypeFilters.isEmpty()) {
            for (String filterValue : selectedTypeFilters) {
                if (filterValue.startsWith("type_")) {
                    // Strips the five-character "type_" prefix, so "type_EAN_13" becomes "EAN_13".
                    // Only records without an image path can match a type filter, because batch
                    // records are represented by the two batch filters instead.
                    String type = filterValue.substring(5);
                    if (TextUtils.isEmpty(entity.getImagePath())
                            && type.equals(entity.getContent())) {
                        return true;
                    }
                } else if ("batch_generate".equals(filterValue)) {
                    if (CATEGORY_BULK.equals(entity.getDisplayText())) {
                        return true;
                    }
                } else if ("continuous_scan".equals(filterValue)) {
                    if (CATEGORY_CONTINUOUS.equals(entity.getDisplayText())) {
                        return true;
                    }
                }
            }
            return false;
        }
        return timeMatch;
    }

    /**
     * SCAN_ONLY requires the category to be exactly SCAN, which is narrower than the scan tab.
     * Records with any other category other than GENERATE are dropped.
     */
    private boolean matchesAdvancedSource(BarcodeEntity entity) {
        switch (filterState.sourceFilter) {
            case CREATE_ONLY:
                return SOURCE_GENERATE.equals(entity.getCategory());
            case BULK_ONLY:
                return CATEGORY_BULK.equals(entity.getDisplayText());
            case SCAN_ONLY:
                return SOURCE_SCAN.equals(entity.getCategory());
            case CONTINUOUS_ONLY:
                return CATEGORY_CONTINUOUS.equals(entity.getDisplayText());
            default:
                return true;
        }
    }

    /**
     * QR status comes from isQrCode on the content field. Unchecking both QR and other codes in
     * the sheet hides every record.
     */
    private boolean matchesTypeFilter(BarcodeEntity entity) {
        boolean isQr = isQrCode(entity.getContent());
        if (isQr && !filterState.showQrCodes) {
            return false;
        }
        if (!isQr && !filterState.showOtherCodes) {
            return false;
        }
        return true;
    }

    /**
     * Compares the uppercased title with the selected content types. For example, with {URL,
     * OTHER} selected, "url" passes by direct match, "EMAIL" passes as OTHER, an empty title
     * passes as OTHER, and "TEXT" fails.
     */
    private boolean matchesContentFilter(BarcodeEntity entity) {
        // 如果没有选择任何内容类型过滤，则显示所有（匹配成功）
        if (filterState.contentTypes.isEmpty()) {
            return true;
        }
        
        // 内容类型通过 title 字段存储（如 "TEXT", "URL", "WIFI", "VCARD" 等）
        String contentType = entity.getTitle();
        if (TextUtils.isEmpty(contentType)) {
            // 如果 title 为空，标记为 "OTHER"，只有选择了 "OTHER" 才匹配
            return filterState.contentTypes.contains("OTHER");
        }
        
        // 将 title 转换为大写进行匹配（支持大小写不敏感）
        String contentTypeUpper = contentType.toUpperCase(java.util.Locale.ROOT);
        
        // 检查是否在选中的内容类型中（直接匹配）
        if (filterState.contentTypes.contains(contentTypeUpper)) {
            return true;
        }
        
        // 特殊处理：如果选择了 "OTHER"，需要检查当前类型是否不在预定义的类型列表中
        if (filterState.contentTypes.contains("OTHER")) {
            // OTHER covers every title outside the four predefined kinds. This list must stay in
            // step with the chip map in showFilterSheet.
            return !contentTypeUpper.equals("TEXT") 
                && !contentTypeUpper.equals("URL") 
                && !contentTypeUpper.equals("WIFI") 
                && !contentTypeUpper.equals("VCARD");
        }
        
        // 如果当前类型不在选中的类型列表中，不匹配
        return false;
    }

    /**
     * A null content value counts as not QR. The prefix check is case-insensitive, so "QRCODE" and
     * "qr_micro" both count as QR.
     */
    private boolean isQrCode(String content) {
        return content != null && content.toUpperCase(Locale.ROOT).startsWith("QR");
    }

    private void filterData(String query) {
        // A null query is treated as an empty search, which shows all of filteredData.
        searchQuery = query != null ? query.trim() : "";
        updateDisplayList();
    }

    /**
     * Removes and recreates the "all" chip and one chip per type, with counts taken from the same
     * predicates as applyFilter minus the chip filter, and sorted by count in descending order.
     * Chip check states are restored from snapshots of the selection sets. The finally block
     * lowers the guard flag even on the early return.
     */
    private void updateTypeChips() {
        if (chipGroup == null) {
            return;
        }

        // 防止递归调用
        if (isUpdatingChips) {
            return;
        }
        isUpdatingChips = true;

        try {
            // 保存当前选中状态
            Set<String> savedTimeFilters = new HashSet<>(selectedTimeFilters);
            Set<String> savedTypeFilters = new HashSet<>(selectedTypeFilters);

            // 移除所有时间 Chips
            for (Chip chip : timeChipMap.values()) {
                chipGroup.removeView(chip);
            }
            timeChipMap.clear();

            // 移除所有类型 Chips
            for (Chip chip : typeChipMap.values()) {
                chipGroup.removeView(chip);
            }
            typeChipMap.clear();

            // 创建"全部" Chip（创建Tab和扫描Tab都有）
            // 计算全部类型的数量：所有匹配当前Tab和过滤条件的记录
            int totalCount = countRecordsWithFilters("all");
            Chip allChip = new Chip(this);
            allChip.setCheckable(true);
            allChip.setClickable(true);
            allChip.setEnsureMinTouchTargetSize(false);
            allChip.setText("全部 (" + totalCount + ")");
            allChip.setTag("time_all");
            // Checking "all" clears every type filter and unchecks each type chip with the flag
            // raised. Unchecking "all" with no type chip selected leaves both sets empty, which
            // matchesChipFilter treats the same as "all".
            allChip.setOnClickListener(v -> {
                Chip chip = (Chip) v;
                if (chip.isChecked()) {
                    // 选中"全部"，清除所有其他选择
                    selectedTimeFilters.clear();
                    selectedTimeFilters.add("all");
                    selectedTypeFilters.clear();
                    // 取消所有类型 Chip 的选中状态
                    isUpdatingChips = true;
                    for (Chip c : typeChipMap.values()) {
                        c.setChecked(false);
                    }
                    isUpdatingChips = false;
                } else {
                    // 取消"全部"
                    selectedTimeFilters.remove("all");
                }
                applyFilter();
            });
            chipGroup.addView(allChip);
            timeChipMap.put("all", allChip);
            // 恢复选中状态
            if (savedTimeFilters.contains("all")) {
                allChip.setChecked(true);
            }

            // 统计每种类型的数量（按批次去重）
            Map<String, Integer> typeCountMap = new HashMap<>();
            Map<String, Set<String>> typeBatchIdMap = new HashMap<>();

            for (BarcodeEntity entity : allData) {
                // 使用相同的过滤逻辑
                if (!matchesTab(entity)) {
                    continue;
                }
                if (!matchesFavorite(entity)) {
                    continue;
                }
                if (!matchesAdvancedSource(entity)) {
                    continue;
                }
                if (!matchesTypeFilter(entity)) {
                    continue;
                }
                if (!matchesContentFilter(entity)) {
                    continue;
                }

                // 按批次去重统计
                if (!TextUtils.isEmpty(entity.getImagePath())) {
                    // 批次记录：统计批次数量
                    String batchCategory = entity.getDisplayText();
                    if (!TextUtils.isEmpty(batchCategory)) {
                        Set<String> batchIds = typeBatchIdMap.get(batchCategory);
                        if (batchIds == null) {
                            batchIds = new HashSet<>();
                            typeBatchIdMap.put(batchCategory, batchIds);
                        }
                        batchIds.add(entity.getImagePath());
                    }
                } else {
                    // 单条记录：统计记录数量
                    String type = entity.getContent();
                    if (!TextUtils.isEmpty(type)) {
                        int count = typeCountMap.getOrDefault(type, 0);
                        typeCountMap.put(type, count + 1);
                    }
                }
            }

            // 合并批次统计
            if (typeBatchIdMap.containsKey(CATEGORY_BULK)) {
                typeCountMap.put(CATEGORY_BULK, typeBatchIdMap.get(CATEGORY_BULK).size());
            }
            if (typeBatchIdMap.containsKey(CATEGORY_CONTINUOUS)) {
                typeCountMap.put(CATEGORY_CONTINUOUS, typeBatchIdMap.get(CATEGORY_CONTINUOUS).size());
            }

            // 如果没有数据，不显示其他 Chips
            if (typeCountMap.isEmpty()) {
                // 清除无效的类型过滤
                selectedTypeFilters.clear();
                return;
            }

            // 按数量排序，创建 Chip
            List<Map.Entry<String, Integer>> sortedEntries = new ArrayList<>(typeCountMap.entrySet());
            // Sorts by count in descending order. Ties keep HashMap iteration order, so the
            // relative order of equal counts is not fixed.
            sortedEntries.sort((a, b) -> b.getValue().compareTo(a.getValue()));

            for (Map.Entry<String, Integer> entry : sortedEntries) {
                String type = entry.getKey();
                int count = entry.getValue();
                String displayText;
                String filterValue;

                if (CATEGORY_BULK.equals(type)) {
                    displayText = "批量生成";
                    filterValue = "batch_generate";
                } else if (CATEGORY_CONTINUOUS.equals(type)) {
                    displayText = "连续扫描";
                    filterValue = "continuous_scan";
                } else {
                    displayText = getBarcodeTypeDisplayName(type);
                    filterValue = "type_" + type;
                }

                Chip chip = new Chip(this);
                chip.setCheckable(true);
                chip.setClickable(true);
                chip.setEnsureMinTouchTargetSize(false);
                chip.setText(displayText + " (" + count + ")");
                // The tag always uses the "type_" prefix, even for the two batch chips whose
                // filter values differ.
                chip.setTag("type_" + type);
                final String finalFilterValue = filterValue;
                // Checking a type chip drops "all". Unchecking the last selected type brings "all"
                // back, so the chip row never shows an empty selection after a user click.
                chip.setOnClickListener(v -> {
                    Chip c = (Chip) v;
                    if (c.isChecked()) {
                        // 选中类型，取消"全部"
                        selectedTimeFilters.remove("all");
                        Chip allChipRef = timeChipMap.get("all");
                        if (allChipRef != null) {
                            isUpdatingChips = true;
                            allChipRef.setChecked(false);
                            isUpdatingChips = false;
                        }
                        selectedTypeFilters.add(finalFilterValue);
                    } else {
                        selectedTypeFilters.remove(finalFilterValue);
                        // 如果没有选中的类型，默认选中"全部"
                        if (selectedTypeFilters.isEmpty()) {
                            selectedTimeFilters.add("all");
                            Chip allChipRef = timeChipMap.get("all");
                            if (allChipRef != null) {
                                isUpdatingChips = true;
                                allChipRef.setChecked(true);
                                isUpdatingChips = false;
                            }
                        }
                    }
                    applyFilter();
                });
                chipGroup.addView(chip);
                typeChipMap.put(type, chip);
                // 恢复选中状态
                if (savedTypeFilters.contains(finalFilterValue)) {
                    chip.setChecked(true);
                }
            }
        } finally {
            isUpdatingChips = false;
        }
    }

    /**
     * 计算当前Tab和过滤条件下的记录总数
     */
    private int countRecordsWithFilters(String timeFilter) {
        int count = 0;
        Set<String> countedBatches = new HashSet<>();

        for (BarcodeEntity entity : allData) {
            if (!matchesTab(entity)) {
                continue;
            }
            if (!matchesFavorite(entity)) {
                continue;
            }
            if (!matchesAdvancedSource(entity)) {
                continue;
            }
            if (!matchesTypeFilter(entity)) {
                continue;
            }
            if (!matchesContentFilter(entity)) {
                continue;
            }

            // 按批次去重
            if (!TextUtils.isEmpty(entity.getImagePath())) {
                String batchId = entity.getImagePath();
                if (countedBatches.contains(batchId)) {
                    continue;
                }
                countedBatches.add(batchId);
            }
            count++;
        }

        return count;
    }

    /**
     * Differs from BatchGroup.resolveTypeName in two ways: an empty type gives "未知", and the QR
     * fallback matches any case-insensitive "QR" prefix rather than the exact literal.
     */
    private String getBarcodeTypeDisplayName(String type) {
        if (TextUtils.isEmpty(type)) {
            return "未知";
        }
        try {
            BarcodeType bt = BarcodeType.fromCode(type);
            return bt.getDisplayName();
        } catch (Exception e) {
            // 如果fromCode失败，使用硬编码支持（兼容性）
            String upperType = type.toUpperCase(Locale.ROOT);
            if (upperType.startsWith("QR")) {
                return "二维码";
            }
            if ("BARCODE".equals(upperType)) {
                return "条形码";
            }
            return type;
        }
    }

    /**
     * Output of applyFilter, and the input to the text search in updateDisplayList.
     */
    private final List<BarcodeEntity> filteredData = new ArrayList<>();
    /**
     * Latest snapshot from the repository observer. toggleBatchFavorite mutates these objects in
     * place.
     */
    private final List<BarcodeEntity> allData = new ArrayList<>();
    /**
     * The exact list handed to the adapter, so an index into it is also an adapter position for
     * toggleFavorite.
     */
    private List<HistoryDisplayItem> currentDisplayItems = new ArrayList<>();

    /**
     * Searches note, content and thumbnail path case-insensitively using Locale.ROOT, accepting a
     * record on the first field that contains the query. For example, "abc" matches a note of
     * "xABCy".
     */
    private void updateDisplayList() {
        List<BarcodeEntity> dataToDisplay = new ArrayList<>(filteredData);

        // 应用搜索过滤（如果有搜索关键词）
        if (!TextUtils.isEmpty(searchQuery)) {
            String query = searchQuery.toLowerCase(Locale.ROOT);
            List<BarcodeEntity> searchFiltered = new ArrayList<>();
            for (BarcodeEntity entity : filteredData) {
                boolean matches = false;
                if (entity.getNote() != null && entity.getNote().toLowerCase(Locale.ROOT).contains(query)) {
                    matches = true;
                } else if (entity.getContent() != null && entity.getContent().toLowerCase(Locale.ROOT).contains(query)) {
                    matches = true;
                } else if (entity.getThumbnailPath() != null && entity.getThumbnailPath().toLowerCase(Locale.ROOT).contains(query)) {
                    matches = true;
                }
                if (matches) {
                    searchFiltered.add(entity);
                }
            }
            dataToDisplay = searchFiltered;
        }

        // 构建显示项列表
        currentDisplayItems = buildDisplayItems(dataToDisplay);
        
        // 更新 Adapter
        adapter.setItemsWithDiff(currentDisplayItems);
        
        // The empty view is shown whenever no rows remain, whether that happens because of the
        // filters or the search.
        if (currentDisplayItems.isEmpty()) {
            showEmptyView();
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts records newest first and groups them by image path in insertion order. It then walks
     * the sorted records again, emitting single records in place and each batch once, at its
     * newest member's position. For example, S1 at 50, A at 40, S2 at 30 and A at 20 yields S1,
     * batch A (2 items, latest 40), S2.
     */
    private List<HistoryDisplayItem> buildDisplayItems(List<BarcodeEntity> records) {
        List<HistoryDisplayItem> items = new ArrayList<>();
        if (records == null || records.isEmpty()) {
            return items;
        }

        // 按时间倒序排序，确保最新的记录在前
        List<BarcodeEntity> sortedRecords = new ArrayList<>(records);
        // Sorting a copy leaves filteredData untouched. Long.compare avoids the overflow that
        // subtracting timestamps could cause.
        Collections.sort(sortedRecords, (r1, r2) -> Long.compare(r2.getCreatedAt(), r1.getCreatedAt()));

        Map<String, BatchGroup> groups = new LinkedHashMap<>();
        // 先收集所有批次信息
        for (BarcodeEntity entity : sortedRecords) {
            if (TextUtils.isEmpty(entity.getImagePath())) {
                continue;
            }
            BatchGroup group = groups.get(entity.getImagePath());
            if (group == null) {
                group = new BatchGroup(entity.getImagePath());
                groups.put(entity.getImagePath(), group);
            }
            group.accumulate(entity);
        }

        // 构建显示列表，按时间顺序排列
        Set<String> addedBatches = new HashSet<>();
        for (BarcodeEntity entity : sortedRecords) {
            if (TextUtils.isEmpty(entity.getImagePath())) {
                items.add(HistoryDisplayItem.fromRecord(entity));
            } else {
                // 如果批次还没有添加到列表中，按第一次出现的位置添加
                if (!addedBatches.contains(entity.getImagePath())) {
                    BatchGroup group = groups.get(entity.getImagePath());
                    if (group != null) {
                        items.add(HistoryDisplayItem.fromBatch(group.toSummary()));
                        addedBatches.add(entity.getImagePath());
                    }
                }
            }
        }
        return items;
    }

    /**
     * The empty-state content is refreshed first, so the favorites variant appears when
     * favoritesOnly is set.
     */
    private void showEmptyView() {
        updateEmptyStateContent();
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void updateSearchHint() {
        if (etSearch == null) {
            return;
        }
        // Picks the favorites hint when favoritesOnly is set and the general hint otherwise.
        etSearch.setHint(getString(favoritesOnly ? R.string.I : R.string.J));
    }

    /**
     * Shows one illustration and text pair for favorites and another for the full history. The
     * null checks allow it to be called before initViews has finished.
     */
    private void updateEmptyStateContent() {
        if (ivEmptyIllustration == null || tvEmptyTitle == null || tvEmptySubtitle == null) {
            return;
        }
        if (favoritesOnly) {
            ivEmptyIllustration.setImageResource(R.drawable.l);
            tvEmptyTitle.setText(R.string.G);
            tvEmptySubtitle.setText(R.string.E);
        } else {
            ivEmptyIllustration.setImageResource(R.drawable.m);
            tvEmptyTitle.setText(R.string.H);
            tvEmptySubtitle.setText(R.string.F);
        }
    }

    /**
     * Only shows a toast.
     */
    private void exportHistory() {
        Toast.makeText(this, "导出功能开发中...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Request code 100 is not checked by onActivityResult, which only delegates to super. Any
     * change made in the batch screen reaches this list only through the repository observer.
     */
    private void openBatchDetail(HistoryDisplayItem.BatchSummary summary) {
        Intent intent = new Intent(this, BatchHistoryDetailActivity.class);
        intent.putExtra("batch_id", summary.getBatchId());
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openScan() {
        Intent intent = new Intent(this, ScanActivity.class);
        startActivity(intent);
    }

    /**
     * Choosing index 0 opens the QR generator, and any other choice opens the linear barcode
     * generator.
     */
    private void openGenerate() {
        String[] items = {"二维码", "条形码"};
        new AlertDialog.Builder(this)
                .setTitle("选择类型")
                .setItems(items, (dialog, which) -> {
                    Intent intent;
                    if (which == 0) {
                        intent = new Intent(this, QRCodeGenerateActivity.class);
                    } else {
                        intent = new Intent(this, BarcodeGenerateActivity.class);
                    }
                    startActivity(intent);
                })
                .show();
    }

    /**
     * Clearing the text when the field is hidden fires the TextWatcher, which resets the search
     * through filterData("").
     */
    private void toggleSearch() {
        if (searchContainer.getVisibility() == View.VISIBLE) {
            searchContainer.setVisibility(View.GONE);
            etSearch.setText("");
        } else {
            searchContainer.setVisibility(View.VISIBLE);
            etSearch.requestFocus();
            updateSearchHint();
        }
    }

    /**
     * The menu has a single entry, and choosing it leads to the confirmation dialog in deleteItem.
     */
    private void showItemMenu(BarcodeEntity entity) {
        String[] options = {"删除"};
        new AlertDialog.Builder(this)
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        deleteItem(entity);
                    }
                })
                .show();
    }

    private void showBatchMenu(HistoryDisplayItem.BatchSummary summary) {
        String[] options = {"删除批次"};
        new AlertDialog.Builder(this)
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        deleteBatch(summary);
                    }
                })
                .show();
    }

    /**
     * Flips the flag on the entity before it is persisted. Once the update completes, only the
     * matching row is refreshed by index when it is present, and the list falls back to a full
     * applyFilter otherwise. A patched row is not filtered again, so in favorites-only mode an
     * unfavorited record stays visible until the next applyFilter or data emission.
     */
    private void toggleFavorite(BarcodeEntity entity) {
        boolean newFavoriteState = !entity.getFavorite();
        entity.setFavorite(newFavoriteState);
        repository.update(entity, result -> {
            // runOnUiThread keeps the list and adapter work on the main thread, whichever thread
            // the repository callback arrives on.
            runOnUiThread(() -> {
                // 找到当前项在显示列表中的位置
                int index = -1;
                for (int i = 0; i < currentDisplayItems.size(); i++) {
                    HistoryDisplayItem item = currentDisplayItems.get(i);
                    if (item.getType() == HistoryDisplayItem.Type.RECORD 
                            && item.getEntity() != null 
                            && item.getEntity().getRowId() == entity.getRowId()) {
                        index = i;
                        break;
                    }
                }
                
                if (index >= 0) {
                    // 只更新当前项，避免整个列表刷新
                    currentDisplayItems.get(index).getEntity().setFavorite(entity.getFavorite());
                    adapter.notifyItemChanged(index);
                } else {
                    // 找不到时完整刷新
                    applyFilter();
                }
            });
        });
    }

    /**
     * The new state is the inverse of the summary's flag, and it is written to every in-memory
     * record with the same image path. Updates are sent without callbacks, and applyFilter runs at
     * once on the mutated objects instead of waiting for persistence.
     */
    private void toggleBatchFavorite(HistoryDisplayItem.BatchSummary summary) {
        boolean newFavoriteState = !summary.isFavorite();
        List<BarcodeEntity> batchItems = new ArrayList<>();
        // 更新所有批次项
        for (BarcodeEntity entity : allData) {
            if (TextUtils.equals(summary.getBatchId(), entity.getImagePath())) {
                entity.setFavorite(newFavoriteState);
                batchItems.add(entity);
            }
        }
        // 批量更新数据库
        for (BarcodeEntity entity : batchItems) {
            repository.update(entity, null);
        }
        // 重新应用过滤和显示，因为收藏状态改变可能影响筛选结果
        applyFilter();
    }

    /**
     * Deletion starts only after the user confirms; the completion callback only shows a toast.
     */
    private void deleteItem(BarcodeEntity entity) {
        new AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("确定要删除这条记录吗？")
                .setPositiveButton("删除", (dialog, which) -> {
                    repository.delete(entity, result -> {
                        runOnUiThread(() -> {
                            Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show();
                        });
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The message shows the batch's total count, and the whole batch is removed by its id in one
     * repository call.
     */
    private void deleteBatch(HistoryDisplayItem.BatchSummary summary) {
        new AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("确定要删除这个批次吗？\n批次包含 " + summary.getTotalCount() + " 条记录，删除后将无法恢复。")
                .setPositiveButton("删除", (dialog, which) -> {
                    repository.deleteBatch(summary.getBatchId(), result -> {
                        runOnUiThread(() -> {
                            Toast.makeText(this, "已删除批次", Toast.LENGTH_SHORT).show();
                        });
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Copies the current filterState into the sheet's controls. filterState changes only when the
     * reset or apply button is pressed, so dismissing the sheet any other way keeps the previous
     * filters.
     */
    private void showFilterSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.U, null);
        dialog.setContentView(view);

        MaterialButtonToggleGroup sourceGroup = view.findViewById(R.id.r9);
        sourceGroup.check(filterState.sourceFilter == SourceFilter.CREATE_ONLY ? R.id.G2
                : filterState.sourceFilter == SourceFilter.SCAN_ONLY ? R.id.H2
                : filterState.sourceFilter == SourceFilter.BULK_ONLY ? R.id.E2
                : filterState.sourceFilter == SourceFilter.CONTINUOUS_ONLY ? R.id.F2
                : R.id.D2);

        Chip chipQr = view.findViewById(R.id.m4);
        Chip chipOther = view.findViewById(R.id.l4);
        chipQr.setChecked(filterState.showQrCodes);
        chipOther.setChecked(filterState.showOtherCodes);

        ChipGroup chipGroupContentType = view.findViewById(R.id.g4);
        // 设置内容类型 Chip 的选中状态
        Map<Integer, String> chipIdToTypeMap = new HashMap<>();
        chipIdToTypeMap.put(R.id.k4, "TEXT");
        chipIdToTypeMap.put(R.id.n4, "URL");
        chipIdToTypeMap.put(R.id.o4, "WIFI");
        chipIdToTypeMap.put(R.id.f4, "VCARD");
        chipIdToTypeMap.put(R.id.j4, "OTHER");
        
        for (Map.Entry<Integer, String> entry : chipIdToTypeMap.entrySet()) {
            Chip chip = chipGroupContentType.findViewById(entry.getKey());
            chip.setChecked(filterState.contentTypes.contains(entry.getValue()));
        }

        // Restores every field of filterState to its default before filtering again.
        view.findViewById(R.id.F0).setOnClickListener(v -> {
            filterState.sourceFilter = SourceFilter.ALL;
            filterState.showQrCodes = true;
            filterState.showOtherCodes = true;
            filterState.contentTypes.clear();
            dialog.dismiss();
            applyFilter();
        });

        view.findViewById(R.id.E0).setOnClickListener(v -> {
            int checkedId = sourceGroup.getCheckedButtonId();
            // Any checked id outside the four known buttons maps to ALL, including the
            // no-selection id that getCheckedButtonId returns when nothing is checked.
            filterState.sourceFilter = checkedId == R.id.G2 ? SourceFilter.CREATE_ONLY
                    : checkedId == R.id.H2 ? SourceFilter.SCAN_ONLY
                    : checkedId == R.id.E2 ? SourceFilter.BULK_ONLY
                    : checkedId == R.id.F2 ? SourceFilter.CONTINUOUS_ONLY
                    : SourceFilter.ALL;
            filterState.showQrCodes = chipQr.isChecked();
            filterState.showOtherCodes = chipOther.isChecked();
            
            // 保存选中的内容类型
            filterState.contentTypes.clear();
            for (Map.Entry<Integer, String> entry : chipIdToTypeMap.entrySet()) {
                Chip chip = chipGroupContentType.findViewById(entry.getKey());
                if (chip.isChecked()) {
                    filterState.contentTypes.add(entry.getValue());
                }
            }
            
            dialog.dismiss();
            applyFilter();
        });

        dialog.show();
    }

    /**
     * Only the one menu item with id R.id.a is handled; it leads to the bulk delete dialogs.
     */
    private void showMoreMenu() {
        PopupMenu popupMenu = new PopupMenu(this, btnMore);
        popupMenu.getMenuInflater().inflate(R.menu.a, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.a) {
                confirmDeleteAll();
                return true;
            }
            return false;
        });
        popupMenu.show();
    }

    /**
     * A two-step confirmation. The first dialog collects four checkboxes, and pressing its
     * positive button with none checked only shows a toast, because the dialog closes either way.
     * The second dialog lists the chosen groups, and the checkboxes are read again when it is
     * confirmed.
     */
    private void confirmDeleteAll() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.M, null);
        CheckBox cbHistoryCreate = dialogView.findViewById(R.id.c4);
        CheckBox cbHistoryScan = dialogView.findViewById(R.id.d4);
        CheckBox cbFavoriteCreate = dialogView.findViewById(R.id.Z3);
        CheckBox cbFavoriteScan = dialogView.findViewById(R.id.a4);

        new AlertDialog.Builder(this)
                .setTitle("选择要删除的内容")
                .setView(dialogView)
                .setPositiveButton("下一步", (dialog, which) -> {
                    boolean hasSelection = cbHistoryCreate.isChecked() || cbHistoryScan.isChecked()
                            || cbFavoriteCreate.isChecked() || cbFavoriteScan.isChecked();
                    if (!hasSelection) {
                        Toast.makeText(this, "请至少选择一项", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    StringBuilder message = new StringBuilder("确定要删除以下内容吗？\n\n");
                    if (cbHistoryCreate.isChecked()) {
                        message.append("• 历史 - 创建\n");
                    }
                    if (cbHistoryScan.isChecked()) {
                        message.append("• 历史 - 扫描\n");
                    }
                    if (cbFavoriteCreate.isChecked()) {
                        message.append("• 收藏 - 创建\n");
                    }
                    if (cbFavoriteScan.isChecked()) {
                        message.append("• 收藏 - 扫描\n");
                    }
                    message.append("\n删除后将无法恢复。");

                    new AlertDialog.Builder(this)
                            .setTitle("确认删除")
                            .setMessage(message.toString())
                            .setPositiveButton("确定删除", (dialog2, which2) -> {
                                executeDelete(cbHistoryCreate.isChecked(), cbHistoryScan.isChecked(),
                                        cbFavoriteCreate.isChecked(), cbFavoriteScan.isChecked());
                            })
                            .setNegativeButton("取消", null)
                            .show();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Runs one repository call per selected group and shows a single toast once the completed
     * count reaches the number of selected groups. The counter lives in a one-element array
     * because lambdas can only capture effectively final locals.
     */
    private void executeDelete(boolean deleteHistoryCreate, boolean deleteHistoryScan,
                               boolean deleteFavoriteCreate, boolean deleteFavoriteScan) {
        final int[] completedCount = {0};
        final int totalTasks = (deleteHistoryCreate ? 1 : 0) + (deleteHistoryScan ? 1 : 0)
                + (deleteFavoriteCreate ? 1 : 0) + (deleteFavoriteScan ? 1 : 0);
        if (deleteHistoryCreate) {
            repository.deleteHistoryBySource(SOURCE_GENERATE, result -> {
                completedCount[0]++;
                if (completedCount[0] == totalTasks) {
                    runOnUiThread(() -> Toast.makeText(this, "删除完成", Toast.LENGTH_SHORT).show());
                }
            });
        }
        if (deleteHistoryScan) {
            repository.deleteHistoryBySource(SOURCE_SCAN, result -> {
                completedCount[0]++;
                if (completedCount[0] == totalTasks) {
                    runOnUiThread(() -> Toast.makeText(this, "删除完成", Toast.LENGTH_SHORT).show());
                }
            });
        }
        if (deleteFavoriteCreate) {
            repository.deleteFavoritesBySource(SOURCE_GENERATE, result -> {
                completedCount[0]++;
                if (completedCount[0] == totalTasks) {
                    runOnUiThread(() -> Toast.makeText(this, "删除完成", Toast.LENGTH_SHORT).show());
                }
            });
        }
        if (deleteFavoriteScan) {
            repository.deleteFavoritesBySource(SOURCE_SCAN, result -> {
                completedCount[0]++;
                if (completedCount[0] == totalTasks) {
                    runOnUiThread(() -> Toast.makeText(this, "删除完成", Toast.LENGTH_SHORT).show());
                }
            });
        }
    }

    /**
     * Copies the note field, which is the text that editItem edits as the barcode content.
     */
    private void copyItem(BarcodeEntity entity) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("barcode", entity.getNote()));
        Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shares the note text as plain text through the system chooser.
     */
    private void shareItem(BarcodeEntity entity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, entity.getNote());
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * Loads note and location into a custom dialog. On save it trims the input, rejects empty
     * content, validates the content against the entity's barcode type, and updates the entity's
     * fields. The dialog is closed before the asynchronous re-render starts.
     */
    private void editItem(BarcodeEntity entity) {
        // 创建自定义编辑对话框
        View dialogView = LayoutInflater.from(this).inflate(R.layout.O, null);
        TextInputEditText etContent = dialogView.findViewById(R.id.M4);
        TextInputEditText etDestination = dialogView.findViewById(R.id.P4);
        ImageView btnPaste = dialogView.findViewById(R.id.j1);
        ImageView btnClear = dialogView.findViewById(R.id.C);
        Button btnCancel = dialogView.findViewById(R.id.A);
        Button btnSave = dialogView.findViewById(R.id.X);
        
        // 设置当前值
        etContent.setText(entity.getNote());
        if (entity.getLocation() != null) {
            etDestination.setText(entity.getLocation());
        }
        
        // 粘贴按钮
        btnPaste.setOnClickListener(v -> {
            // Pastes only into the content field; the destination field is left unchanged.
            ClipboardPaster.pasteIntoInputEdit(this, etContent, "粘贴条码内容");
        });
        
        // 清空按钮
        btnClear.setOnClickListener(v -> {
            etContent.setText("");
            etDestination.setText("");
        });
        
        // 创建对话框
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        
        // 取消按钮
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        
        // 保存按钮
        btnSave.setOnClickListener(v -> {
            String newContent = etContent.getText().toString().trim();
            String newDestination = etDestination.getText().toString().trim();
            
            if (newContent.isEmpty()) {
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 验证内容
            try {
                // An exception from fromCode is caught here and shown as a toast. A null type
                // would make the switch in validateBarcodeContent throw a NullPointerException,
                // which also lands in this catch.
                BarcodeType barcodeType = BarcodeType.fromCode(entity.getContent());
                String validationMessage = validateBarcodeContent(newContent, barcodeType);
                if (validationMessage != null) {
                    Toast.makeText(this, validationMessage, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                Toast.makeText(this, "验证失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 更新实体
            entity.setNote(newContent);
            // An empty destination is stored as null rather than as an empty string.
            entity.setLocation(newDestination.isEmpty() ? null : newDestination);
            entity.setUpdatedAt(System.currentTimeMillis());
            
            // 获取或创建样式
            BarcodeStyle style = BarcodeStyleJson.parseStyle(entity.getTag());
            if (style == null) {
                style = createDefaultStyle(entity);
            }
            
            // 关闭对话框
            dialog.dismiss();
            
            // 更新条码
            updateBarcodeEntity(entity, style);
        });
        
        dialog.show();
    }
    
    /**
     * Reads the numbers that updateBarcodeEntity writes back: scale as width, errorLevel as
     * height, scanCount as foreground color and sortOrder as background color. A zero value means
     * unset and falls back to a default. For example, a non-square type with scale 0 and
     * errorLevel 0 gets 800 by 300, black on white.
     */
    private BarcodeStyle createDefaultStyle(BarcodeEntity entity) {
        BarcodeStyle style = new BarcodeStyle();
        BarcodeType barcodeType = BarcodeType.fromCode(entity.getContent());
        
        // 根据条码类型设置尺寸
        if (barcodeType != null && barcodeType.isSquareBarcode()) {
            style.setWidth(entity.getScale() > 0 ? entity.getScale() : 800);
            style.setHeight(entity.getErrorLevel() > 0 ? entity.getErrorLevel() : 800);
        } else {
            style.setWidth(entity.getScale() > 0 ? entity.getScale() : 800);
            style.setHeight(entity.getErrorLevel() > 0 ? entity.getErrorLevel() : 300);
        }
        
        // 设置颜色
        style.setForegroundColor(entity.getScanCount() != 0 ? entity.getScanCount() : Color.BLACK);
        style.setBackgroundColor(entity.getSortOrder() != 0 ? entity.getSortOrder() : Color.WHITE);
        
        // 设置其他默认值
        style.setShowText(false);
        style.setTextColor(Color.BLACK);
        style.setMargin(4);
        style.setShowEmbedContent(true);
        style.setEmbedContentPosition("top");
        style.setEmbedContentSize(28);
        style.setEmbedContentColor(Color.BLACK);
        
        return style;
    }
    
    /**
     * Renders on the executor, using BarcodeRenderer for square types and BarcodeImageGenerator
     * for the rest. It then saves a PNG, writes the style values back into the entity and persists
     * it. Any exception, including a null type from fromCode, ends in a toast with the exception
     * message.
     */
    private void updateBarcodeEntity(BarcodeEntity entity, BarcodeStyle style) {
        Toast.makeText(this, "正在更新...", Toast.LENGTH_SHORT).show();
        executorService.execute(() -> {
            try {
                BarcodeType barcodeType = BarcodeType.fromCode(entity.getContent());
                Bitmap bitmap = null;
                
                if (barcodeType.isSquareBarcode()) {
                    bitmap = BarcodeRenderer.encodeQrCode(entity.getNote(), style);
                } else {
                    bitmap = BarcodeImageGenerator.createBarcode(entity.getNote(), barcodeType, style);
                }
                
                if (bitmap != null) {
                    // 保存条码图片
                    String thumbnailPath = saveBitmapToFile(bitmap, entity.getNote());
                    // The bitmap is recycled only after it has been written to disk, and it is not
                    // used afterwards.
                    bitmap.recycle();
                    
                    // 更新实体
                    entity.setFormat(thumbnailPath);
                    // These writes mirror the reads in createDefaultStyle, so a later default
                    // style reproduces this size and these colors.
                    entity.setScale(style.getWidth());
                    entity.setErrorLevel(style.getHeight());
                    entity.setScanCount(style.getForegroundColor());
                    entity.setSortOrder(style.getBackgroundColor());
                    entity.setTag(BarcodeStyleJson.serializeStyle(style));
                    
                    // 保存到数据库
                    repository.update(entity, result -> {
                        runOnUiThread(() -> {
                            // 清除缩略图缓存
                            if (adapter != null) {
                                adapter.clearThumbnailCache();
                            }
                            // 重新应用过滤和显示
                            applyFilter();
                            Toast.makeText(this, "已更新", Toast.LENGTH_SHORT).show();
                        });
                    });
                } else {
                    runOnUiThread(() -> {
                        Toast.makeText(this, "更新失败：无法生成条码图片", Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    Toast.makeText(this, "更新失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }
    
    /**
     * Returns an error message, or null when the content is acceptable. Types not listed in the
     * switch accept any non-empty content. The rules check digit counts only, so "1234567" fails
     * EAN-8 while any eight digits pass.
     */
    private String validateBarcodeContent(String content, BarcodeType barcodeType) {
        if (content == null || content.isEmpty()) {
            return "内容不能为空";
        }
        
        switch (barcodeType) {
            case EAN_8:
                if (!content.matches("\\d{8}")) {
                    return "EAN-8 条码必须为8位数字";
                }
                break;
            case EAN_13:
                if (!content.matches("\\d{13}")) {
                    return "EAN-13 条码必须为13位数字";
                }
                break;
            case UPC_A:
                if (!content.matches("\\d{12}")) {
                    return "UPC-A 条码必须为12位数字";
                }
                break;
            case UPC_E:
                if (!content.matches("\\d{8}")) {
                    return "UPC-E 条码必须为8位数字";
                }
                break;
            case CODE_39:
                // Accepts uppercase letters, digits, hyphen, whitespace, period, dollar, slash,
                // plus and percent, so any lowercase letter makes the content fail.
                if (!content.matches("[A-Z0-9\\-\\s\\.\\$\\/\\+\\%]+")) {
                    return "CODE-39 条码只能包含数字、大写字母和部分特殊字符";
                }
                break;
        }
        return null;
    }
    
    /**
     * Opens the QR or barcode edit screen with the type name, a one-element content array and a
     * style JSON. The style is serialized from createDefaultStyle when the tag is blank, and any
     * exception ends in a toast.
     */
    private void regenerateItem(BarcodeEntity entity) {
        try {
            BarcodeType barcodeType = BarcodeType.fromCode(entity.getContent());
            String content = entity.getNote();
            String styleJson = entity.getTag();
            if (styleJson == null || styleJson.trim().isEmpty()) {
                styleJson = BarcodeStyleJson.serializeStyle(createDefaultStyle(entity));
            }
            
            // 根据类型跳转到对应的编辑页面
            Intent intent = barcodeType.isSquareBarcode() 
                ? new Intent(this, QRCodeEditActivity.class)
                : new Intent(this, BarcodeEditActivity.class);
            intent.putExtra("barcode_type", barcodeType.name());
            intent.putExtra("contents", new String[]{content});
            if (styleJson != null && !styleJson.trim().isEmpty()) {
                intent.putExtra("style_json", styleJson);
            }
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "再次生成失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Writes a PNG into a "Barcodes" folder under the app's external pictures directory, replacing
     * every non-alphanumeric character of the content with an underscore. For example, "AB-12 3"
     * becomes Barcode_AB_12_3_ followed by the current milliseconds and .png. It returns the
     * absolute path, or null on any exception.
     */
    private String saveBitmapToFile(Bitmap bitmap, String content) {
        try {
            java.io.File barcodeDir = new java.io.File(getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "Barcodes");
            if (!barcodeDir.exists()) {
                barcodeDir.mkdirs();
            }
            String fileName = "Barcode_" + content.replaceAll("[^a-zA-Z0-9]", "_") + "_" + System.currentTimeMillis() + ".png";
            java.io.File imageFile = new java.io.File(barcodeDir, fileName);
            java.io.FileOutputStream fos = new java.io.FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return imageFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Wraps the single entity in a one-item list for BarcodeExporter.shareBarcodes, and ignores
     * both progress callbacks.
     */
    private void shareItemImage(BarcodeEntity entity) {
        // 使用 BarcodeExporter 分享单个条码图片
        java.util.List<BarcodeExporter.EntityBarcodeData> barcodeDataList = new ArrayList<>();
        barcodeDataList.add(new BarcodeExporter.EntityBarcodeData(entity));
        BarcodeExporter.shareBarcodes(this, barcodeDataList, new BarcodeExporter.ProgressListener() {
            @Override
            public void onProgress(String message) {
            }
            
            @Override
            public void onDismiss() {
            }
        });
    }
    
}
