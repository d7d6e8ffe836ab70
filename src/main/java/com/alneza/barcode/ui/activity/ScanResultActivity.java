/*
 * Shows one scanned code passed in through Intent extras and offers actions on it: favorite, copy,
 * share, rescan, edit the note, and open an editor to turn it into a barcode or QR code. onCreate
 * reads the extras into fields, binds the views, fills them in initData, asks the repository
 * whether the content is already stored, and only then wires the click listeners. The shared
 * isSaved flag is set by both the repository check and a successful insert, and updateSaveUI
 * mirrors it onto both favorite buttons. A single background executor renders the preview image,
 * and onDestroy shuts it down.
 */
package com.alneza.barcode.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.alneza.barcode.R;
import com.alneza.barcode.ad.view.AdContainerView;
import com.alneza.barcode.database.entity.BarcodeEntity;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ad.helper.AdHelper;
import app.barcode.BarcodeImageGenerator;
import app.barcode.BarcodeRenderer;
import listener.AdListener;
import app.barcode.util.BarcodeNavigation;
import repository.BarcodeRepository;

/**
 * 扫描结果界面
 * 显示扫描到的条码信息，提供保存到历史记录、转换为条码或二维码、编辑备注、分享、复制、重新扫描等功能
 */
public class ScanResultActivity extends AppCompatActivity {

    private ImageButton btnBack;
    private ImageButton btnFavorite;
    private ImageButton btnFavoriteAction;
    private ImageButton btnRescan;
    private TextView tvContent;
    private TextView tvBarcodeType;
    private TextView tvContentLabel;
    private TextView tvScanTime;
    private TextView tvNote;
    private ImageButton btnShare;
    private ImageButton btnCopy;
    private ImageButton btnConvertToBarcode;
    private ImageButton btnConvertToQRCode;
    private AdContainerView adContainer;
    /**
     * A single-thread executor, so preview renders run one at a time off the main thread;
     * generatePreviewBarcode recreates it if it is null.
     */
    private ExecutorService previewExecutor;
    private ImageView ivTypeIcon;

    /**
     * The scanned text is the key for every action; when it is null or empty, most actions stop
     * early with a toast.
     */
    private String content;
    private String barcodeType;
    private String contentType;
    private long scanTime;
    private String note;
    private BarcodeRepository repository;
    /**
     * True once the content is known to be stored under the "SCAN" category, either from
     * checkSavedStatus or after an insert that returns a positive id; it blocks a second insert.
     */
    private boolean isSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView, so the window flags are in place before the layout is
        // inflated.
        setupStatusBar();
        setContentView(R.layout.activity_scan_result);

        // 获取传递的数据
        content = getIntent().getStringExtra("content");
        barcodeType = getIntent().getStringExtra("barcode_type");
        contentType = getIntent().getStringExtra("content_type");
        // If the sender omits a scan time, the time this screen opens is used instead.
        scanTime = getIntent().getLongExtra("scan_time", System.currentTimeMillis());
        note = getIntent().getStringExtra("note");

        repository = new BarcodeRepository(this);
        previewExecutor = Executors.newSingleThreadExecutor();

