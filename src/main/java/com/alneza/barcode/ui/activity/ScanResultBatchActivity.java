/*
 * Shows the scan results passed in through the intent extra "scan_results" and lets the user
 * filter them, act on them and save them through the repository. scanResultList holds the full
 * data, and each removal from it is followed by refreshAll. refreshAll renumbers the items,
 * recounts statistics, rebuilds the filter chips and recomputes filteredList, the newest-first
 * list the adapter shows. Filter state lives in activeFilters and selectedTypes, which outlast
 * each chip rebuild. Saved state is kept per scanned text in savedStatusMap and filled from
 * repository callbacks that post back to the UI thread; currentBatchId stops the same batch from
 * being saved twice.
 */
package com.alneza.barcode.ui.activity;

import listener.AdListener;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.alneza.barcode.R;
import com.alneza.barcode.ad.view.AdContainerView;
import com.alneza.barcode.database.entity.BarcodeEntity;
import com.alneza.barcode.model.BarcodeType;
import com.alneza.barcode.model.ScanResultItem;
import com.alneza.barcode.ui.adapter.ScanResultBatchAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import ad.helper.AdHelper;
import app.barcode.util.BarcodeNavigation;
import repository.BarcodeRepository;

/**
 * 批量扫码结果管理页
 */
public class ScanResultBatchActivity extends AppCompatActivity {

    /**
     * Written as the display text of every row saved as part of a batch, so batch rows carry a
     * common marker next to their shared batch id.
     */
    private static final String BATCH_CATEGORY_CONTINUOUS = "CONTINUOUS_SCAN";

    // 接收的扫码结果列表
    private ArrayList<ScanResultItem> scanResultList;
    // 筛选后(实际展示)列表
    private final ArrayList<ScanResultItem> filteredList = new ArrayList<>();

    /**
     * Holds the non-type filters that are on; an empty set together with an empty selectedTypes
     * means the ALL chip counts as checked.
     */
    private final EnumSet<FilterType> activeFilters = EnumSet.noneOf(FilterType.class);

    // 适配器
    private ScanResultBatchAdapter adapter;

    // UI 组件
    private AdContainerView adContainer;
    /**
     * Header buttons; only btnBack gets a click listener in initListeners.
     */
    private ImageButton btnBack, btnMore;

    // 统计卡片
    private TextView tvTotalCount, tvUniqueCount, tvDuplicateCount, tvInvalidCount;

    // 筛选区
    private ChipGroup chipFilterGroup;
    /**
     * Clear buttons for the filter area; each opens a confirmation dialog before it removes
     * anything from scanResultList.
     */
    private MaterialButton btnClearFiltered, btnClearDuplicates;

    // 选择操作区
    private LinearLayout layoutActionBar;
    /**
     * Shows the selection count and is hidden by updateSelectedCount whenever that count is zero.
     */
    private TextView tvSelectedCount;
    /**
     * Act on the adapter's current selection, not on the whole filtered list as the bottom bar
     * buttons do.
     */
    private MaterialButton btnSelectAll, btnExport, btnShare, btnDelete;

    // 列表
    private RecyclerView recyclerViewResults;

    // 底部操作栏
    private ImageButton btnActionRescan, btnActionShare, btnActionCopy, btnActionExport, btnActionFavorite,btnActionRescanContinue;

    /**
     * Maps each fixed filter to its chip; cleared and refilled on every buildFilterChips, so a
     * chip reference is only valid until the next refreshAll.
     */
    private final EnumMap<FilterType, Chip> filterChipMap = new EnumMap<>(FilterType.class);
    /**
     * Maps each barcode type string to its chip, rebuilt along with filterChipMap; type names come
     * from the items, so the key set changes as items are removed.
     */
    private final Map<String, Chip> typeFilterChipMap = new HashMap<>();
    /**
     * Barcode types the user has picked; an item passes the type filter if its type is any one of
     * them, and this set is not cleared by a chip rebuild, so selections survive refreshAll.
     */
    private final Set<String> selectedTypes = new HashSet<>();

    /**
     * Saved state keyed by scanned text, so two items with the same text always share one entry; a
     * missing key reads as not saved in isItemSaved.
     */
    private final Map<String, Boolean> savedStatusMap = new HashMap<>();

    /**
     * Created in onCreate before any call that queries or inserts, and used only through
     * asynchronous calls whose results come back in callbacks.
     */
    private BarcodeRepository repository;

    /**
     * Set once a batch is known to be saved, either found by checkBatchSavedStatus or written by
     * persistFilteredBatchToHistory; while non-empty, saveAllFilteredToHistory refuses to save
     * again.
     */
    private String currentBatchId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the views must exist before the adapter is attached, and the
        // adapter must exist before refreshAll, because applyFilters hands its result to the
        // adapter.
        super.onCreate(savedInstanceState);
        setupStatusBar();
        // Inflates the layout first so every findViewById in initViews finds its view.
        setContentView(R.layout.A);

        // A missing extra becomes an empty list so every later loop and size call can rely on a
        // non-null list.
        scanResultList = getIntent().getParcelableArrayListExtra("scan_results");
        if (scanResultList == null) {
            scanResultList = new ArrayList<>();
        }

        // Must be built before checkAllSavedStatus, which queries it right away.
        repository = new BarcodeRepository(this);

