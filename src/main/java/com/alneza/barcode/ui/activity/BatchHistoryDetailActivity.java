/*
 * Shows the barcode records that share one batch id as a paged list, and offers batch-wide save,
 * share, export, rename and edit actions. The batch id arrives through EXTRA_BATCH_ID. After
 * onCreate wires the views, observeBatch asks the repository for the batch count and the first
 * page, and loadMoreItems appends further pages as the list nears its end. batchItems is the
 * in-memory copy of every loaded row. Repository callbacks hand list building to a single-thread
 * executor and post view changes back with runOnUiThread. Batch-wide actions reload the whole
 * batch with loadAllInBatch, so they also cover rows not yet scrolled into view.
 */
package com.alneza.barcode.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.alneza.barcode.R;
import com.alneza.barcode.ad.view.AdContainerView;
import com.alneza.barcode.database.entity.BarcodeEntity;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;
import com.alneza.barcode.model.history.HistoryDisplayItem;
import com.alneza.barcode.ui.adapter.HistoryAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import app.barcode.BarcodeImageGenerator;
import app.barcode.BarcodeRenderer;

import repository.BarcodeRepository;

import app.barcode.util.BarcodeExporter;
import app.barcode.util.BarcodeStyleJson;
import app.barcode.util.ClipboardPaster;

/**
 * 批次详情页：展示同一批生成的条码，提供保存、分享、导出与编辑能力。
 */
public class BatchHistoryDetailActivity extends AppCompatActivity {

    /**
     * Intent key for the batch id; a missing or empty value makes onCreate finish before any setup
     * runs.
     */
    public static final String EXTRA_BATCH_ID = "batch_id";
    /**
     * Compared with the first record's display text in updateSummary to choose the category label;
     * any other value falls back to the generic record-batch label.
     */
    private static final String CATEGORY_BULK = "BATCH_GENERATE";
    private static final String CATEGORY_CONTINUOUS = "CONTINUOUS_SCAN";

    /**
     * Set once in onCreate from the intent and passed to every repository query and to the batch
     * edit screens.
     */
    private String batchId;
    /**
     * Taken in updateSummary from the first record's extra, or from its content when extra is
     * null; openEditPage treats a value starting with QR, in any letter case, as a QR batch.
     */
    private String batchType; // 批次类型，用于判断是否为二维码
    /**
     * Created in onCreate after the views exist; every callback that touches views goes through
     * runOnUiThread first.
     */
    BarcodeRepository repository;
    /**
     * Rows loaded so far, in load order. The first row supplies the title, name and type, and the
     * list's size is the offset for the next page. Pages are added on the executor thread and
     * deletions are removed on the main thread.
     */
    private final List<BarcodeEntity> batchItems = new ArrayList<>();

    // 分页加载相关
    private static final int PAGE_SIZE = 50; // 每页加载数量
    /**
     * Only counted; page offsets come from batchItems.size(), not from this value.
     */
    private int currentPage = 0; // 当前页码（从0开始）
    private boolean isLoading = false; // 是否正在加载
    private boolean hasMore = true; // 是否还有更多数据
    /**
     * Written by countInBatch callbacks that can arrive before or after the first page, so readers
     * must allow it to still be 0.
     */
    private int totalCount = 0; // 批次总数量

    private Toolbar toolbar;
    private TextView tvBatchTitle;
    private ImageView ivEditBatchName;
    private TextView tvBatchMeta;
    private Chip tvBatchCount;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private ProgressBar progressBar;
    private MaterialButton btnSaveToAlbum;
    private MaterialButton btnShare;
    private MaterialButton btnExport;
    private MaterialButton btnEditBatch;
    private HistoryAdapter adapter;
    private ExecutorService executorService;
    /**
     * One reused dialog: showProgressDialog only swaps its message while it is showing, so a
     * stream of exporter progress messages does not stack dialogs.
     */
    private AlertDialog progressDialog;
    
    // 广告相关
    private AdContainerView adContainer;

    /**
     * Finishes before any setup when no batch id was passed. The executor must exist before
     * observeBatch runs, because its page callback hands work to that executor.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_history_detail);

        batchId = getIntent().getStringExtra(EXTRA_BATCH_ID);
        if (TextUtils.isEmpty(batchId)) {
            finish();
            return;
        }

        // A single worker thread runs list rebuilds, page appends and image regeneration one at a
        // time, in the order they were submitted.
        executorService = Executors.newSingleThreadExecutor();

        initViews();
        setupToolbar();
        setupRecycler();
        setupButtons();
        setupEditBatchName();
        repository = new BarcodeRepository(this);
        observeBatch();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        tvBatchTitle = findViewById(R.id.tv_batch_title);
        ivEditBatchName = findViewById(R.id.iv_edit_batch_name);
        tvBatchMeta = findViewById(R.id.tv_batch_meta);
        tvBatchCount = findViewById(R.id.tv_batch_count);
        btnSaveToAlbum = findViewById(R.id.btn_save_to_album);
        btnShare = findViewById(R.id.btn_share);
        btnExport = findViewById(R.id.btn_export);
        btnEditBatch = findViewById(R.id.btn_edit_batch);
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_view);
        progressBar = findViewById(R.id.progress_bar);
        adContainer = findViewById(R.id.ad_container);
        
        // 加载广告设置
        loadAdSettings();
    }
    
    /**
     * Starts the native ad load during initViews, so adContainer must already be looked up by
     * then.
     */
    private void loadAdSettings() {
        Log.d("QRCodeGenerate", "开始加载广告设置");
        adContainer.loadNativeAdFull("YOUR_AD_SLOT_ID", true, null);
    }