        // The view lookups must come first, because initData and initListeners read the view
        // fields that initViews assigns.
        initViews();
        initData();
        checkSavedStatus();
        initListeners();
    }

    /**
     * 检查记录是否已被收藏
     */
    private void checkSavedStatus() {
        // With no content there is nothing to look up, so isSaved stays false and the buttons keep
        // the border icon.
        if (content == null || content.isEmpty()) return;

        // 检查是否已收藏
        repository.checkSaved(content, "SCAN", saved -> {
            // The callback is posted to the UI thread in case it arrives off the main thread,
            // because it sets isSaved and changes button icons.
            runOnUiThread(() -> {
                isSaved = saved;
                updateSaveUI();
            });
        });
    }

    /**
     * 将内容转换为条码
     */
    private void convertToBarcode() {
        if (content == null || content.isEmpty()) {
            Toast.makeText(this, "内容为空", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // A missing type falls back to CODE_128, while an unknown name makes valueOf throw and
            // ends up in the failure toast below.
            BarcodeType type = barcodeType == null ? BarcodeType.CODE_128 : BarcodeType.valueOf(barcodeType);
            // 如果当前是二维码，转换为 Code128 条码
            if (BarcodeType.QR_CODE.equals(type)) {
                // A QR code is not sent to the linear barcode editor, so it is replaced with
                // CODE_128 and the same text is kept.
                type = BarcodeType.CODE_128;
            }
            BarcodeNavigation.launchEditorWithContents(this, type, new String[]{content});
        } catch (Exception e) {
            Toast.makeText(this, "转换失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将内容转换为二维码
     */
    private void convertToQRCode() {
        if (content == null || content.isEmpty()) {
            Toast.makeText(this, "内容为空", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The text is passed as a one-element array. Any exception from starting the editor is
            // caught and shown as a toast, so it never reaches the activity.
            BarcodeNavigation.launchQrEditor(this, new String[]{content}, null);
        } catch (Exception e) {
            Toast.makeText(this, "转换失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 复制内容到剪贴板
     */
    private void copyContent() {
        // The message starts as the empty-content text and is replaced only when the copy actually
        // happens.
        String msg = "内容为空";
        if (content != null && !content.isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("扫描结果", content);
            clipboard.setPrimaryClip(clip);
            msg = "已复制到剪贴板";
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 编辑备注
     */
    private void editNote() {
        // 创建输入对话框
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_edit_note, null);
        EditText etNote = dialogView.findViewById(R.id.et_note);
        etNote.setHint("请输入备注信息");

        // 设置当前备注（如果有）
        if (note != null && !note.isEmpty()) {
            etNote.setText(note);
            // The cursor is placed after the existing text so typing appends to it.
            etNote.setSelection(note.length());
        }

        new AlertDialog.Builder(this)
                .setTitle("编辑备注")
                .setView(dialogView)
                .setPositiveButton("确定", (dialog, which) -> {
                    String newNote = etNote.getText().toString().trim();
                    // Blank or whitespace-only input clears the note to null, so the label shows
                    // "无". The change stays in the field, and saveToHistory reads that field on a
                    // later save.
                    note = newNote.isEmpty() ? null : newNote;
                    // 更新UI显示
                    if (tvNote != null) {
                        tvNote.setText(TextUtils.isEmpty(note) ? "无" : note);
                    }
                    Toast.makeText(this, "备注已保存", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 生成预览图片
     */
    private void generatePreviewBarcode() {
        // If the layout has no preview view, nothing is rendered at all.
        if (ivTypeIcon == null) return;
        int iconTint = ContextCompat.getColor(this, R.color.icon_tint);
        // Without content or a type there is nothing to encode, so a tinted generic icon is shown
        // instead.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(barcodeType)) {
            ivTypeIcon.setImageResource(R.drawable.ic_barcode);
            ivTypeIcon.setColorFilter(iconTint);
            ivTypeIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return;
        }

        // The tint is cleared before rendering starts because the rendered bitmap uses its own
        // black-on-white colors.
        ivTypeIcon.setColorFilter(null);
        ivTypeIcon.setImageResource(R.drawable.ic_barcode);
        ivTypeIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if (previewExecutor == null) {
            previewExecutor = Executors.newSingleThreadExecutor();
        }

        // Encoding runs on the background executor, and only the resulting bitmap is handed back
        // to the UI thread.
        previewExecutor.execute(() -> {
            try {
                BarcodeType targetType = BarcodeType.fromCode(barcodeType);
                BarcodeStyle style = new BarcodeStyle();
                style.setForegroundColor(0xFF000000);
                style.setBackgroundColor(0xFFFFFFFF);
                style.setShowText(false);
                Bitmap bitmap;
                // QR codes get a square 360×360 canvas. Other types get a wide 720×220 canvas that
                // suits linear barcodes.
                if (targetType == BarcodeType.QR_CODE) {
                    style.setWidth(360);
                    style.setHeight(360);
                    bitmap = BarcodeRenderer.encodeQrCode(content, style);
                } else {
                    style.setWidth(720);
                    style.setHeight(220);
                    bitmap = BarcodeImageGenerator.createBarcode(content, targetType, style);
                }
                runOnUiThread(() -> {
                    // A null or recycled bitmap is ignored, which leaves the untinted placeholder
                    // in place.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        ivTypeIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ivTypeIcon.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                // When encoding fails, for example on content the type cannot encode, the tinted
                // generic icon is shown again.
                runOnUiThread(() -> {
                    ivTypeIcon.setImageResource(R.drawable.ic_barcode);
                    ivTypeIcon.setColorFilter(iconTint);
                });
            }
        });
    }

    /**
     * 处理收藏点击
     */
    private void handleSaveClick() {
        // A repeated tap only shows a toast, so the same scan is never inserted twice.
        if (isSaved) {
            Toast.makeText(this, R.string.already_saved, Toast.LENGTH_SHORT).show();
        } else {
            saveToHistory();
        }
    }

    /**
     * 初始化数据显示
     */
    private void initData() {
        // The ad container is used without a null check, so the layout must provide ad_container.
        loadAdSettings();

        if (tvContent != null && content != null) {
            tvContent.setText(content);
        }

        if (tvBarcodeType != null && barcodeType != null) {
            tvBarcodeType.setText(barcodeType);
        }

        if (tvNote != null) {
            tvNote.setText(TextUtils.isEmpty(note) ? "无" : note);
        }

        if (tvScanTime != null) {
            // The timestamp is formatted as year-month-day hours:minutes:seconds and inserted into
            // the scan_time_format string resource.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String timeStr = getString(R.string.scan_time_format, sdf.format(new Date(scanTime)));
            tvScanTime.setText(timeStr);
        }

        // The preview starts last, after the text fields are filled, because it depends on content
        // and barcodeType.
        generatePreviewBarcode();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        btnBack = findViewById(R.id.btn_back);
        btnFavorite = findViewById(R.id.btn_favorite);
        btnFavoriteAction = findViewById(R.id.btn_favorite_action);
        btnRescan = findViewById(R.id.btn_rescan);
        tvContent = findViewById(R.id.tv_content);
        tvBarcodeType = findViewById(R.id.tv_barcode_type);
        tvContentLabel = findViewById(R.id.tv_content_label);
        tvScanTime = findViewById(R.id.tv_scan_time);
        tvNote = findViewById(R.id.tv_note);
        btnShare = findViewById(R.id.btn_share);
        btnCopy = findViewById(R.id.btn_copy);
        btnConvertToBarcode = findViewById(R.id.btn_convert_to_barcode);
        btnConvertToQRCode = findViewById(R.id.btn_convert_to_qr_code);
        adContainer = findViewById(R.id.ad_container);
        ivTypeIcon = findViewById(R.id.iv_type_icon);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        // btnBack and the share, copy and convert buttons are used without null checks, so the
        // layout must contain them. The favorite, rescan and note views are optional.
        btnBack.setOnClickListener(v -> finish());

        // 收藏按钮
        if (btnFavorite != null) {
            btnFavorite.setOnClickListener(v -> handleSaveClick());
        }
        if (btnFavoriteAction != null) {
            btnFavoriteAction.setOnClickListener(v -> handleSaveClick());
        }


        // 重新扫描按钮
        if (btnRescan != null) {
            btnRescan.setOnClickListener(v -> rescan());
        }

        // 备注点击编辑
        if (tvNote != null) {
            tvNote.setOnClickListener(v -> editNote());
        }

        btnShare.setOnClickListener(v -> shareContent());
        btnCopy.setOnClickListener(v -> copyContent());
        btnConvertToBarcode.setOnClickListener(v -> convertToBarcode());
        btnConvertToQRCode.setOnClickListener(v -> convertToQRCode());
    }

    /**
     * 保存到历史记录
     */
    private void saveToHistory() {
        // Empty content is rejected before any entity is built, so no blank record is written.
        if (content == null || content.isEmpty()) {
            Toast.makeText(this, "内容为空，无法保存", Toast.LENGTH_SHORT).show();
            return;
        }

        BarcodeEntity entity = new BarcodeEntity();
        entity.setNote(content);
        entity.setContent(barcodeType != null ? barcodeType : "UNKNOWN");
        entity.setTitle(contentType != null ? contentType : "TEXT");
        // This category string is what checkSavedStatus queries, so the two must stay the same.
        entity.setCategory("SCAN");
        // createdAt keeps the original scan time, while updatedAt records when the save happened.
        entity.setCreatedAt(scanTime);
        entity.setUpdatedAt(System.currentTimeMillis());
        entity.setLocation(note);
        entity.setFavorite(false);

        // 插入数据库
        repository.insert(entity, id -> {
            runOnUiThread(() -> {
                int toastRes;
                // The insert callback reports success as a positive id. Any other id leaves
                // isSaved false, so the user can try again.
                if (id > 0) {
                    // 收藏成功，更新状态
                    isSaved = true;
                    updateSaveUI();
                    toastRes = R.string.save_success;
                } else {
                    toastRes = R.string.save_failed;
                }
                Toast.makeText(this, toastRes, Toast.LENGTH_SHORT).show();
            });
        });
    }

    /**
     * 设置状态栏
     */
    private void setupStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Drawing the system bar background is required for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        
        int flags = window.getDecorView().getSystemUiVisibility();
        // The light-status-bar flag is OR-ed onto the existing flags so that other visibility
        // flags are kept and the icons turn dark on the white bar.
        flags = flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 分享内容
     */
    private void shareContent() {
        if (content == null || content.isEmpty()) {
            Toast.makeText(this, "内容为空", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        // A chooser is shown, so the user always picks the target app.
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * 更新收藏按钮UI
     */
    private void updateSaveUI() {
        // Both favorite buttons always show the same icon, chosen from isSaved.
        int iconRes = isSaved ? R.drawable.ic_favorite_filled : R.drawable.ic_favorite_border;

        if (btnFavorite != null) {
            btnFavorite.setImageResource(iconRes);
        }
        if (btnFavoriteAction != null) {
            btnFavoriteAction.setImageResource(iconRes);
        }
    }

    /**
     * 重新扫描
     */
    private void rescan() {
        // 返回到扫描界面
        Intent intent = new Intent(this, ScanActivity.class);
        // CLEAR_TOP returns to a ScanActivity already in the task and removes the activities above
        // it, and finish() also closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running render and drops any queued ones once the screen is
        // gone.
        if (previewExecutor != null && !previewExecutor.isShutdown()) {
            previewExecutor.shutdownNow();
        }
    }

    /**
     * 加载广告设置并展示广告
     */
    private void loadAdSettings() {
        Log.d("QRCodeGenerate", "开始加载广告设置");
        String bannerAdId = "YOUR_BANNER_AD_ID";
        adContainer.loadNativeAdFull(bannerAdId, true, null);
    }

    /**
     * 加载全屏视频广告，加载完成后展示
     */
    private void loadAdHelper(){
        AdHelper.getInstance(this)
            .interstitial("YOUR_INTERSTITIAL_AD_ID")
            .setListener(new AdListener() {
                @Override
                public void onAdLoad(Object ad) {
                    // Only a full-screen video ad is shown, and any other ad type is ignored.
                    if (ad instanceof TTFullScreenVideoAd) {
                        TTFullScreenVideoAd videoAd = (TTFullScreenVideoAd) ad;
                        videoAd.showFullScreenVideoAd(ScanResultActivity.this);
                    }
                }
                @Override
                public void onAdClosed(String placementId) {}
                @Override
                public void onError(int code, String message) {}
            })
            .load();
    }
}