        initViews();
        initAdapter();
        initListeners();
        refreshAll();
        // Starts an asynchronous lookup; the icon set on the next line is only the starting state
        // and is switched to saved later if the lookup finds the whole batch.
        checkAllSavedStatus();
        updateBatchSaveButtonState(false);
    }

    /**
     * Gives the window a white status bar with dark icons by clearing translucency, letting the
     * window draw the bar background and adding the light-status-bar flag to the existing flags.
     */
    private void setupStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        // Reads the current flags and ORs in the light flag so the other visibility flags already
        // set are kept.
        int flags = window.getDecorView().getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Looks up every view this screen uses; it has to run before initAdapter and initListeners,
     * which use these fields without null checks.
     */
    private void initViews() {
        adContainer = findViewById(R.id.b);
        btnBack = findViewById(R.id.w);
        btnMore = findViewById(R.id.d1);

        // 统计卡片
        tvTotalCount = findViewById(R.id.kc);
        tvUniqueCount = findViewById(R.id.oc);
        tvDuplicateCount = findViewById(R.id.Ca);
        tvInvalidCount = findViewById(R.id.Va);

        // 筛选区
        chipFilterGroup = findViewById(R.id.h4);
        btnClearFiltered = findViewById(R.id.I);
        btnClearDuplicates = findViewById(R.id.G);

        // 选择操作区
        layoutActionBar = findViewById(R.id.i6);
        tvSelectedCount = findViewById(R.id.Kb);
        btnSelectAll = findViewById(R.id.q2);
        // Starts the select-all button with the label for the not-all-selected state;
        // updateSelectedCount switches it later.
        btnSelectAll.setText(R.string.k0);
        btnExport = findViewById(R.id.z0);
        btnShare = findViewById(R.id.x2);
        btnDelete = findViewById(R.id.j0);

        // 列表
        recyclerViewResults = findViewById(R.id.k8);

        // 底部操作栏
        btnActionRescan = findViewById(R.id.n);
        btnActionShare = findViewById(R.id.p);
        btnActionCopy = findViewById(R.id.k);
        btnActionExport = findViewById(R.id.l);
        btnActionFavorite = findViewById(R.id.m);
        btnActionRescanContinue = findViewById(R.id.o);

        // 加载广告设置
        loadAdSettings();
    }

    /**
     * Binds the adapter to filteredList and sends each row action to a handler here; the callback
     * names don't match what they do, as the comments inside show.
     */
    private void initAdapter() {
        adapter = new ScanResultBatchAdapter(this, filteredList);
        recyclerViewResults.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewResults.setAdapter(adapter);

        // 供适配器查询条目是否已保存
        adapter.setStarredFilter(item -> isItemSaved(item));

        adapter.setListener(new ScanResultBatchAdapter.ItemActionListener() {
            @Override
            public void onItemClick(ScanResultItem item, int position) {
                // 主点击：直接查看详情
                navigateToDetail(item);
            }

            @Override
            public void onItemEdit(ScanResultItem item, int position) {
                // 编辑 - 复制内容
                copyItem(item);
            }

            @Override
            public void onItemDelete(ScanResultItem item, int position) {
                // 转二维码
                convertToQRCode(item);
            }

            @Override
            public void onItemShare(ScanResultItem item, int position) {
                // 详情 - 在"扫码结果"格式下，点击详情其实就是进入详情页面
                navigateToDetail(item);
            }

            @Override
            public void onItemCopy(ScanResultItem item, int position) {
                // 转条形码
                convertToBarcode(item);
            }

            @Override
            public void onItemFavorite(ScanResultItem item, int position) {
                saveItemToHistory(item);
            }

            @Override
            public void onItemMove(ScanResultItem item, int position) {
                // 删除
                confirmDeleteItem(item, position);
            }

            @Override
            public void onItemDetail(ScanResultItem item, int position) {
                shareItem(item);
            }

            @Override
            public void onSelectionChanged(int selectedCount) {
                updateSelectedCount(selectedCount);
            }
        });
    }

    /**
     * Decides saved state from the first item alone: if its stored row carries a batch id, the
     * whole batch is checked by that id, otherwise each item is looked up on its own.
     */
    private void checkAllSavedStatus() {
        if (scanResultList == null || scanResultList.isEmpty()) {
            return;
        }

        // 检查第一个项目是否已经有批次记录
        // 如果第一个已保存，则整个批次已保存
        ScanResultItem firstItem = scanResultList.get(0);
        // An empty or null first item skips the whole check, so every item then stays unsaved
        // until something else marks it.
        if (firstItem != null && firstItem.getContent() != null && !firstItem.getContent().isEmpty()) {
            // Looks up a stored row whose text matches the first item under the "SCAN" category;
            // the callback result is cast, since the repository passes a plain Object.
            repository.findByContent(firstItem.getContent(), "SCAN", match -> {
                BarcodeEntity entity = (BarcodeEntity) match;
                runOnUiThread(() -> {
                    // A non-empty image path is treated as a batch id, the value the batch save
                    // methods write with setImagePath.
                    if (entity != null && entity.getImagePath() != null && !entity.getImagePath().isEmpty()) {
                        // 找到了，检查整个批次
                        checkBatchSavedStatus(entity.getImagePath());
                    } else {
                        // 没找到，用个体方式检查每个项目
                        for (ScanResultItem item : scanResultList) {
                            if (item.getContent() != null && !item.getContent().isEmpty()) {
                                repository.isContentSaved(item.getContent(), "SCAN", result -> {
                                    Boolean isSaved = (Boolean) result;
                                    runOnUiThread(() -> {
                                        savedStatusMap.put(item.getContent(), isSaved);
                                        // 通知适配器更新UI
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                });
                            }
                        }
                    }
                });
            });
        }
    }

    // 按批次ID检查整个批次是否已保存
    private void checkBatchSavedStatus(String batchId) {
        // Fetches all stored rows sharing the batch id and compares their stored text with the
        // items here, since the batch save methods store each item's scanned text with setNote.
        repository.findByBatchId(batchId, result -> {
            List<?> entities = (List<?>) result;
            runOnUiThread(() -> {
                if (entities != null && !entities.isEmpty()) {
                    // Only items whose content is among the returned rows are marked as saved.
                    // currentBatchId, which blocks a second batch save, is set only when every
                    // non-empty item is in the batch.
                    Set<String> batchContents = new HashSet<>();
                    // Rows that aren't BarcodeEntity or have no stored text are skipped, so they
                    // can't mark any item saved.
                    for (Object entity : entities) {
                        if (entity instanceof BarcodeEntity && ((BarcodeEntity) entity).getNote() != null) {
                            batchContents.add(((BarcodeEntity) entity).getNote());
                        }
                    }
                    boolean allSaved = true;
                    // Example: rows hold "A" and "B" while the list holds A, B and C; A and B
                    // become saved, C unsaved, allSaved ends false and the save button keeps its
                    // unsaved icon.
                    for (ScanResultItem item : scanResultList) {
                        if (item.getContent() != null) {
                            boolean saved = batchContents.contains(item.getContent());
                            savedStatusMap.put(item.getContent(), saved);
                            // Items with empty text still get a map entry but don't count against
                            // allSaved, matching the batch save methods, which skip them.
                            if (!saved && !item.getContent().isEmpty()) {
                                allSaved = false;
                            }
                        }
                    }
                    if (allSaved) {
                        currentBatchId = batchId;
                        updateBatchSaveButtonState(true);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        });
    }


    /**
     * Decides the checked state a fixed filter chip gets when it is built; ALL is derived from
     * both filter sets rather than stored.
     */
    private boolean isFilterChecked(FilterType type) {
        if (type == FilterType.ALL) {
            // "ALL" 被选中的条件：
            // 1. 所有筛选类型都未激活 (activeFilters.isEmpty())
            // 2. 所有类型筛选都未激活 (selectedTypes.isEmpty())
            return activeFilters.isEmpty() && selectedTypes.isEmpty();
        } else {
            // 其他筛选（如 "UNIQUE"）被选中的条件是它们在集合中
            return activeFilters.contains(type);
        }
    }


    /**
     * Wires every button; the bottom bar acts on a copy of the shown list while the selection bar
     * acts on what the adapter has selected.
     */
    private void initListeners() {
        btnBack.setOnClickListener(v -> finish());

        btnClearFiltered.setOnClickListener(v -> confirmClearFiltered());
        btnClearDuplicates.setOnClickListener(v -> confirmClearDuplicates());

        btnActionRescan.setOnClickListener(v -> continueScan());

        btnActionShare.setOnClickListener(v -> {
            // An empty view shows a message instead of sharing an empty list.
            if (filteredList.isEmpty()) {
                Toast.makeText(this, R.string.x, Toast.LENGTH_SHORT).show();
                return;
            }
            // Passes a copy so the action works on the list as it stands at the click.
            ArrayList<ScanResultItem> items = new ArrayList<>(filteredList);
            shareItems(items);
        });

        btnActionCopy.setOnClickListener(v -> {
            if (filteredList.isEmpty()) {
                Toast.makeText(this, R.string.x, Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<ScanResultItem> items = new ArrayList<>(filteredList);
            copyItems(items);
        });

        btnActionExport.setOnClickListener(v -> {
            if (filteredList.isEmpty()) {
                Toast.makeText(this, R.string.x, Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<ScanResultItem> items = new ArrayList<>(filteredList);
            exportItems(items);
        });

        btnActionFavorite.setOnClickListener(v -> saveAllFilteredToHistory());

        btnActionRescanContinue.setOnClickListener(v -> continueScan());

        btnSelectAll.setOnClickListener(v -> {
            // Compares the selection with the adapter's row count: a full selection is cleared,
            // anything less becomes a full selection, and the label follows.
            if (adapter.getSelectedCount() == adapter.getItemCount()) {
                adapter.clearSelection();
                btnSelectAll.setText(R.string.k0);
            } else {
                adapter.selectAll();
                btnSelectAll.setText(R.string.r);
            }
        });

        btnExport.setOnClickListener(v -> {
            // Each selection action stops with a message when nothing is selected, so the called
            // method never gets an empty list from here.
            List<ScanResultItem> selected = adapter.getSelectedItems();
            if (selected.isEmpty()) {
                Toast.makeText(this, "请先选择要导出的项目", Toast.LENGTH_SHORT).show();
                return;
            }
            exportItems(selected);
        });

        btnShare.setOnClickListener(v -> {
            List<ScanResultItem> selected = adapter.getSelectedItems();
            if (selected.isEmpty()) {
                Toast.makeText(this, "请先选择要分享的项目", Toast.LENGTH_SHORT).show();
                return;
            }
            shareItems(selected);
        });

        btnDelete.setOnClickListener(v -> {
            List<ScanResultItem> selected = adapter.getSelectedItems();
            if (selected.isEmpty()) {
                Toast.makeText(this, "请先选择要删除的项目", Toast.LENGTH_SHORT).show();
                return;
            }
            confirmDeleteItems(selected);
        });
    }

    /**
     * Rebuilds everything that depends on scanResultList in a fixed order: numbering, then stats,
     * then the overview and chips that read the stats, then the filtered list that reads the
     * chip-driven filter sets.
     */
    private void refreshAll() {
        updateScanResultIndices();
        SheetStats stats = calculateSheetStats();
        updateOverview(stats);
        buildFilterChips(stats);
        applyFilters();
    }

    /**
     * Numbers the items from one in list order, so after a removal the remaining items are
     * renumbered without gaps.
     */
    private void updateScanResultIndices() {
        for (int i = 0; i < scanResultList.size(); i++) {
            scanResultList.get(i).setIndex(i + 1);
        }
    }

    /**
     * Counts every item once as either duplicate or unique and also groups items by barcode type;
     * items with a null or empty type are counted in the totals but get no type entry.
     */
    private SheetStats calculateSheetStats() {
        SheetStats sheetStats = new SheetStats();
        sheetStats.totalCount = scanResultList.size();

        for (ScanResultItem item : scanResultList) {
            if (item.isDuplicate()) {
                sheetStats.duplicateCount++;
            } else {
                sheetStats.uniqueCount++;
            }

            if (isInvalidContent(item.getContent())) {
                sheetStats.invalidCount++;
            }

            if (isQrType(item.getBarcodeType())) {
                sheetStats.qrCount++;
            }

            if (isEanUpcType(item.getBarcodeType())) {
                sheetStats.eanUpcCount++;
            }

            String type = item.getBarcodeType();
            if (type != null && !type.isEmpty()) {
                // getOrDefault returns a fresh zero entry for a new type, so the put below is what
                // actually stores it.
                TypeStat stat = sheetStats.typeStats.getOrDefault(
                        type, new TypeStat(type, 0, 0)
                );
                stat.count++;
                if (!item.isDuplicate()) {
                    stat.uniqueCount++;
                }
                // Keeps the newest scan time per type; buildFilterChips sorts the type chips by
                // it. Example: two EAN_13 items scanned at 1000 and 3000, one a duplicate, give
                // count 2, uniqueCount 1, lastScanTime 3000.
                if (item.getScanTime() > stat.lastScanTime) {
                    stat.lastScanTime = item.getScanTime();
                }
                sheetStats.typeStats.put(type, stat);
            }
        }

        return sheetStats;
    }

    /**
     * Null text and text made only of whitespace both count as invalid.
     */
    private boolean isInvalidContent(String content) {
        return content == null || content.trim().isEmpty();
    }

    /**
     * Each view is null-checked, so a layout without one of the counters still works.
     */
    private void updateOverview(SheetStats stats) {
        if (tvTotalCount != null) {
            tvTotalCount.setText(String.valueOf(stats.totalCount));
        }
        if (tvUniqueCount != null) {
            tvUniqueCount.setText(String.valueOf(stats.uniqueCount));
        }
        if (tvDuplicateCount != null) {
            tvDuplicateCount.setText(String.valueOf(stats.duplicateCount));
        }
        if (tvInvalidCount != null) {
            tvInvalidCount.setText(String.valueOf(stats.invalidCount));
        }
        if (tvSelectedCount != null) {
            // Reads the selection from the adapter when it exists and falls back to zero
            // otherwise.
            int selectedCount = adapter != null ? adapter.getSelectedCount() : 0;
            tvSelectedCount.setText(getString(R.string.k, selectedCount));
        }
    }

    /**
     * Replaces all chips: first one per fixed filter in enum order, then one per barcode type,
     * newest scan first; the chip maps are cleared so they point only at the new chips.
     */
    private void buildFilterChips(SheetStats stats) {
        if (chipFilterGroup == null) {
            return;
        }

        chipFilterGroup.removeAllViews();
        filterChipMap.clear();
        typeFilterChipMap.clear();

        for (FilterType type : FilterType.values()) {
            Chip chip = createFilterChip(type, stats);
            chipFilterGroup.addView(chip);
            filterChipMap.put(type, chip);
        }

        if (stats.typeStats != null && !stats.typeStats.isEmpty()) {
            List<TypeStat> typeStats = new ArrayList<>(stats.typeStats.values());
            // Sorts descending by last scan time, so the type scanned most recently comes first.
            typeStats.sort((a, b) -> Long.compare(b.lastScanTime, a.lastScanTime));
            for (TypeStat stat : typeStats) {
                Chip chip = createTypeFilterChip(stat);
                chipFilterGroup.addView(chip);
                typeFilterChipMap.put(stat.type, chip);
            }
        }
    }

    /**
     * Builds one fixed filter chip whose checked state is taken from the current filter sets, so a
     * rebuild keeps what the user chose.
     */
    private Chip createFilterChip(FilterType type, SheetStats stats) {
        Chip chip = new Chip(this);
        chip.setCheckable(true);
        chip.setClickable(true);
        chip.setEnsureMinTouchTargetSize(false);
        chip.setChipBackgroundColorResource(R.color.d);
        chip.setText(getFilterLabel(type, stats));
        // Set before the click listener is attached, so this does not run handleFilterSelection.
        chip.setChecked(isFilterChecked(type));
        chip.setOnClickListener(v -> handleFilterSelection(type));
        return chip;
    }

    /**
     * Builds one chip per barcode type, tagged with the type string and checked if that type is
     * already selected.
     */
    private Chip createTypeFilterChip(TypeStat stat) {
        Chip chip = new Chip(this);
        chip.setCheckable(true);
        chip.setClickable(true);
        chip.setEnsureMinTouchTargetSize(false);
        chip.setChipBackgroundColorResource(R.color.d);
        chip.setText(getTypeFilterLabel(stat));
        chip.setChecked(selectedTypes.contains(stat.type));
        chip.setOnClickListener(v -> handleTypeFilterSelection(stat.type));
        chip.setTag(stat.type);
        return chip;
    }

    /**
     * Only ALL and UNIQUE have labels; any other filter type gets an empty label.
     */
    private String getFilterLabel(FilterType type, SheetStats stats) {
        switch (type) {
            case ALL:
                return getString(R.string.s, stats.totalCount);
            case UNIQUE:
                return getString(R.string.t, stats.uniqueCount);
            default:
                return "";
        }
    }

    /**
     * Shows the unique count while the UNIQUE filter is on and the full count otherwise. Example:
     * a type with count 2 and uniqueCount 1 reads "EAN_13(2)", or "EAN_13(1)" with UNIQUE on.
     */
    private String getTypeFilterLabel(TypeStat stat) {
        String type = stat.type == null ? "UNKNOWN" : stat.type;
        int count = activeFilters.contains(FilterType.UNIQUE) ? stat.uniqueCount : stat.count;
        return type + "(" + count + ")";
    }

    /**
     * Runs after the chip has already toggled its own checked state, so isChecked here is the
     * state the user just chose.
     */
    private void handleFilterSelection(FilterType type) {
        // ALL clears both filter sets and unchecks every other chip so what the chips show matches
        // the empty sets.
        if (type == FilterType.ALL) {
            activeFilters.clear();
            selectedTypes.clear();
            // "ALL" 被选中后，所有其他 chips 必须被取消选中（但不要触发它们的点击事件）
            // 清除其他筛选 chips
            for (Map.Entry<FilterType, Chip> entry : filterChipMap.entrySet()) {
                if (entry.getKey() != FilterType.ALL) {
                    // 直接取消选中，不需要设置监听器（因为我们在手动控制状态）
                    if (entry.getValue() != null) {
                        entry.getValue().setChecked(false);
                    }
                }
            }

            // 清除所有类型筛选
            for (Chip chip : typeFilterChipMap.values()) {
                chip.setChecked(false);
            }

            // 确保 ALL chip 被选中
            Chip allChip = filterChipMap.get(FilterType.ALL);
            // Clicking ALL while it was checked unchecks it first; this puts the check back, so
            // ALL can't be turned off by tapping it.
            if (allChip != null && !allChip.isChecked()) {
                allChip.setChecked(true);
            }

        } else {
            Chip chip = filterChipMap.get(type);
            if (chip == null) {
                return;
            }

            // The chip's new checked state decides whether the filter is added or removed.
            if (chip.isChecked()) {
                activeFilters.add(type);
            } else {
                activeFilters.remove(type);
            }

            Chip allChip = filterChipMap.get(FilterType.ALL);
            if (allChip != null) {
                // ALL chip 应该只在没有任何筛选（包括类型筛选）时被选中
                allChip.setChecked(activeFilters.isEmpty() && selectedTypes.isEmpty());
            }

            // Only UNIQUE changes which count the type chip labels show, so only it needs them
            // relabelled.
            if (type == FilterType.UNIQUE) {
                updateTypeFilterChipLabels();
            }
        }
        applyFilters();
    }

    /**
     * Adds or removes the type to match the chip's toggled state, then makes ALL checked only if
     * no filter of either kind is left.
     */
    private void handleTypeFilterSelection(String type) {
        Chip chip = typeFilterChipMap.get(type);
        if (chip == null) {
            return;
        }

        if (chip.isChecked()) {
            selectedTypes.add(type);
        } else {
            selectedTypes.remove(type);
        }

        Chip allChip = filterChipMap.get(FilterType.ALL);
        if (allChip != null) {
            // ALL chip 应该只在没有任何筛选（包括类型筛选）时被选中
            allChip.setChecked(activeFilters.isEmpty() && selectedTypes.isEmpty());
        }

        applyFilters();
    }

    /**
     * Recomputes stats from the full list and relabels the existing type chips without rebuilding
     * them, so their checked state and listeners stay as they are.
     */
    private void updateTypeFilterChipLabels() {
        SheetStats stats = calculateSheetStats();
        for (Map.Entry<String, Chip> entry : typeFilterChipMap.entrySet()) {
            TypeStat stat = stats.typeStats.get(entry.getKey());
            if (stat != null) {
                entry.getValue().setText(getTypeFilterLabel(stat));
            }
        }
    }

    /**
     * Rebuilds the shown list from scratch: an item must match any selected type when types are
     * selected, and must not be a duplicate when UNIQUE is on.
     */
    private void applyFilters() {
        filteredList.clear();

        boolean typeFiltered = !selectedTypes.isEmpty();
        boolean uniqueFiltered = activeFilters.contains(FilterType.UNIQUE);

        for (ScanResultItem item : scanResultList) {
            // Example: selected types QR_CODE and EAN_13 with UNIQUE on keep a unique QR_CODE item
            // but drop a duplicate QR_CODE item and any CODE_128 item.
            if (typeFiltered && !selectedTypes.contains(item.getBarcodeType())) {
                continue;
            }

            if (uniqueFiltered && item.isDuplicate()) {
                continue;
            }

            filteredList.add(item);
        }

        // Newest scans come first, regardless of the numbering set by updateScanResultIndices.
        Collections.sort(filteredList,
                (o1, o2) -> Long.compare(o2.getScanTime(), o1.getScanTime()));
        // Hands the adapter a copy, so later clears of filteredList here don't change the
        // adapter's own list directly.
        adapter.setItems(new ArrayList<>(filteredList));
        // Refreshes the selection count and select-all label, since the shown rows just changed.
        updateSelectedCount(adapter.getSelectedCount());
    }

    /**
     * Matches by substring after uppercasing with the root locale, so any type name that contains
     * one of these parts counts.
     */
    private boolean isQrType(String type) {
        if (type == null) {
            return false;
        }
        String upper = type.toUpperCase(Locale.ROOT);
        return upper.contains("QR") || upper.contains("DATA_MATRIX") || upper.contains("DM");
    }

    /**
     * Counts any type name containing EAN or UPC, case-insensitively.
     */
    private boolean isEanUpcType(String type) {
        if (type == null) {
            return false;
        }
        String upper = type.toUpperCase(Locale.ROOT);
        return upper.contains("EAN") || upper.contains("UPC");
    }

    /**
     * Removes every shown item from the full list, then clears both filter sets so the screen
     * returns to the unfiltered view of what is left.
     */
    private void clearFilteredResults() {
        if (filteredList.isEmpty()) {
            return;
        }
        // removeAll removes items by their equals method, so every item in the full list equal to
        // a shown item goes too.
        scanResultList.removeAll(filteredList);
        Toast.makeText(this, R.string.f, Toast.LENGTH_SHORT).show();
        activeFilters.clear();
        selectedTypes.clear();
        refreshAll();
    }

    /**
     * Empties the full list only after the user confirms, then redraws everything from the empty
     * list.
     */
    private void confirmClearAll() {
        new AlertDialog.Builder(this)
                .setTitle("确认清空")
                .setMessage("确定要清空所有扫描结果吗？")
                .setPositiveButton("清空", (dialog, which) -> {
                    scanResultList.clear();
                    refreshAll();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Asks for confirmation with the number of shown items; an empty view shows a message instead.
     */
    private void confirmClearFiltered() {
        if (filteredList.isEmpty()) {
            Toast.makeText(this, R.string.x, Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.d)
                .setMessage(getString(R.string.e, filteredList.size()))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> clearFilteredResults())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Counts duplicates first so the dialog can name the number and an empty case can stop early
     * with a message.
     */
    private void confirmClearDuplicates() {
        int duplicateCount = 0;
        for (ScanResultItem item : scanResultList) {
            if (item.isDuplicate()) {
                duplicateCount++;
            }
        }

        if (duplicateCount == 0) {
            Toast.makeText(this, R.string.g, Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.a)
                .setMessage(getString(R.string.b, duplicateCount))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> clearDuplicateResults())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void clearDuplicateResults() {
        // removeIf reports whether anything was removed; only then is the screen rebuilt.
        boolean removed = scanResultList.removeIf(ScanResultItem::isDuplicate);
        if (removed) {
            Toast.makeText(this, R.string.c, Toast.LENGTH_SHORT).show();
            refreshAll();
        } else {
            Toast.makeText(this, R.string.g, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the selection label, hides it at zero and sets the select-all label from whether
     * every row is selected; with no rows the not-all-selected label is used.
     */
    private void updateSelectedCount(int selectedCount) {
        if (tvSelectedCount != null) {
            tvSelectedCount.setText(getString(R.string.k, selectedCount));
            tvSelectedCount.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
        }
        if (btnSelectAll != null) {
            if (adapter.getItemCount() > 0 && adapter.getSelectedCount() == adapter.getItemCount()) {
                btnSelectAll.setText(R.string.r);
            } else {
                btnSelectAll.setText(R.string.k0);
            }
        }
    }

    // 保存整个当前筛选的批量扫码结果到历史
    private void saveAllFilteredToHistory() {
        // Saves what is shown now, not the full list; it stops when nothing is shown or a batch is
        // already known to be saved.
        if (filteredList.isEmpty()) {
            Toast.makeText(this, R.string.x, Toast.LENGTH_SHORT).show();
            return;
        }

        // 如果已有批次ID，说明已经保存过了
        if (currentBatchId != null && !currentBatchId.isEmpty()) {
            Toast.makeText(this, R.string.h, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog's text field starts with a time-based default name; the name is trimmed
        // before saving, and an empty name is replaced again by persistFilteredBatchToHistory.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.I, null);
        EditText etBatchName = dialogView.findViewById(R.id.I4);
        etBatchName.setText(generateDefaultBatchName());

        new AlertDialog.Builder(this)
                .setTitle("保存到历史")
                .setView(dialogView)
                .setPositiveButton("保存", (dialog, which) -> {
                    String name = etBatchName.getText().toString().trim();
                    persistFilteredBatchToHistory(name);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // 保存单个项目到历史
    private void saveItemToHistory(ScanResultItem item) {
        // Null items and items with empty text can't be stored, so they report a failure message
        // straight away.
        if (item == null || TextUtils.isEmpty(item.getContent())) {
            Toast.makeText(this, R.string.i, Toast.LENGTH_SHORT).show();
            return;
        }

        // Uses the cached saved state, so an item whose text was saved earlier isn't inserted a
        // second time.
        if (isItemSaved(item)) {
            Toast.makeText(this, R.string.h, Toast.LENGTH_SHORT).show();
            return;
        }

        // Stores the scanned text with setNote, the barcode type with setContent and the content
        // type with setTitle, falling back to "UNKNOWN" and "TEXT"; checkBatchSavedStatus later
        // matches items through getNote.
        BarcodeEntity entity = new BarcodeEntity();
        entity.setNote(item.getContent());
        entity.setContent(item.getBarcodeType() != null ? item.getBarcodeType() : "UNKNOWN");
        entity.setTitle(item.getContentType() != null ? item.getContentType() : "TEXT");
        entity.setCategory("SCAN");
        entity.setCreatedAt(item.getScanTime());
        entity.setUpdatedAt(System.currentTimeMillis());
        entity.setLocation(item.getNote());
        entity.setFavorite(false);

        // The insert reports a row id through a callback; the UI work is posted to the UI thread,
        // and an id above zero counts as success.
        repository.insert(entity, result -> {
            Long rowId = (Long) result;
            runOnUiThread(() -> {
                int messageRes;
                if (rowId > 0) {
                    // Marking the text saved here makes the star show on every row with the same
                    // text after the redraw.
                    savedStatusMap.put(item.getContent(), true);
                    // 通知适配器更新UI
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    messageRes = R.string.j;
                } else {
                    messageRes = R.string.i;
                }
                Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
            });
        });
    }

    // 批量保存整个批次（供内部使用）
    private void saveToHistory() {
        // Saves the full list rather than the filtered one, after asking for a batch name with the
        // same dialog as saveAllFilteredToHistory.
        if (scanResultList == null || scanResultList.isEmpty()) {
            Toast.makeText(this, "没有可保存的扫描结果", Toast.LENGTH_SHORT).show();
            return;
        }

        // 弹出对话框让用户输入批次名称
        View dialogView = LayoutInflater.from(this).inflate(R.layout.I, null);
        EditText etBatchName = dialogView.findViewById(R.id.I4);
        etBatchName.setText(generateDefaultBatchName());

        new AlertDialog.Builder(this)
                .setTitle("保存到历史")
                .setView(dialogView)
                .setPositiveButton("保存", (dialog, which) -> {
                    String name = etBatchName.getText().toString().trim();
                    persistBatchToHistory(name);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // 导出条目到文件
    private void exportItems(List<ScanResultItem> items) {
        // Writes a plain-text report to the app's external files directory under "exports", one
        // numbered block per item, and reports the absolute path or the IO error.
        if (items == null || items.isEmpty()) {
            Toast.makeText(this, "没有选中项目", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // getExternalFilesDir belongs to the app, so no storage permission is needed; mkdirs
            // creates the folder on first use.
            File exportDir = new File(getExternalFilesDir(null), "exports");
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }

            // The second-precision timestamp in the name keeps each export in its own file unless
            // two exports run within the same second.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String fileName = "scan_results_" + timestamp + ".txt";
            File file = new File(exportDir, fileName);

            FileWriter writer = new FileWriter(file);

            // 写入头部信息
            writer.write("扫描结果导出\n");
            writer.write("导出时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()) + "\n");
            writer.write("共 " + items.size() + " 条\n");
            writer.write("========================================\n\n");

            // Numbering follows the order of the list passed in, so the bottom bar export is
            // newest first and the selection export follows the adapter's order.
            for (int i = 0; i < items.size(); i++) {
                ScanResultItem item = items.get(i);
                writer.write((i + 1) + ". ");
                writer.write("类型: " + (item.getBarcodeType() != null ? item.getBarcodeType() : "未知") + "\n");
                writer.write("   内容: " + (item.getContent() != null ? item.getContent() : "") + "\n");

                // The note line appears only when the item has a non-empty note.
                if (item.getNote() != null && !item.getNote().isEmpty()) {
                    writer.write("   备注: " + item.getNote() + "\n");
                }

                String scanTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                        .format(new Date(item.getScanTime()));
                writer.write("   时间: " + scanTime + "\n");
                writer.write("\n");
            }

            writer.close();

            Toast.makeText(this, "已导出到: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "导出失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // 分享条目
    private void shareItems(List<ScanResultItem> items) {
        // Builds one text with a header and one numbered line per item, adding the barcode type in
        // brackets when it is known, and hands it to the system share chooser.
        if (items == null || items.isEmpty()) {
            Toast.makeText(this, "没有选中项目", Toast.LENGTH_SHORT).show();
            return;
        }

        StringBuilder content = new StringBuilder();
        content.append("扫描结果（共 ").append(items.size()).append(" 条）\n");
        content.append("========================================\n\n");

        for (int i = 0; i < items.size(); i++) {
            ScanResultItem item = items.get(i);
            // Example: items "abc" of type QR_CODE and "123" with no type give lines "1. abc
            // [QR_CODE]" and "2. 123".
            content.append(i + 1).append(". ");
            content.append(item.getContent() != null ? item.getContent() : "");

            if (item.getBarcodeType() != null) {
                content.append(" [").append(item.getBarcodeType()).append("]");
            }
            content.append("\n");
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.toString());
        startActivity(Intent.createChooser(intent, "分享到"));
    }

    // 复制条目到剪贴板
    private void copyItems(List<ScanResultItem> items) {
        // Joins the texts with newlines and puts the result on the clipboard as plain text.
        if (items == null || items.isEmpty()) {
            Toast.makeText(this, "没有选中项目", Toast.LENGTH_SHORT).show();
            return;
        }

        StringBuilder content = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            ScanResultItem item = items.get(i);
            // Items with null text add nothing, but the message below still counts every item
            // passed in.
            if (item.getContent() != null) {
                content.append(item.getContent());
                if (i < items.size() - 1) {
                    content.append("\n");
                }
            }
        }

        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("批量扫描结果", content.toString());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, "已复制 " + items.size() + " 条到剪贴板", Toast.LENGTH_SHORT).show();
    }

    // 删除条目
    private void confirmDeleteItem(ScanResultItem item, int position) {
        // Removes the item only after confirmation, then refreshAll renumbers the rest and
        // recomputes the view; the position argument is not used.
        new AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("确定要删除这条扫描结果吗？")
                .setPositiveButton("删除", (dialog, which) -> {
                    scanResultList.remove(item);
                    refreshAll();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Removes every selected item, by equals, after one confirmation, then rebuilds the screen.
     */
    private void confirmDeleteItems(List<ScanResultItem> items) {
        new AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("确定要删除选中的 " + items.size() + " 条扫描结果吗？")
                .setPositiveButton("删除", (dialog, which) -> {
                    scanResultList.removeAll(items);
                    refreshAll();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // 分享条目
    private void shareItem(ScanResultItem item) {
        // Shares just the raw text of one item through the system chooser; empty text shows a
        // message instead.
        if (item == null || item.getContent() == null || item.getContent().isEmpty()) {
            Toast.makeText(this, "内容为空", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, item.getContent());
        startActivity(Intent.createChooser(intent, "分享到"));
    }

    // 复制条目到剪贴板
    private void copyItem(ScanResultItem item) {
        // Puts one item's text on the clipboard; null or empty text shows a message instead.
        if (item == null || item.getContent() == null || item.getContent().isEmpty()) {
            Toast.makeText(this, "内容为空", Toast.LENGTH_SHORT).show();
            return;
        }

        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText("扫描结果", item.getContent());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    // 转换为二维码
    private void convertToQRCode(ScanResultItem item) {
        // Opens the QR editor with a single-element array holding this item's text; any exception
        // from the launch is shown as a message.
        if (item == null || item.getContent() == null || item.getContent().isEmpty()) {
            Toast.makeText(this, "内容为空", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            ArrayList<String> contents = new ArrayList<>();
            contents.add(item.getContent());
            BarcodeNavigation.launchQrEditor(this, contents.toArray(new String[0]), null);
        } catch (Exception e) {
            Toast.makeText(this, "转换失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // 转换为条形码
    private void convertToBarcode(ScanResultItem item) {
        // Opens the barcode editor in the item's own barcode format, defaulting to CODE_128 when
        // the type is missing.
        if (item == null || item.getContent() == null || item.getContent().isEmpty()) {
            Toast.makeText(this, "内容为空", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            String barcodeTypeStr = item.getBarcodeType() != null ? item.getBarcodeType() : "CODE_128";
            // valueOf throws IllegalArgumentException for a type string that isn't a BarcodeType
            // constant; the catch below turns that into a message.
            BarcodeType barcodeType = BarcodeType.valueOf(barcodeTypeStr);

            // A QR code can't be used as a linear barcode here, so it is replaced by CODE_128.
            if (BarcodeType.QR_CODE.equals(barcodeType)) {
                barcodeType = BarcodeType.CODE_128;
            }

            ArrayList<String> contents = new ArrayList<>();
            contents.add(item.getContent());
            BarcodeNavigation.launchEditorWithContents(
                    this,
                    barcodeType,
                    contents.toArray(new String[0])
            );
        } catch (Exception e) {
            Toast.makeText(this, "转换失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // 生成默认批次名称
    private String generateDefaultBatchName() {
        // Only ASCII letters are pattern letters in SimpleDateFormat, so the Chinese prefix is
        // copied as is and only the month, day, hour and minute are filled in.
        return new SimpleDateFormat("连续扫描 MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    // 更新批次保存按钮状态
    private void updateBatchSaveButtonState(boolean saved) {
        // Swaps the bottom bar save icon between its saved and unsaved images; it is null-checked
        // since it can run from callbacks.
        if (btnActionFavorite != null) {
            btnActionFavorite.setImageResource(
                    saved ? R.drawable.H : R.drawable.G
            );
        }
    }

    // 保存批次到历史
    private void persistBatchToHistory(String batchName) {
        // Inserts every non-empty item of the full list under one new random batch id, storing the
        // batch name, marker, item position and total size in each row.
        if (TextUtils.isEmpty(batchName)) {
            batchName = generateDefaultBatchName();
        }
        String batchId = UUID.randomUUID().toString();
        int total = scanResultList.size();
        // Single-element arrays let the callbacks below change the counts; all changes run on the
        // UI thread, so the counts aren't touched by two threads at once.
        final int[] successCount = {0};
        final int[] failureCount = {0};
        final int[] processedCount = {0};

        for (ScanResultItem item : scanResultList) {
            // Items with empty text are counted as failures at once, so success plus failure can
            // still reach the full total once every insert has answered.
            if (item.getContent() == null || item.getContent().isEmpty()) {
                failureCount[0]++;
                continue;
            }

            processedCount[0]++;
            BarcodeEntity entity = new BarcodeEntity();
            entity.setNote(item.getContent());
            entity.setContent(item.getBarcodeType() != null ? item.getBarcodeType() : "UNKNOWN");
            entity.setTitle(item.getContentType() != null ? item.getContentType() : "TEXT");
            // 使用SCAN作为分类
            entity.setCategory("SCAN");
            entity.setCreatedAt(item.getScanTime());
            entity.setUpdatedAt(System.currentTimeMillis());
            entity.setLocation(item.getNote());

            entity.setImagePath(batchId);
            entity.setThumbnailPath(batchName);
            entity.setDisplayText(BATCH_CATEGORY_CONTINUOUS);
            entity.setExtra(item.getBarcodeType());
            // processedCount counts only the items inserted so far, so positions run from one
            // without gaps even when empty items are skipped.
            entity.setColorIndex(processedCount[0]);
            entity.setBatchSize(total);

            repository.insert(entity, result -> {
                Long rowId = (Long) result;
                runOnUiThread(() -> {
                    if (rowId > 0) {
                        successCount[0]++;
                    } else {
                        failureCount[0]++;
                    }

                    // Shows the summary once the last answer arrives. Example: total 3 with one
                    // empty item gives failure 1 at once, and two successful inserts bring the sum
                    // to 3.
                    if (successCount[0] + failureCount[0] >= total) {
                        String message = "已保存 " + successCount[0] + " 条";
                        if (failureCount[0] > 0) {
                            message += "，失败 " + failureCount[0] + " 条";
                        }
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            });
        }
    }

    // 保存筛选后的批次到历史
    private void persistFilteredBatchToHistory(String batchName) {
        // Saves the shown list as one batch under a new random id and, when at least one row is
        // stored, records the id and marks the shown texts saved.
        if (TextUtils.isEmpty(batchName)) {
            batchName = generateDefaultBatchName();
        }
        String batchId = UUID.randomUUID().toString();
        int total = filteredList.size();
        final int[] successCount = {0};
        final int[] failureCount = {0};
        final int[] processedCount = {0};

        // 数量较多时先提示正在保存
        if (total > 10) {
            Toast.makeText(this, "正在保存批次，共 " + total + " 条...", Toast.LENGTH_SHORT).show();
        }

        // 检查是否已全部处理完成
        Runnable checkCompletion = () -> {
            if (processedCount[0] >= total) {
                runOnUiThread(() -> {
                    // With no successful row the batch is not recorded, so the user can try to
                    // save again.
                    if (successCount[0] > 0) {
                        // Setting currentBatchId stops saveAllFilteredToHistory from saving again.
                        currentBatchId = batchId;
                        // 更新所有项目的保存状态
                        for (ScanResultItem item : filteredList) {
                            if (item.getContent() != null) {
                                savedStatusMap.put(item.getContent(), true);
                            }
                        }
                        updateBatchSaveButtonState(true);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    String message = "已保存 " + successCount[0] + " 条";
                    if (failureCount[0] > 0) {
                        message += "，失败 " + failureCount[0] + " 条";
                    }
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                });
            }
        };

        // Positions here come from the index in the shown list, so skipped items leave gaps in the
        // numbering, unlike persistBatchToHistory.
        for (int i = 0; i < filteredList.size(); i++) {
            ScanResultItem item = filteredList.get(i);
            if (item.getContent() == null || item.getContent().isEmpty()) {
                failureCount[0]++;
                processedCount[0]++;  // 记录失败也要计数
                checkCompletion.run();  // 检查是否已完成
                continue;
            }

            BarcodeEntity entity = new BarcodeEntity();
            entity.setNote(item.getContent());
            entity.setContent(item.getBarcodeType() != null ? item.getBarcodeType() : "UNKNOWN");
            entity.setTitle(item.getContentType() != null ? item.getContentType() : "TEXT");
            entity.setCategory("SCAN");
            entity.setCreatedAt(item.getScanTime());
            entity.setUpdatedAt(System.currentTimeMillis());
            entity.setLocation(item.getNote());
            entity.setFavorite(false);

            entity.setImagePath(batchId);
            entity.setThumbnailPath(batchName);
            entity.setDisplayText(BATCH_CATEGORY_CONTINUOUS);
            entity.setExtra(item.getBarcodeType());
            entity.setColorIndex(i + 1);
            entity.setBatchSize(total);

            // Each insert gets a callback object holding this activity, the shared counters and
            // the completion check.
            repository.insert(entity, new ScanBatchCallback(this, successCount, failureCount, processedCount, checkCompletion)::onResult);
        }

        // 如果没有任何条目需要保存，也要执行一次完成检查
        checkCompletion.run();
    }

    /**
     * Posts one insert answer to the UI thread, counts it as processed and as a success when the
     * row id is above zero, then runs the completion check.
     */
    static void forwardFilteredPersistResult(ScanResultBatchActivity activity, int[] successCount, int[] failureCount,
                                             int[] processedCount, Runnable checkCompletion, Long rowId) {
        activity.runOnUiThread(() -> {
            processedCount[0]++;
            if (rowId > 0) {
                successCount[0]++;
            } else {
                failureCount[0]++;
            }
            checkCompletion.run();
        });
    }

    // 检查条目是否已保存
    public boolean isItemSaved(ScanResultItem item) {
        // Public because the adapter's starred filter calls it for every row; null items or null
        // text count as not saved.
        if (item == null || item.getContent() == null) {
            return false;
        }

        // 检查个体的保存状态
        Boolean cached = savedStatusMap.get(item.getContent());
        return cached != null && cached;
    }


    // 继续扫码（返回扫码页面）
    private void continueScan() {
        // CLEAR_TOP brings back an existing scan screen from the back stack instead of stacking a
        // new one on top, and finish closes this screen.
        Intent intent = new Intent(this, ScanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // 跳转到详情页面
    private void navigateToDetail(ScanResultItem item) {
        // Passes the text, barcode type, content type and scan time as separate extras under fixed
        // keys, which the detail screen must read with the same names.
        Intent intent = new Intent(this, ScanResultActivity.class);
        intent.putExtra("content", item.getContent());
        intent.putExtra("barcode_type", item.getBarcodeType());
        intent.putExtra("content_type", item.getContentType());
        intent.putExtra("scan_time", item.getScanTime());
        startActivity(intent);
    }

    // 全屏视频广告
    private void loadAdHelper() {
        // Loads a full-screen ad and shows it as soon as it loads, but only when the loaded object
        // is a full-screen video ad; other events and errors are ignored.
        AdHelper.getInstance(this).interstitial("<FULLSCREEN_VIDEO_AD_SLOT_ID>").setListener(new AdListener() {
            @Override
            public void onAdEvent(String event){

            }

            @Override
            public void onAdLoad(Object ad) {
                if (ad instanceof TTFullScreenVideoAd) {
                    ((TTFullScreenVideoAd) ad).showFullScreenVideoAd(ScanResultBatchActivity.this);
                }
            }

            @Override
            public void onError(int adn, String error) {

            }
        }).load();
    }



    // 广告代码
    private void loadAdSettings() {
        // Fills the ad container with a native ad for the slot and then preloads another for the
        // same slot.
        Log.d("QRCodeGenerate", "开始加载广告设置");
        adContainer.loadNativeAdFull("<NATIVE_AD_SLOT_ID>", true, null);
        adContainer.preloadAd("<NATIVE_AD_SLOT_ID>");
    }

    // ========== 内部类 ==========

    private enum FilterType {
        /**
         * ALL stands for no filter and is never stored in activeFilters by handleFilterSelection;
         * UNIQUE hides items marked duplicate.
         */
        ALL, UNIQUE
    }

    /**
     * Counts for one pass over the full list; uniqueCount plus duplicateCount always equals
     * totalCount, while the other counts may overlap.
     */
    private static class SheetStats {
        int totalCount;
        int uniqueCount;
        int duplicateCount;
        int invalidCount;
        int qrCount;
        int eanUpcCount;
        /**
         * Keyed by barcode type string; items with a null or empty type never get an entry.
         */
        Map<String, TypeStat> typeStats = new HashMap<>();
    }

    /**
     * Per-type counts used for the type chips and their labels, plus the newest scan time used to
     * order them.
     */
    private static class TypeStat {
        String type;
        int count;
        int uniqueCount;
        long lastScanTime;

        /**
         * uniqueCount always starts at zero and is raised by calculateSheetStats for each
         * non-duplicate item of the type.
         */
        TypeStat(String type, int count, long lastScanTime) {
            this.type = type;
            this.count = count;
            this.uniqueCount = 0;
            this.lastScanTime = lastScanTime;
        }
    }
}