    /**
     * The action bar keeps a fixed title, while the batch name goes into tvBatchTitle. Both the
     * navigation click and the home menu item in onOptionsItemSelected finish the screen.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("批次详情");
        }
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * Creates the adapter before any data arrives, so observeBatch can fill it later. Record
     * action callbacks open showItemMenu, and record taps open DetailActivity.
     */
    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnRecordActionListener(this::showItemMenu);
        adapter.setOnRecordClickListener(this::openRecordDetail);
        adapter.setOnFavoriteToggleListener(new HistoryAdapter.OnFavoriteToggleListener() {
            @Override
            public void onRecordFavoriteToggle(BarcodeEntity entity) {
                // 切换收藏状态并保存
                entity.setFavorite(!entity.getFavorite());
                // The entity is flipped in place; once saved, the rows are bound again so the
                // star shows the new state.
                repository.update(entity, unused -> runOnUiThread(adapter::notifyDataSetChanged));
            }

            @Override
            public void onBatchFavoriteToggle(HistoryDisplayItem.BatchSummary batchSummary) {
                // 批次详情页只列出单条记录，没有批次收藏
            }
        });
        
        // 添加滚动监听，实现分页加载
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // The next page is requested once the last visible position comes within five
                    // of the item count. For example, with 50 items loaded, seeing position 45 or
                    // later calls loadMoreItems. isLoading blocks repeat requests while a page is
                    // in flight.
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    
                    // 当滚动到接近底部时加载更多
                    if (!isLoading && hasMore && lastVisibleItem >= totalItemCount - 5) {
                        loadMoreItems();
                    }
                }
            }
        });
    }

    /**
     * Each button acts on the whole batch; updateButtons enables them only after the first page
     * shows at least one row.
     */
    private void setupButtons() {
        btnSaveToAlbum.setOnClickListener(v -> saveBatchToAlbum());
        btnShare.setOnClickListener(v -> shareBatch());
        btnExport.setOnClickListener(v -> exportBatch());
        btnEditBatch.setOnClickListener(v -> openEditPage());
    }

    private void setupEditBatchName() {
        ivEditBatchName.setOnClickListener(v -> showEditBatchNameDialog());
    }

    /**
     * Starts two independent repository calls, one for the count and one for the first page. Their
     * callbacks can finish in either order, so updateSummary reads totalCount when it runs, and
     * the first-page paging check accepts a count that is still 0.
     */
    private void observeBatch() {
        // 显示加载指示器
        progressBar.setVisibility(View.VISIBLE);
        
        // 先获取总数量
        repository.countInBatch(batchId, count -> {
            totalCount = count;
            runOnUiThread(() -> {
                if (tvBatchCount != null) {
                    tvBatchCount.setText(totalCount + " 条");
                }
            });
        });
        
        // 加载第一页
        repository.loadBatchPage(batchId, PAGE_SIZE, 0, items -> {
            // Page conversion runs on the executor so that building up to PAGE_SIZE display items
            // stays off the main thread.
            executeInBackground(() -> {
                // Clearing first makes a repeated first-page load replace the held rows instead of
                // appending to them.
                batchItems.clear();
                if (items != null) {
                    batchItems.addAll(items);
                }
                currentPage = 0;
                // A further page is expected only when this page came back full and fewer rows are
                // loaded than totalCount. For example, 50 rows with totalCount 120 keeps paging
                // on. totalCount comes from a separate countInBatch callback, so while that count
                // has not arrived yet it is still 0 and a full page alone keeps paging on.
                hasMore = batchItems.size() >= PAGE_SIZE && (totalCount == 0 || batchItems.size() < totalCount);
                
                // 构建展示列表
                List<com.alneza.barcode.model.history.HistoryDisplayItem> display = new ArrayList<>();
                for (BarcodeEntity e : batchItems) {
                    display.add(com.alneza.barcode.model.history.HistoryDisplayItem.fromRecord(e));
                }
                // The display list is fully built before posting, so the main thread only swaps it
                // into the adapter.
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    updateSummary();
                    // An empty batch shows the empty view and hands the adapter an empty list;
                    // otherwise the first page goes in through setItems.
                    if (display.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        adapter.setItemsWithDiff(new ArrayList<>());
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setItems(display);
                    }
                    // Runs after batchItems is filled, because updateButtons decides from whether
                    // that list is empty.
                    updateButtons();
                });
            });
        });
    }
    
    /**
     * 加载更多数据
     */
    private void loadMoreItems() {
        // Repeats the scroll listener's check so that a direct call cannot start a second request
        // while one is in flight, or after the end has been reached.
        if (isLoading || !hasMore) return;
        
        isLoading = true;
        // The next offset is the number of rows already held, so rows removed by a deletion do
        // not push any record past it. currentPage only advances after a non-empty page arrives.
        int offset = batchItems.size();
        
        repository.loadBatchPage(batchId, PAGE_SIZE, offset, items -> {
            executeInBackground(() -> {
                // A null or empty page marks the end of the batch and releases the loading flag,
                // so no further requests are made.
                if (items != null && !items.isEmpty()) {
                    // Rows are appended on the executor before the UI post, so batchItems.size()
                    // already includes this page when the next offset is taken.
                    batchItems.addAll(items);
                    
                    // 转换为展示数据
                    List<com.alneza.barcode.model.history.HistoryDisplayItem> display = new ArrayList<>();
                    for (BarcodeEntity e : items) {
                        display.add(com.alneza.barcode.model.history.HistoryDisplayItem.fromRecord(e));
                    }
                    
                    runOnUiThread(() -> {
                        currentPage++;
                        // Paging continues only when this page was full and the rows seen so far
                        // are still below totalCount. For example, offset 50 plus 50 rows against
                        // 120 continues, while offset 100 plus 20 rows against 120 stops. Unlike
                        // the first-page check, a totalCount of 0 here stops paging.
                        hasMore = items.size() >= PAGE_SIZE && 
                                 (offset + items.size()) < totalCount;
                        adapter.appendItems(display);
                        // Cleared only after the adapter holds the new rows, so the scroll
                        // listener cannot ask for the same offset twice.
                        isLoading = false;
                    });
                } else {
                    hasMore = false;
                    isLoading = false;
                }
            });
        });
    }

    /**
     * Rebuilds the whole adapter list from batchItems on the executor and posts it with
     * setItemsWithDiff. updateBarcodeEntity uses it after a record changes in place, so the
     * changed row is redrawn.
     */
    private void updateList() {
        executeInBackground(() -> {
            // Convert to display items without sections
            List<com.alneza.barcode.model.history.HistoryDisplayItem> displayItems = new ArrayList<>();
            if (!batchItems.isEmpty()) {
                for (BarcodeEntity e : batchItems) {
                    displayItems.add(com.alneza.barcode.model.history.HistoryDisplayItem.fromRecord(e));
                }
            }
            
            runOnUiThread(() -> {
                if (displayItems.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    adapter.setItemsWithDiff(new ArrayList<>());
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.setItemsWithDiff(displayItems);
                }
            });
        });
    }

    /**
     * Main-thread variant that takes ready display items; a null or empty list shows the empty
     * view instead.
     */
    private void updateListWithItems(List<HistoryDisplayItem> displayItems) {
        if (displayItems != null && !displayItems.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItemsWithDiff(displayItems);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            adapter.setItemsWithDiff(new ArrayList<>());
        }
    }

    /**
     * Fills the header from the first loaded row. With no rows it shows placeholder text but still
     * shows totalCount, and deleteItem relies on this when the count drops to zero.
     */
    private void updateSummary() {
        if (batchItems.isEmpty()) {
            tvBatchTitle.setText("批次详情");
            tvBatchMeta.setText("暂无数据");
            tvBatchCount.setText(totalCount + " 条");
            return;
        }

        BarcodeEntity first = batchItems.get(0);
        // 保存批次类型用于判断
        batchType = first.getExtra() != null ? first.getExtra() : first.getContent();
        // 批次名称保存在thumbnailPath字段中
        String batchName = !TextUtils.isEmpty(first.getThumbnailPath()) ? first.getThumbnailPath() : "批次 " + batchId;
        tvBatchTitle.setText(batchName);
        // The category comes from the display text field. CONTINUOUS_SCAN gives the
        // continuous-scan label, BATCH_GENERATE gives the batch-generation label, and anything
        // else gives the generic record-batch label.
        String category = first.getDisplayText();
        StringBuilder meta = new StringBuilder();
        meta.append(CATEGORY_CONTINUOUS.equals(category) ? "连续扫描" : CATEGORY_BULK.equals(category) ? "批量生成" : "记录批次");
        // The type label is added after a separator only when one could be derived.
        String type = getBarcodeTypeDisplayName(first);
        if (!TextUtils.isEmpty(type)) {
            meta.append(" · ").append(type);
        }
        tvBatchMeta.setText(meta.toString());
        tvBatchCount.setText(totalCount + " 条");
    }

    /**
     * Reads the type code from content and falls back to extra, the reverse of the order used for
     * batchType. When BarcodeType.fromCode throws, text starting with QR in any letter case maps
     * to the QR label, BARCODE maps to the barcode label, and anything else is shown as it is. For
     * example, if fromCode throws on qr_code, the QR label is returned.
     */
    private String getBarcodeTypeDisplayName(BarcodeEntity entity) {
        String raw = entity.getContent();
        if (TextUtils.isEmpty(raw)) {
            raw = entity.getExtra();
        }
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            BarcodeType type = BarcodeType.fromCode(raw);
            return type.getDisplayName();
        } catch (Exception e) {
            if ("QRCODE".equals(raw) || raw.toUpperCase().startsWith("QR")) {
                return "二维码";
            }
            if ("BARCODE".equals(raw)) {
                return "条形码";
            }
            return raw;
        }
    }

    /**
     * Enabled state follows whether any row is loaded, not totalCount.
     */
    private void updateButtons() {
        boolean enabled = !batchItems.isEmpty();
        if (btnSaveToAlbum != null) btnSaveToAlbum.setEnabled(enabled);
        if (btnShare != null) btnShare.setEnabled(enabled);
        if (btnExport != null) btnExport.setEnabled(enabled);
        if (btnEditBatch != null) btnEditBatch.setEnabled(enabled);
    }

    /**
     * The menu has a single entry, so position 0 is the delete action; any added entry needs a
     * matching case in the switch.
     */
    private void showItemMenu(BarcodeEntity entity) {
        String[] items = new String[]{"删除"};
        new AlertDialog.Builder(this)
                .setItems(items, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            deleteItem(entity);
                            break;
                    }
                })
                .show();
    }

    /**
     * Edits a record's note, which holds the encoded text, and its location, then regenerates the
     * record's image. The barcode type is read from the content field, and the new note is checked
     * against that type before anything is written to the entity.
     */
    private void editItem(BarcodeEntity entity) {
        // 创建自定义布局
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_barcode, null);
        TextInputEditText contentEdit = view.findViewById(R.id.et_content);
        TextInputEditText locationEdit = view.findViewById(R.id.et_location);
        ImageView btnPaste = view.findViewById(R.id.btn_paste);
        ImageView btnClear = view.findViewById(R.id.btn_clear);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnSave = view.findViewById(R.id.btn_save);
        
        // 设置初始值
        contentEdit.setText(entity.getNote());
        if (entity.getLocation() != null) {
            locationEdit.setText(entity.getLocation());
        }
        
        // 创建Dialog
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        
        // 粘贴按钮
        btnPaste.setOnClickListener(v -> {
            ClipboardPaster.pasteIntoInputEdit(this, contentEdit, "粘贴条码内容");
        });
        
        // 清空按钮
        btnClear.setOnClickListener(v -> {
            contentEdit.setText("");
            locationEdit.setText("");
        });
        
        // 取消按钮
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        
        // 保存按钮
        btnSave.setOnClickListener(v -> {
            // Both fields are trimmed; an empty location is stored as null, not as an empty
            // string.
            String newText = contentEdit.getText().toString().trim();
            String newLocation = locationEdit.getText().toString().trim();
            
            if (newText.isEmpty()) {
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 根据条码类型验证内容格式
            try {
                // Any exception thrown by the type lookup or by validation is shown as a toast,
                // and the dialog stays open with the entity unchanged.
                BarcodeType barcodeType = BarcodeType.fromCode(entity.getContent());
                String validationError = validateBarcodeContent(newText, barcodeType);
                if (validationError != null) {
                    Toast.makeText(this, validationError, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                Toast.makeText(this, "验证失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            
            // The entity is changed only after validation passes. The style is then parsed from
            // the stored tag JSON, or rebuilt from the entity's stored size and colours when
            // parsing yields null.
            entity.setNote(newText);
            entity.setLocation(newLocation.isEmpty() ? null : newLocation);
            entity.setUpdatedAt(System.currentTimeMillis());
            
            // 获取现有的style，如果没有则创建默认的
            BarcodeStyle style = BarcodeStyleJson.parseStyle(entity.getTag());
            if (style == null) {
                style = createDefaultStyle(entity);
            }
            
            // 关闭弹窗并重新生成条码图片（在后台线程执行）
            dialog.dismiss();
            updateBarcodeEntity(entity, style);
        });
        
        // 显示Dialog
        dialog.show();
    }

    /**
     * 验证条码内容格式
     * @param content 要验证的内容
     * @param barcodeType 条码类型
     * @return 如果验证失败，返回错误消息；如果验证通过，返回null
     */
    private String validateBarcodeContent(String content, BarcodeType barcodeType) {
        // Checks only length and allowed characters, not check digits. For example, 1234567 fails
        // EAN-8 because it has 7 digits, and abc fails CODE-39 because lower-case letters are
        // outside its character class. Types without a case here pass unchecked.
        if (content == null || content.isEmpty()) {
            return "内容不能为空";
        }
        
        switch (barcodeType) {
            case EAN_8:
                // EAN-8 为8位数字
                if (!content.matches("\\d{8}")) {
                    return "EAN-8 条码必须为8位数字";
                }
                break;
                
            case EAN_13:
                // EAN-13 为13位数字
                if (!content.matches("\\d{13}")) {
                    return "EAN-13 条码必须为13位数字";
                }
                break;
                
            case UPC_A:
                // UPC-A 为12位数字
                if (!content.matches("\\d{12}")) {
                    return "UPC-A 条码必须为12位数字";
                }
                break;
                
            case UPC_E:
                // UPC-E 为8位数字
                if (!content.matches("\\d{8}")) {
                    return "UPC-E 条码必须为8位数字";
                }
                break;
                
            case CODE_39:
                // CODE-39 支持数字、大写字母、空格和部分特殊字符
                if (!content.matches("[A-Z0-9\\-\\s\\.\\$\\/\\+\\%]+")) {
                    return "CODE-39 条码只能包含数字、大写字母和部分特殊字符";
                }
                break;
                
            default:
                // 其他类型暂时不验证
                break;
        }
        
        return null; // 验证通过
    }
    
    /**
     * 创建默认的条码样式，内容嵌入位置为顶部
     */
    private BarcodeStyle createDefaultStyle(BarcodeEntity entity) {
        // Rebuilds a style from entity fields that store styling: scale holds the width,
        // errorLevel the height, scanCount the foreground colour and sortOrder the background
        // colour, the same fields updateBarcodeEntity writes. Sizes of zero or less fall back to
        // 800 by 800 for square types and 800 by 300 otherwise. For example, scale 0 and
        // errorLevel 500 on a linear code give 800 by 500.
        BarcodeStyle style = new BarcodeStyle();
        BarcodeType barcodeType = BarcodeType.fromCode(entity.getContent());
        
        // 根据条码类型设置默认尺寸
        boolean isQRCode = barcodeType != null && barcodeType.isSquareBarcode();
        int width, height;
        
        if (isQRCode) {
            // 二维码：正方形
            width = entity.getScale() > 0 ? entity.getScale() : 800;
            height = entity.getErrorLevel() > 0 ? entity.getErrorLevel() : 800;
        } else {
            // 条形码：长方形
            width = entity.getScale() > 0 ? entity.getScale() : 800;
            height = entity.getErrorLevel() > 0 ? entity.getErrorLevel() : 300;
        }
        
        style.setWidth(width);
        style.setHeight(height);
        // Colours are tested with != 0 rather than > 0 because opaque ARGB colour ints are
        // negative; a stored 0 falls back to black or to white.
        style.setForegroundColor(entity.getScanCount() != 0 ? entity.getScanCount() : Color.BLACK);
        style.setBackgroundColor(entity.getSortOrder() != 0 ? entity.getSortOrder() : Color.WHITE);
        style.setShowText(false);
        style.setTextColor(Color.BLACK);
        style.setMargin(4);
        
        // 设置内容嵌入样式，默认嵌入顶部，黑色字体
        style.setShowEmbedContent(true);
        style.setEmbedContentPosition("top"); // 嵌入位置为顶部
        style.setEmbedContentSize(28);
        style.setEmbedContentColor(Color.BLACK); // 黑色字体
        
        return style;
    }

    /**
     * Renders on the executor. Square types go through the QR renderer and all others through the
     * linear generator, both encoding the note text. On success, the PNG path, the style's size
     * and colours, and the style JSON in tag are copied into the entity before the database
     * update. The thumbnail cache is cleared afterwards so the row does not keep showing the old
     * image.
     */
    private void updateBarcodeEntity(BarcodeEntity entity, BarcodeStyle style) {
        // 显示加载提示
        Toast.makeText(this, "正在更新...", Toast.LENGTH_SHORT).show();
        
        // 在后台线程生成条码图片，避免阻塞主线程
        executorService.execute(() -> {
            try {
                BarcodeType barcodeType = BarcodeType.fromCode(entity.getContent());
                
                android.graphics.Bitmap bitmap;
                if (barcodeType.isSquareBarcode()) {
                    bitmap = BarcodeRenderer.encodeQrCode(entity.getNote(), style);
                } else {
                    bitmap = BarcodeImageGenerator.createBarcode(entity.getNote(), barcodeType, style);
                }

                if (bitmap != null) {
                    String imagePath = saveBitmapToFile(bitmap, entity.getNote());
                    // Recycled immediately after the file is written, so the bitmap must not be
                    // used past this point.
                    bitmap.recycle();
                    entity.setFormat(imagePath);
                    entity.setScale(style.getWidth());
                    entity.setErrorLevel(style.getHeight());
                    entity.setScanCount(style.getForegroundColor());
                    entity.setSortOrder(style.getBackgroundColor());
                    entity.setTag(BarcodeStyleJson.serializeStyle(style));
                    
                    // 保存到数据库并更新列表
                    repository.update(entity, aVoid -> {
                        runOnUiThread(() -> {
                            if (adapter != null) {
                                adapter.clearThumbnailCache();
                            }
                            updateList();
                            Toast.makeText(this, "已更新", Toast.LENGTH_SHORT).show();
                        });
                    });
                } else {
                    runOnUiThread(() -> {
                        Toast.makeText(this, "更新失败：无法生成条码图片", Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                // A failure while rendering or saving is reported on the main thread. The note and
                // location that editItem already set on the entity stay changed in memory.
                e.printStackTrace();
                runOnUiThread(() -> {
                    Toast.makeText(this, "更新失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * After the database delete, the row is removed from both batchItems and the adapter by row
     * id, which keeps later page offsets and the header in step. The count is then queried again
     * rather than decremented; when it reaches 0, updateSummary shows the empty header. setResult
     * tells the calling screen that the history changed.
     */
    private void deleteItem(BarcodeEntity entity) {
        new AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("确定要删除这条记录吗？")
                .setPositiveButton("删除", (dialog, which) -> {
                    long recordId = entity.getRowId();
                    repository.delete(entity, aVoid -> {
                        runOnUiThread(() -> {
                            // 从内部列表中移除
                            batchItems.removeIf(record -> record.getRowId() == recordId);
                            // 使用adapter的方法删除item
                            adapter.removeRecord(recordId);
                            // 移除后检查：若列表为空则显示空态
                            if (adapter.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            // 更新总数
                            repository.countInBatch(batchId, count -> {
                                totalCount = count;
                                runOnUiThread(() -> {
                                    tvBatchCount.setText(totalCount + " 条");
                                    if (totalCount == 0) {
                                        updateSummary();
                                    }
                                });
                            });
                            Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                        });
                    });
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Copies the note, which holds the encoded text, under the clip label batch.
     */
    private void copyItem(BarcodeEntity entity) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("batch", entity.getNote()));
        Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    /**
     * Single-record helpers wrap the entity in the exporter's data type and pass no progress
     * listener.
     */
    private void shareItemImage(BarcodeEntity entity) {
        List barcodes = new ArrayList<>();
        barcodes.add(new BarcodeExporter.EntityBarcodeData(entity));
        BarcodeExporter.shareBarcodes(this, barcodes, null);
    }

    private void saveItemToAlbum(BarcodeEntity entity) {
        List barcodes = new ArrayList<>();
        barcodes.add(new BarcodeExporter.EntityBarcodeData(entity));
        BarcodeExporter.saveBarcodes(this, barcodes, null);
    }

    private void exportItem(BarcodeEntity entity) {
        List barcodes = new ArrayList<>();
        barcodes.add(new BarcodeExporter.EntityBarcodeData(entity));
        BarcodeExporter.exportBarcodes(this, barcodes, BarcodeExporter.buildExportFileName(barcodes, false), null);
    }

    /**
     * Opens the QR or linear edit screen with the type name, the note as a one-element contents
     * array, and the style JSON. A blank tag is replaced by a serialized default style, and the
     * style_json extra is added only when the result is not blank.
     */
    private void regenerateItem(BarcodeEntity entity) {
        try {
            BarcodeType barcodeType = BarcodeType.fromCode(entity.getContent());
            String[] contents = new String[]{entity.getNote()};
            String styleJson = entity.getTag();
            if (styleJson == null || styleJson.trim().isEmpty()) {
                styleJson = BarcodeStyleJson.serializeStyle(createDefaultStyle(entity));
            }

            // 根据条码类型跳转到对应的编辑页面
            Intent intent;
            if (barcodeType.isSquareBarcode()) {
                intent = new Intent(this, QRCodeEditActivity.class);
            } else {
                intent = new Intent(this, BarcodeEditActivity.class);
            }
            intent.putExtra("barcode_type", barcodeType.name());
            intent.putExtra("contents", contents);
            if (styleJson != null && !styleJson.trim().isEmpty()) {
                intent.putExtra("style_json", styleJson);
            }
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "再次生成失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes a full-quality PNG into a Barcodes folder under the app's external pictures directory
     * and returns its absolute path, or null on any exception. Each character outside ASCII
     * letters and digits becomes an underscore, and a millisecond timestamp is appended. For
     * example, content AB-12 gives Barcode_AB_12_ followed by the time and .png.
     */
    private String saveBitmapToFile(android.graphics.Bitmap bitmap, String content) {
        try {
            File picturesDir = new File(getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "Barcodes");
            if (!picturesDir.exists()) {
                picturesDir.mkdirs();
            }
            String fileName = "Barcode_" + content.replaceAll("[^a-zA-Z0-9]", "_") + "_" + System.currentTimeMillis() + ".png";
            File file = new File(picturesDir, fileName);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads every row of the batch, not only the loaded pages, and passes them to the exporter,
     * whose progress messages reuse the single progress dialog. The loading dialog is closed
     * before the empty check, so it is not left showing on an empty batch.
     */
    private void saveBatchToAlbum() {
        showProgressDialog("正在加载数据...");
        repository.loadAllInBatch(batchId, items -> runOnUiThread(() -> {
            dismissProgressDialog();
            if (items == null || items.isEmpty()) {
                Toast.makeText(this, "批次为空，无法保存", Toast.LENGTH_SHORT).show();
                return;
            }
            List barcodes = new ArrayList<>();
            for (BarcodeEntity item : items) {
                barcodes.add(new BarcodeExporter.EntityBarcodeData(item));
            }
            BarcodeExporter.saveBarcodes(this, barcodes, new BarcodeExporter.ProgressListener() {
                @Override
                public void onProgress(String message) {
                    showProgressDialog(message);
                }

                @Override
                public void onDismiss() {
                    dismissProgressDialog();
                }
            });
        }));
    }

    /**
     * Same load, empty check and progress handling as saveBatchToAlbum, ending in the exporter's
     * share call instead.
     */
    private void shareBatch() {
        showProgressDialog("正在加载数据...");
        repository.loadAllInBatch(batchId, items -> runOnUiThread(() -> {
            dismissProgressDialog();
            if (items == null || items.isEmpty()) {
                Toast.makeText(this, "批次为空，无法分享", Toast.LENGTH_SHORT).show();
                return;
            }
            List barcodes = new ArrayList<>();
            for (BarcodeEntity item : items) {
                barcodes.add(new BarcodeExporter.EntityBarcodeData(item));
            }
            BarcodeExporter.shareBarcodes(this, barcodes, new BarcodeExporter.ProgressListener() {
                @Override
                public void onProgress(String message) {
                    showProgressDialog(message);
                }

                @Override
                public void onDismiss() {
                    dismissProgressDialog();
                }
            });
        }));
    }

    /**
     * Same load and empty check as the other batch actions. On success, the produced file's URI,
     * name and MIME type go to showSaveOrShareDialog; an error is shown as a toast.
     */
    private void exportBatch() {
        showProgressDialog("正在加载数据...");
        repository.loadAllInBatch(batchId, items -> runOnUiThread(() -> {
            dismissProgressDialog();
            if (items == null || items.isEmpty()) {
                Toast.makeText(this, "批次为空，无法导出", Toast.LENGTH_SHORT).show();
                return;
            }
            List barcodes = new ArrayList<>();
            for (BarcodeEntity item : items) {
                barcodes.add(new BarcodeExporter.EntityBarcodeData(item));
            }
            String fileName = BarcodeExporter.buildExportFileName(barcodes, true);
            BarcodeExporter.exportBarcodesWithProgress(this, barcodes, fileName, new BarcodeExporter.ResultCallback() {
                @Override
                public void onSuccess(Uri fileUri, String fileName, String mimeType) {
                    showSaveOrShareDialog(fileUri, fileName, mimeType);
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(BatchHistoryDetailActivity.this, "导出失败: " + error, Toast.LENGTH_SHORT).show();
                }
            }, new BarcodeExporter.ProgressListener() {
                @Override
                public void onProgress(String message) {
                    showProgressDialog(message);
                }

                @Override
                public void onDismiss() {
                    dismissProgressDialog();
                }
            });
        }));
    }

    /**
     * batchType is set by updateSummary from the first row, so it is null until a page has loaded,
     * and a null or non-QR value opens the barcode editor. Only the batch id is passed to the
     * editor.
     */
    private void openEditPage() {
        if (batchItems.isEmpty()) {
            Toast.makeText(this, "暂无可编辑内容", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 根据批次类型判断跳转到二维码编辑页面还是条形码编辑页面
        Intent intent;
        if (batchType != null && (batchType.toUpperCase().startsWith("QR"))) {
            // 二维码类型，跳转到二维码编辑页面
            intent = new Intent(this, BatchQrEditActivity.class);
        } else {
            // 条形码类型，跳转到条形码编辑页面
            intent = new Intent(this, BatchBarcodeEditActivity.class);
        }
        intent.putExtra("batch_id", batchId);
        startActivity(intent);
    }

    /**
     * The current name is the first row's thumbnailPath, where batch names are stored, or a
     * default built from the batch id. An empty entry is refused in the click handler, and the
     * dialog still closes.
     */
    private void showEditBatchNameDialog() {
        if (batchItems.isEmpty()) {
            Toast.makeText(this, "暂无批次数据", Toast.LENGTH_SHORT).show();
            return;
        }

        // 获取当前批次名称
        String currentBatchName = !TextUtils.isEmpty(batchItems.get(0).getThumbnailPath()) 
                ? batchItems.get(0).getThumbnailPath() : "批次 " + batchId;

        // 创建输入对话框
        EditText inputEdit = new EditText(this);
        inputEdit.setText(currentBatchName);
        inputEdit.setSelection(currentBatchName.length());
        inputEdit.setHint("请输入批次名称");
        inputEdit.setMaxLines(1);
        inputEdit.setSingleLine(true);
        
        // 设置对话框内边距
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        inputEdit.setPadding(padding, padding, padding, padding);

        new AlertDialog.Builder(this)
                .setTitle("编辑批次名称")
                .setView(inputEdit)
                .setPositiveButton("确定", (dialog, which) -> {
                    String newBatchName = inputEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(newBatchName)) {
                        Toast.makeText(this, "批次名称不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    updateBatchName(newBatchName);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Writes the new name into thumbnailPath of every row in the batch, loaded in full so that
     * rows on unloaded pages change too. Each update is submitted without waiting for its
     * callback, so updatedCount counts calls that did not throw. The 200 ms pause comes before the
     * title is changed on the main thread.
     */
    private void updateBatchName(String newBatchName) {
        // 显示加载提示
        Toast.makeText(this, "正在更新...", Toast.LENGTH_SHORT).show();
        
        // 在后台线程更新所有条目的批次名称
        repository.loadAllInBatch(batchId, items -> {
            if (items == null || items.isEmpty()) {
                runOnUiThread(() -> Toast.makeText(this, "批次为空，无法更新", Toast.LENGTH_SHORT).show());
                return;
            }
            
            executeInBackground(() -> {
                // 更新所有条目的 thumbnailPath（批次名称）
                int updatedCount = 0;
                for (BarcodeEntity item : items) {
                    item.setThumbnailPath(newBatchName);
                    item.setUpdatedAt(System.currentTimeMillis());
                    // 保存到数据库
                    try {
                        repository.update(item, aVoid -> {
                            // 异步更新，不需要等待回调
                        });
                        updatedCount++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                // 等待一小段时间确保数据库操作完成
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                final int finalUpdatedCount = updatedCount;
                runOnUiThread(() -> {
                    if (finalUpdatedCount > 0) {
                        // 立即更新 UI
                        tvBatchTitle.setText(newBatchName);
                        Toast.makeText(this, "已更新批次名称", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                    } else {
                        Toast.makeText(this, "更新失败", Toast.LENGTH_SHORT).show();
                    }
                });
            });
        });
    }

    /**
     * Changes the message of the visible dialog, or builds a new non-cancelable one. The field
     * always points at the latest dialog, so dismissProgressDialog closes the right one.
     */
    private void showProgressDialog(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        } else {
            progressDialog = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(false)
                    .create();
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Neither save choice writes anything here; both show a toast, and the first also passes the
     * URI and MIME type to BarcodeExporter.shareFile.
     */
    private void showSaveOrShareDialog(Uri fileUri, String fileName, String mimeType) {
        new AlertDialog.Builder(this)
                .setTitle("导出成功")
                .setMessage("文件已生成：" + fileName + "\n\n选择操作：")
                .setPositiveButton("保存并分享", (dialog, which) -> {
                    Toast.makeText(this, "文件已保存到下载目录", Toast.LENGTH_SHORT).show();
                    BarcodeExporter.shareFile(this, fileUri, mimeType);
                })
                .setNeutralButton("保存到本地", (dialog, which) -> {
                    Toast.makeText(this, "文件已保存到下载目录", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("确定", null)
                .show();
    }

    /**
     * Passes only the row id, under the entity_id extra.
     */
    private void openRecordDetail(BarcodeEntity entity) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("entity_id", entity.getRowId());
        startActivity(intent);
    }

    /**
     * All list-building work goes through this method; tasks given directly to
     * executorService.execute, as in updateBarcodeEntity, do not have this guard.
     */
    private void executeInBackground(Runnable task) {
        try {
            executorService.execute(task);
        } catch (RejectedExecutionException e) {
            // The screen is gone and its executor is shut down; the work is no longer needed.
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown lets tasks already queued finish but refuses new ones, and executeInBackground
        // absorbs those refusals. The progress dialog is closed so it does not outlive the window.
        super.onDestroy();
        dismissProgressDialog();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handles the up arrow the same way as the toolbar navigation click.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
