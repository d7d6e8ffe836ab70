/*
 * Drives a barcode scanning screen: CameraX feeds latest-only frames to an ML Kit scanner, and
 * results are filtered by format mode and by whether their mapped centre falls inside the
 * overlay's scan frame. The code nearest the frame centre is highlighted and reported. A report
 * either opens a single-result screen and finishes, or, in continuous mode, joins an in-memory
 * list shown in a bottom sheet with stats and filter chips, after which scanning re-arms after a
 * delay. Gallery images are decoded separately with ZXing. Three persisted switches set the ML Kit
 * formats, ZXing hints, overlay shape and hint text together, while isScanning gates frame
 * decoding.
 */
package com.alneza.barcode.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.Image;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.alneza.barcode.R;
import com.alneza.barcode.model.BarcodeType;
import com.alneza.barcode.model.ScanResultItem;
import com.alneza.barcode.ui.adapter.ContinuousScanResultAdapter;
import com.alneza.barcode.ui.view.ScannerOverlayView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫码主界面 Activity（ML Kit 版本）
 * <p>
 * 功能特性：
 * - 使用 ML Kit 扫描
 * - 支持连续扫描模式
 * - 智能区域检测（扫描框内识别）
 * - 多格式筛选
 * - 闪光灯控制
 * - 从相册选择图片扫码
 */
public class ScanActivity extends AppCompatActivity {

    private static final String TAG = "ScanActivity";

    // 配置常量
    private static final String PREF_NAME = "scan_settings";
    /**
     * Preference keys for the three switches. loadSettings reads all three and saveSettings writes
     * all three together, each defaulting to false when absent.
     */
    private static final String KEY_CONTINUOUS_SCAN = "continuous_scan";
    private static final String KEY_ONLY_QR_CODE = "only_qr_code";
    private static final String KEY_ONLY_BARCODE = "only_barcode";
    private static final int REQUEST_CAMERA_PERMISSION = 100;
    private static final int REQUEST_PICK_IMAGE = 101;
    /**
     * Height in dp that the bottom sheet keeps on screen when collapsed. dpToPx converts it, so 72
     * dp at density 3.0 becomes 216 px.
     */
    private static final int CONTINUOUS_SHEET_PEEK_DP = 72;

    /**
     * Upper bound on stored continuous results. processContinuousScan refuses new entries once the
     * list reaches maxScanCount. addScanResultInternal drops the oldest entry if the list ever
     * grows past this value.
     */
    private static final int MAX_SCAN_COUNT = 200;
    // 批量筛选条件（只作用于批量结果区）
    private enum FilterMode {ALL, UNIQUE}

    // 常量定义
    private static final List<BarcodeFormat> BARCODE_FORMATS = Arrays.asList(
            BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E,
            BarcodeFormat.UPC_EAN_EXTENSION,
            BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.ITF,
            BarcodeFormat.CODABAR,
            BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED,
            BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC,
            BarcodeFormat.MAXICODE
    );

    // 所有支持的条码格式
    private static final List<BarcodeFormat> ALL_FORMATS = Arrays.asList(
            // ========== 一维条形码 ==========
            BarcodeFormat.EAN_13,           // 商品条形码
            BarcodeFormat.EAN_8,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E,
            BarcodeFormat.UPC_EAN_EXTENSION,
            BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.ITF,
            BarcodeFormat.CODABAR,
            BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED,

            // ========== 二维码 ==========
            BarcodeFormat.QR_CODE,          // 最常用
            BarcodeFormat.DATA_MATRIX,      // 工业编码
            BarcodeFormat.PDF_417,          // 证件票据
            BarcodeFormat.AZTEC,            // 交通票务
            BarcodeFormat.MAXICODE          // 物流
    );
    private ImageView btnBack;
    private ImageView btnFlashlight;
    private ImageView btnGallery;
    private SwitchCompat switchContinuousScan;
    private SwitchCompat switchOnlyQRCode;
    private SwitchCompat switchOnlyBarcode;
    private MaterialButton btnResetFocus;
    private TextView tvScanResult;
    private TextView tvScanHint;
    private MaterialCardView bottomSheetContainer;
    private ImageButton btnToggleSheet;
    private BottomSheetBehavior<MaterialCardView> bottomSheetBehavior;
    private TextView tvContinuousCount;
    private TextView tvStatsSummary;
    private RecyclerView rvContinuousResults;
    private MaterialButton btnComplete;
    private ChipGroup chipFilterGroup;
    private ScannerOverlayView scannerOverlay;
    // 相机和扫描
    private Camera camera;
    private PreviewView previewView;
    /**
     * Single background thread on which CameraX calls analyzeImage for each frame. It is created
     * in initServices and shut down in onDestroy.
     */
    private ExecutorService cameraExecutor;
    /**
     * Rebuilt by updateMLKitScanner whenever the format mode changes, with the previous client
     * closed first. analyzeImage always uses whichever client is current when a frame arrives.
     */
    private BarcodeScanner mlKitScanner;
    /**
     * Configured only through setHints in updateScanFormats, so it must exist before that method
     * first runs. Each decode helper resets it after a failed attempt so the next attempt starts
     * from a fresh reader.
     */
    private MultiFormatReader multiFormatReader; // 用于相册扫码
    private Vibrator vibrator;
    /**
     * Gate checked at the top of analyzeImage. onScanSuccess and onPause clear it; onResume and
     * the delayed task in resumeScanning set it again. While it is false, every frame is closed
     * without decoding.
     */
    private boolean isScanning = true;
    private boolean isTorchOn = false;
    // 模式配置
    private boolean continuousScan = false;
    private boolean onlyQRCode = false;
    private boolean onlyBarcode = false;
    /**
     * Keeps initContinuousScanSheet from repeating its setup. It also keeps
     * refreshContinuousSheetUI from touching the sheet before its views and adapter exist.
     */
    private boolean isContinuousSheetInitialized = false;
    private ProcessCameraProvider cameraProvider;
    // 扫描控制
    private long lastScanTime = 0;              // 上次扫描时间
    private String lastScanContent = "";        // 上次扫描内容
    /**
     * Used twice. It is the delay before resumeScanning re-enables decoding, and it is the minimum
     * gap shouldProcessScan demands since the last accepted continuous result.
     */
    private int scanInterval = 1000;            // 扫描间隔（毫秒）
    /**
     * When true, shouldProcessScan rejects content already in the list if that earlier entry was
     * scanned within dedupTimeWindow. As initialised here, the check is off.
     */
    private boolean enableDedup = false;        // 是否启用去重
    private int dedupTimeWindow = 3000;         // 去重时间窗口（毫秒）
    /**
     * Limit checked in processContinuousScan; it starts at MAX_SCAN_COUNT.
     */
    private int maxScanCount = MAX_SCAN_COUNT;
    // 连续扫描数据
    private final ArrayList<ScanResultItem> scanResultList = new ArrayList<>();
    /**
     * Created in initContinuousScanSheet only when the RecyclerView is found. applyFilters and
     * refreshContinuousSheetUI return early while it is null.
     */
    private ContinuousScanResultAdapter continuousResultAdapter;
    // 主线程处理器
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 筛选状态
    private final EnumSet<FilterMode> activeFilters = EnumSet.noneOf(FilterMode.class);
    /**
     * Rebuilt together with typeFilterChipMap on every buildFilterChips call, so chip references
     * stay valid only until the next refresh. The click handlers look chips up here to read their
     * new checked state.
     */
    private final EnumMap<FilterMode, Chip> filterChipMap = new EnumMap<>(FilterMode.class);
    private final Map<String, Chip> typeFilterChipMap = new HashMap<>();
    /**
     * Type codes the user has ticked; an empty set means no type filter. Together with
     * activeFilters, it decides whether the ALL chip shows as checked and whether new results
     * auto-scroll.
     */
    private final Set<String> selectedTypes = new HashSet<>();

    /**
     * ML Kit 坐标转屏幕坐标
     */
    private RectF convertBarcodeToScreenCoords(Barcode barcode, ImageProxy imageProxy) {

        // Maps an ML Kit bounding box into preview-view pixels and shrinks it to 80% around its
        // centre, for drawing the tracked box and measuring distance. It returns null when ML Kit
        // gives no box.
        Rect barcodeBounds = barcode.getBoundingBox();
        if (barcodeBounds == null) return null;

        int imgWidth = imageProxy.getWidth();
        int imgHeight = imageProxy.getHeight();
        // Box coordinates are treated as belonging to the upright image. For a 90 or 270 degree
        // rotation, width and height therefore swap before scaling.
        int rotation = imageProxy.getImageInfo().getRotationDegrees();

        int viewW = previewView.getWidth();
        int viewH = previewView.getHeight();

        int finalW = imgWidth;
        int finalH = imgHeight;

        if (rotation == 90 || rotation == 270) {
            finalW = imgHeight;
            finalH = imgWidth;
        }

        // The larger ratio matches a fill-centre preview that crops the overflow. Example: a
        // 1280x720 frame at rotation 90 is 720x1280. In a 1080x2340 view the ratios are 1.5 and
        // about 1.828, so the scale is 1.828. The scaled image is about 1316 px wide, so dx is
        // about -118 and dy is 0.
        float scale = Math.max(viewW / (float) finalW, viewH / (float) finalH);

        float dx = (viewW - finalW * scale) / 2f;
        float dy = (viewH - finalH * scale) / 2f;

        // Continuing the example, a box edge at x=100 in the image lands at 100*1.828-118, about
        // 65 px in the view.
        float left = barcodeBounds.left * scale + dx;
        float top = barcodeBounds.top * scale + dy;
        float right = barcodeBounds.right * scale + dx;
        float bottom = barcodeBounds.bottom * scale + dy;

        // 以中心为基准缩小到 80%
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;

        float widthD = right - left;
        float heightD = bottom - top;

        // Shrinking keeps the centre fixed, so distances taken from this rectangle equal those
        // from the unshrunk box. A 200 px wide box becomes 160 px wide, losing 20 px on each side.
        float halfW = widthD * 0.8f / 2f;
        float halfH = heightD * 0.8f / 2f;

        left = centerX - halfW;
        right = centerX + halfW;
        top = centerY - halfH;
        bottom = centerY + halfH;

        return new RectF(left, top, right, bottom);
    }

    /**
     * 检查条码是否在扫描框内
     */
    private boolean isBarcodeInScanFrame(Barcode barcode, ImageProxy imageProxy) {
        // Inclusion is decided by the box centre alone, after the same rotation swap, fill scaling
        // and centring offset as convertBarcodeToScreenCoords. A code partly outside the frame
        // still passes if its centre is inside, and a large code whose centre is outside fails.
        RectF scanFrame = scannerOverlay.getScanFrame();
        // With no scan frame yet, or no bounding box, the code is accepted rather than rejected.
        // Decoding therefore still works before the overlay has computed its frame.
        if (scanFrame == null) {
            Log.w(TAG, "⚠️ 扫描框未初始化，允许所有扫描");
            return true;
        }

        Rect barcodeBounds = barcode.getBoundingBox();
        if (barcodeBounds == null) {
            Log.w(TAG, "⚠️ 无法获取条形码边界框，允许扫描");
            return true;
        }

        // ✅ 调试日志 1：打印图像和屏幕尺寸
        int imageWidth = imageProxy.getWidth();
        int imageHeight = imageProxy.getHeight();
        int rotation = imageProxy.getImageInfo().getRotationDegrees();

        Log.d(TAG, "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        Log.d(TAG, "📐 原始图像尺寸: " + imageWidth + "x" + imageHeight + " (旋转: " + rotation + "°)");

        int actualImageWidth = imageWidth;
        int actualImageHeight = imageHeight;

        if (rotation == 90 || rotation == 270) {
            actualImageWidth = imageHeight;
            actualImageHeight = imageWidth;
            Log.d(TAG, "🔄 旋转后图像尺寸: " + actualImageWidth + "x" + actualImageHeight);
        }

        int viewWidth = previewView.getWidth();
        int viewHeight = previewView.getHeight();
        Log.d(TAG, "📱 预览视图尺寸: " + viewWidth + "x" + viewHeight);

        // 按填充（fill）逻辑计算缩放，与预览渲染一致
        float scaleX = viewWidth / (float) actualImageWidth;
        float scaleY = viewHeight / (float) actualImageHeight;
        // Must stay identical to the mapping in convertBarcodeToScreenCoords. If only one changes,
        // the highlighted box and the inclusion test disagree about where the code is.
        float scale = Math.max(scaleX, scaleY); // PreviewView 默认 fill

        Log.d(TAG, "📏 缩放比例: scaleX=" + scaleX + ", scaleY=" + scaleY + ", 使用=" + scale);

        float scaledWidth = actualImageWidth * scale;
        float scaledHeight = actualImageHeight * scale;
        float offsetX = (viewWidth - scaledWidth) / 2f;
        float offsetY = (viewHeight - scaledHeight) / 2f;

        Log.d(TAG, "📐 缩放后图像: " + scaledWidth + "x" + scaledHeight);
        Log.d(TAG, "📍 居中偏移: offsetX=" + offsetX + ", offsetY=" + offsetY);

        Log.d(TAG, "🎯 条形码图像坐标: " + barcodeBounds.toString());

        // ✅ 坐标映射（不镜像，直接映射）
        float left = barcodeBounds.left * scale + offsetX;
        float top = barcodeBounds.top * scale + offsetY;
        float right = barcodeBounds.right * scale + offsetX;
        float bottom = barcodeBounds.bottom * scale + offsetY;

        RectF barcodeScreenBounds = new RectF(left, top, right, bottom);

        Log.d(TAG, "📱 条形码屏幕坐标: " + barcodeScreenBounds.toString());
        Log.d(TAG, "🎯 扫描框屏幕坐标: " + scanFrame.toString());

        // ✅ 判断条形码中心点是否在扫描框内
        float centerX = barcodeScreenBounds.centerX();
        float centerY = barcodeScreenBounds.centerY();

        Log.d(TAG, "📍 条形码中心点: (" + centerX + ", " + centerY + ")");

        // RectF.contains counts left and top edges as inside and right and bottom edges as
        // outside. It returns false for an empty frame, so a zero-size frame rejects every code.
        boolean contains = scanFrame.contains(centerX, centerY);

        if (contains) {
            Log.i(TAG, "✅ 条形码在扫描框内");
        } else {
            Log.w(TAG, "❌ 条形码在扫描框外");
        }

        Log.d(TAG, "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");

        return contains;
    }

    /**
     * 触发震动反馈（默认短震）
     */
    private void vibrate() {
        // Default feedback pulse of 200 ms, given on every successful scan before the result is
        // routed.
        vibrate(200);
    }

    /**
     * 触发震动反馈
     *
     * @param duration 震动时长（毫秒）
     */
    private void vibrate(long duration) {
        // Does nothing when the vibrator service was unavailable. API 26 and above use a one-shot
        // effect at default amplitude; older releases use the plain duration call.
        if (vibrator == null) return;

        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(duration);
        }
    }

    /**
     * 添加扫码结果
     */
    public void addScanResult(String barcodeType, String content) {
        // Public entry that may be called from any thread. The list and the views change only
        // inside the posted task on the UI thread.
        runOnUiThread(() -> addScanResultInternal(barcodeType, content));
    }

    /**
     * Duplicates are found by comparing content with every stored entry, exactly and
     * case-sensitively. A repeat is still stored but flagged, which feeds the UNIQUE filter and
     * the duplicate count. The one-based index equals the new list size, so the third stored item
     * gets 3.
     */
    private void addScanResultInternal(String barcodeType, String content) {
        // 简单重复判断
        boolean duplicate = false;
        for (ScanResultItem scanDupResultItem : scanResultList) {
            if (scanDupResultItem.getContent().equals(content)) {
                duplicate = true;
                break;
            }
        }
        ScanResultItem item = new ScanResultItem();
        item.setContent(content);
        item.setBarcodeType(normalizeBarcodeType(barcodeType));
        item.setContentType(detectContentType(content));
        item.setScanTime(System.currentTimeMillis());
        item.setIndex(scanResultList.size() + 1);
        item.setDuplicate(duplicate);

        scanResultList.add(item);

        // 控制列表最大长度
        if (scanResultList.size() > MAX_SCAN_COUNT) {
            // Removing the head shifts every position, so indices are renumbered from 1 to keep
            // them contiguous.
            scanResultList.remove(0);
            updateScanResultIndices();
        }

        // Stats, chips and the filtered list are rebuilt before scrolling, so the scroll targets
        // the updated first row.
        refreshContinuousSheetUI();

        // 没有筛选时，自动滚动到第一条
        if (rvContinuousResults != null && continuousResultAdapter != null && activeFilters.isEmpty()
                && selectedTypes.isEmpty()) {
            // Position 0 holds the newest entry because applyFilters sorts by scan time
            // descending. Scrolling is skipped while any filter is active, since the new item may
            // be hidden. The post defers the scroll until after the current UI pass.
            rvContinuousResults.post(() -> rvContinuousResults.smoothScrollToPosition(0));
        }

        if (continuousScan) {
            // Re-shows the sheet if it had been hidden and pins its collapsed handle. An expanded
            // sheet is left as it is.
            ensureContinuousSheetVisible();
        }

    }

    /**
     * 分析图像 - ML Kit 扫描
     * <p>
     * 使用流程：
     * 1. 从 ImageProxy 获取 Image 对象
     * 2. 根据图像旋转角度创建 InputImage
     * 3. 使用 ML Kit 解码条码
     * 4. 过滤扫描框外的条形码
     * 5. 选择离扫描框中心最近的条形码进行跟踪
     * 6. 使用 ImageProxy.close() 释放资源
     *
     * @param imageProxy CameraX 提供的图像代理对象
     */
    @SuppressLint("UnsafeOptInUsageError")
    private void analyzeImage(ImageProxy imageProxy) {
        // 检查扫描状态
        if (!isScanning) {
            // Every exit path must close the frame. With the keep-only-latest strategy, CameraX
            // delivers no further frames to the analyzer until the current one is closed.
            imageProxy.close();
            return;
        }

        // 获取底层的 MediaImage
        @SuppressLint("UnsafeOptInUsageError") Image mediaImage = imageProxy.getImage();
        // Without an underlying media image there is nothing to hand to ML Kit, so the frame is
        // released at once.
        if (mediaImage == null) {
            Log.w(TAG, "⚠️ MediaImage 为 null");
            imageProxy.close();
            return;
        }

        // 根据图像旋转角度创建 ML Kit InputImage
        int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
        // ML Kit is told the frame's rotation. The mapping helpers then swap width and height for
        // 90 and 270 degrees to match that orientation.
        InputImage inputImage = InputImage.fromMediaImage(mediaImage, rotationDegrees);

        // 使用 ML Kit 扫描
        mlKitScanner.process(inputImage).addOnSuccessListener(barcodes -> {
            // Task listeners added without an executor run on the main thread, so the overlay and
            // scan frame are read here on the UI thread. The frame stays open until the completion
            // listener closes it.
            RectF scanFrame = scannerOverlay.getScanFrame();
            // A missing frame leaves the centre at (0,0), but in that case no distance is computed
            // and the first accepted code is taken instead.
            float scanFrameCenterX = scanFrame != null ? scanFrame.centerX() : 0;
            float scanFrameCenterY = scanFrame != null ? scanFrame.centerY() : 0;

            // 选择离扫描框中心最近的条形码
            Barcode nearestBarcode = null;
            float minDistance = Float.MAX_VALUE;
            RectF nearestBarcodeBounds = null;

            for (Barcode barcode : barcodes) {
                String rawValue = barcode.getRawValue();
                // Codes with a null or empty raw value are skipped before any other test, so they
                // are never highlighted or reported.
                if (rawValue == null || rawValue.isEmpty()) {
                    continue;
                }

                int mlKitFormat = barcode.getFormat();

                // 格式筛选
                if (!isFormatAllowed(mlKitFormat)) {
                    Log.d(TAG, "⚠️ 格式不符合当前模式，忽略: " + getMLKitFormatName(mlKitFormat));
                    continue;
                }

                // 扫描框内判断
                if (!isBarcodeInScanFrame(barcode, imageProxy)) {
                    Log.d(TAG, "⚠️ 条形码在扫描框外，忽略: " + rawValue.substring(0, Math.min(20, rawValue.length())));
                    continue;
                }

                // 计算距离扫描框中心的距离
                RectF barcodeBounds = convertBarcodeToScreenCoords(barcode, imageProxy);
                // When both rectangles exist, the nearest centre wins. Example: with the frame
                // centre at (540,1170), codes centred at (540,1000) and (700,1170) are 170 and 160
                // away, so the second is chosen. Ties keep the earlier code because the comparison
                // is strictly less than.
                if (barcodeBounds != null && scanFrame != null) {
                    float barcodeCenterX = barcodeBounds.centerX();
                    float barcodeCenterY = barcodeBounds.centerY();

                    float distance = (float) Math.sqrt(
                            Math.pow(barcodeCenterX - scanFrameCenterX, 2) +
                                    Math.pow(barcodeCenterY - scanFrameCenterY, 2)
                    );

                    // 选择距离最近的条形码
                    if (distance < minDistance) {
                        minDistance = distance;
                        nearestBarcode = barcode;
                        nearestBarcodeBounds = barcodeBounds;
                    }
                } else {
                    // 如果无法计算距离，选择第一个
                    if (nearestBarcode == null) {
                        // Fallback when no distance can be computed: the first code passing both
                        // filters is kept, and later fallback codes never replace it.
                        nearestBarcode = barcode;
                        nearestBarcodeBounds = barcodeBounds;
                    }
                }
            }

            // 最终确定变量（用于lambda表达式）
            final RectF finalNearestBarcodeBounds = nearestBarcodeBounds;
            final Barcode finalNearestBarcode = nearestBarcode;

            // 在主线程更新UI和处理结果
            runOnUiThread(() -> {
                // 传递最终的条形码边界框给扫描框视图用于显示
                if (finalNearestBarcodeBounds != null) {
                    // Only the chosen code is drawn, passed with a true flag. With nothing chosen
                    // the overlay is cleared, so a box from an earlier frame does not linger.
                    List<ScannerOverlayView.TrackedCode> trackedCodes = new ArrayList<>();
                    trackedCodes.add(new ScannerOverlayView.TrackedCode(finalNearestBarcodeBounds, true));
                    scannerOverlay.updateTrackedCodes(trackedCodes);
                } else {
                    scannerOverlay.clearTrackedCodes();
                }

                // 处理扫描结果
                if (finalNearestBarcode != null) {
                    String rawValue = finalNearestBarcode.getRawValue();
                    int mlKitFormat = finalNearestBarcode.getFormat();

                    // 增强的扫描成功显示
                    Log.i(TAG, "");
                    Log.i(TAG, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
                    Log.i(TAG, "\u2551   \ud83c\udf89 ML Kit \u626b\u63cf\u6210\u529f\uff01               \u2551");
                    Log.i(TAG, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
                    Log.i(TAG, "📝 内容: " + rawValue);
                    Log.i(TAG, "🏷️  格式: " + getMLKitFormatName(mlKitFormat));
                    Log.i(TAG, "📏 长度: " + rawValue.length() + " 字符");
                    Log.i(TAG, "⚡ 引擎: Google ML Kit (硬件加速)");
                    Log.i(TAG, "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

                    // rawValue is known to be non-empty here, because empty values were skipped in
                    // the loop above.
                    onScanSuccess(rawValue, mlKitFormat);
                }
            });
        }).addOnFailureListener(e -> {
            // 扫描失败：记录日志并清除跟踪框
            Log.e(TAG, "❌ ML Kit 扫描失败: " + e.getMessage());
            // On failure only the overlay is cleared. The frame is still closed by the completion
            // listener, which runs after either outcome.
            runOnUiThread(() -> {
                scannerOverlay.clearTrackedCodes();
            });
        }).addOnCompleteListener(task -> {
            // 必须关闭 ImageProxy 以释放资源
            imageProxy.close();
        });
    }

    /**
     * 按当前筛选条件刷新批量结果列表
     */
    private void applyFilters() {
        // Builds a fresh filtered list on each call. The type filter and UNIQUE combine with AND:
        // with types {QR_CODE} and UNIQUE on, only non-duplicate QR_CODE entries remain.
        if (continuousResultAdapter == null) return;

        List<ScanResultItem> filtered = new ArrayList<>();

        boolean hasTypeFilter = !selectedTypes.isEmpty();
        boolean onlyUnique = activeFilters.contains(FilterMode.UNIQUE);

        for (ScanResultItem item : scanResultList) {

            // 条码类型过滤
            if (hasTypeFilter) {
                if (!selectedTypes.contains(item.getBarcodeType())) {
                    continue;
                }
            }

            // 去重过滤
            if (onlyUnique) {
                if (item.isDuplicate()) continue;
            }

            filtered.add(item);
        }

        // 按时间倒序
        filtered.sort((o1, o2) -> Long.compare(o2.getScanTime(), o1.getScanTime()));

        // Newest first. Items with the same scan time keep their list order because List.sort is
        // stable.
        continuousResultAdapter.submitList(filtered);
    }

    /**
     * 将已加载的设置应用到开关和面板
     */
    private void applySettingsToUI() {
        // 先移除监听，避免设置初始状态时触发回调
        switchContinuousScan.setOnCheckedChangeListener(null);
        // Listeners are detached before setChecked, so restoring the saved states triggers no save
        // or decoder rebuild. initListeners attaches the working listeners afterwards.
        switchOnlyQRCode.setOnCheckedChangeListener(null);
        switchOnlyBarcode.setOnCheckedChangeListener(null);

        switchContinuousScan.setChecked(continuousScan);
        switchOnlyQRCode.setChecked(onlyQRCode);
        switchOnlyBarcode.setChecked(onlyBarcode);

        // The sheet follows the restored continuous flag. initViews has already built the sheet,
        // so enabling only has to reveal it.
        if (continuousScan) {
            enableContinuousScanSheet();
        } else {
            disableContinuousScanSheet();
        }
    }

    /**
     * One pass over the whole list, ignoring active filters. Every item counts once as unique or
     * as duplicate, so uniqueCount plus duplicateCount equals total. The invalid, QR-like and
     * EAN/UPC counts may overlap with each other.
     */
    private SheetStats calculateSheetStats() {
        SheetStats stats = new SheetStats();
        stats.total = scanResultList.size();
        stats.typeStats = new HashMap<>();

        for (ScanResultItem item : scanResultList) {

            if (item.isDuplicate()) {
                stats.duplicateCount++;
            } else {
                stats.uniqueCount++;
            }

            if (isInvalidContent(item.getContent())) {
                stats.invalidCount++;
            }

            if (isQrType(item.getBarcodeType())) {
                stats.qrCount++;
            }

            if (isEanUpcType(item.getBarcodeType())) {
                stats.eanUpcCount++;
            }

            String type = item.getBarcodeType();
            if (type != null && !type.isEmpty()) {
                // getOrDefault plus put creates a per-type entry the first time a type is seen.
                // lastScanTime ends as the newest time for that type, which buildFilterChips uses
                // to order the chips. Items with a null or empty type get no entry.
                TypeStats ts = stats.typeStats.getOrDefault(type, new TypeStats(type, 0, 0));
                ts.count++;
                if (!item.isDuplicate()) {
                    ts.uniqueCount++;
                }
                if (item.getScanTime() > ts.lastScanTime) {
                    ts.lastScanTime = item.getScanTime();
                }
                stats.typeStats.put(type, ts);
            }
        }

        return stats;
    }

    /**
     * Checked before startCamera, both during creation and in the rationale dialog path.
     */
    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With types selected, only entries of those types are removed and all filters stay as they
     * are. With no type selected, everything is cleared along with the mode filters. Either way
     * indices are renumbered and the sheet is rebuilt.
     */
    private void clearContinuousResults() {
        if (scanResultList.isEmpty()) return;

        if (!selectedTypes.isEmpty()) {
            scanResultList.removeIf(item -> selectedTypes.contains(item.getBarcodeType()));
        } else {
            scanResultList.clear();
            activeFilters.clear();
            selectedTypes.clear();
        }

        updateScanResultIndices();
        refreshContinuousSheetUI();

        Snackbar.make(
                bottomSheetContainer != null ? bottomSheetContainer :
                        findViewById(android.R.id.content),
                R.string.u,
                Snackbar.LENGTH_SHORT
        ).show();
    }

    /**
     * ML Kit 格式代码转条码类型字符串
     */
    private String convertMLKitFormatToBarcodeType(int format) {
        // Maps ML Kit's numeric format codes to the type names stored on results and passed to the
        // result screen. Any unlisted code, including -1 from convertZXingFormatToMLKit, becomes
        // "UNKNOWN".
        switch (format) {
            case 256:
                return "QR_CODE";

            case 4096:
                return "AZTEC";

            case 8:
                return "CODABAR";

            case 2:
                return "CODE_39";

            case 4:
                return "CODE_93";

            case 1:
                return "CODE_128";

            case 16:
                return "DATA_MATRIX";

            case 64:
                return "EAN_8";

            case 32:
                return "EAN_13";

            case 128:
                return "ITF";

            case 2048:
                return "PDF_417";

            case 512:
                return "UPC_A";

            case 1024:
                return "UPC_E";

            default:
                return "UNKNOWN";
        }
    }

    /**
     * Lets gallery results reuse the ML Kit-based success path. ZXing formats without a case here,
     * such as MAXICODE, RSS_14 or UPC_EAN_EXTENSION, become -1 and end up typed "UNKNOWN".
     */
    private int convertZXingFormatToMLKit(BarcodeFormat format) {
        if (format == null) return -1;

        switch (format) {
            case QR_CODE:
                return 256;

            case CODE_128:
                return 1;

            case CODE_39:
                return 2;

            case CODE_93:
                return 4;

            case CODABAR:
                return 8;

            case EAN_13:
                return 32;

            case EAN_8:
                return 64;

            case UPC_A:
                return 512;

            case UPC_E:
                return 1024;

            case ITF:
                return 128;

            case PDF_417:
                return 2048;

            case AZTEC:
                return 4096;

            case DATA_MATRIX:
                return 16;

            default:
                return -1;
        }
    }

    /**
     * 复制扫码结果到剪贴板
     */
    private void copyScanResultToClipboard(ScanResultItem item) {
        // Copies only the content string, as plain text. It returns silently for a null item or
        // when the clipboard service is unavailable.
        if (item == null) return;

        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        if (clipboard == null) return;

        ClipData clip = ClipData.newPlainText("ScanResult", item.getContent());
        clipboard.setPrimaryClip(clip);

        // The snackbar is anchored to the sheet when it exists, otherwise to the activity's
        // content root.
        Snackbar.make(
                bottomSheetContainer != null ? bottomSheetContainer :
                        findViewById(android.R.id.content),
                R.string.v,
                Snackbar.LENGTH_SHORT
        ).show();
    }

    /**
     * The checked state is derived from the current filter state rather than remembered, since
     * chips are recreated on every refresh. The tag holds the mode.
     */
    private Chip createFilterChip(FilterMode mode, SheetStats stats) {
        Chip chip = new Chip(this);
        chip.setCheckable(true);
        chip.setClickable(true);
        chip.setEnsureMinTouchTargetSize(false);
        chip.setChipBackgroundColorResource(R.color.d);
        chip.setText(getFilterLabel(mode, stats));
        chip.setChecked(isFilterChecked(mode));
        chip.setOnClickListener(v -> handleFilterSelection(mode));
        chip.setTag(mode);
        return chip;
    }

    /**
     * Checked when its type is in selectedTypes, so a selection survives the chip being rebuilt.
     * The tag holds the type code.
     */
    private Chip createTypeFilterChip(TypeStats typeStats) {
        Chip chip = new Chip(this);
        chip.setCheckable(true);
        chip.setClickable(true);
        chip.setEnsureMinTouchTargetSize(false);
        chip.setChipBackgroundColorResource(R.color.d);
        chip.setText(getTypeFilterLabel(typeStats));
        chip.setChecked(selectedTypes.contains(typeStats.type));
        chip.setOnClickListener(v -> handleTypeFilterSelection(typeStats.type));
        chip.setTag(typeStats.type);
        return chip;
    }

    /**
     * 使用 MultiFormatReader 解码 Bitmap（用于相册图片）
     * <p>
     * 解码策略（按顺序尝试）：
     * 1. HybridBinarizer - 混合二值化
     * 2. GlobalHistogramBinarizer - 全局直方图二值化（备用）
     *
     * @param bitmap 待解码的位图对象
     * @return 解码结果，失败返回null
     */
    private Result decodeFromBitmap(Bitmap bitmap) {
        // Converts the whole bitmap to ARGB ints, so a 4000x3000 photo allocates 12 million ints,
        // about 48 MB. It then tries HybridBinarizer and, if that finds nothing,
        // GlobalHistogramBinarizer, both using the hints set in updateScanFormats.
        if (bitmap == null) {
            return null;
        }

        try {
            // 将 Bitmap 转换为 ZXing LuminanceSource
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);

            // 策略1：HybridBinarizer
            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                Result result = multiFormatReader.decodeWithState(binaryBitmap);
                if (result != null) {
                    Log.d(TAG, "✓ HybridBinarizer 解码成功");
                    return result;
                }
            } catch (NotFoundException ignored) {
                // 未找到条码，继续下一策略
            } catch (Exception e) {
                Log.w(TAG, "HybridBinarizer 异常: " + e.getClass().getSimpleName());
            }

            // The reader is reset between attempts, so the second binarizer starts from a fresh
            // reader state.
            multiFormatReader.reset();

            // 策略2：GlobalHistogramBinarizer（备用方案）
            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                Result result = multiFormatReader.decodeWithState(binaryBitmap);
                if (result != null) {
                    Log.d(TAG, "✓ GlobalHistogramBinarizer 解码成功");
                    return result;
                }
            } catch (NotFoundException ignored) {
                // 未找到条码
            } catch (Exception e) {
                Log.w(TAG, "GlobalHistogramBinarizer 异常: " + e.getClass().getSimpleName());
            }

            multiFormatReader.reset();
            return null;

        } catch (Exception e) {
            // Any failure, including pixel extraction, yields null, which the caller reports as
            // nothing recognised.
            Log.e(TAG, "Bitmap 解码错误: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 删除扫码结果（需确认）
     */
    private void deleteScanResult(ScanResultItem item) {
        // Ignores null items and items that are no longer in the list.
        if (item == null || !scanResultList.contains(item)) return;

        // 截取内容前50个字符显示
        String content = item.getContent();
        // Only the dialog text is shortened: a 60-character value shows as its first 50 characters
        // plus "...".
        if (content != null && content.length() > 50) {
            content = content.substring(0, 50) + "...";
        }

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.p)
                .setMessage(getString(R.string.O, content))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Removal happens only on confirmation, followed by index renumbering and a
                    // sheet rebuild. Cancelling or dismissing the dialog leaves the list
                    // unchanged.
                    scanResultList.remove(item);
                    updateScanResultIndices();
                    refreshContinuousSheetUI();

                    Snackbar.make(
                            bottomSheetContainer != null ? bottomSheetContainer :
                                    findViewById(android.R.id.content),
                            R.string.P,
                            Snackbar.LENGTH_SHORT
                    ).show();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true)
                .show();
    }

    /**
     * 检测内容类型
     *
     * @param content 扫码内容
     * @return 内容类型标识
     */
    private String detectContentType(String content) {
        // Checks run in order and the first match wins; null or empty content gives TEXT. The
        // phone rule accepts 7 or more characters of digits, spaces, hyphens and parentheses with
        // an optional leading plus. Both "+1 (555) 010-2000" and any all-digit value of that
        // length therefore give PHONE.
        if (content == null || content.isEmpty()) {
            return "TEXT";
        }

        if (content.startsWith("http://") || content.startsWith("https://") || content.startsWith("www.")) {
            return "URL";
        }

        if (content.matches("^[+]?[0-9\\-\\s()]+$") && content.length() >= 7) {
            return "PHONE";
        }

        if (content.contains("@") && content.matches("^[\\w\\.-]+@[\\w\\.-]+\\.[a-zA-Z]{2,}$")) {
            return "EMAIL";
        }

        // Only the exact upper-case or lower-case prefix counts, so "Wifi:" falls through to TEXT.
        if (content.startsWith("WIFI:") || content.startsWith("wifi:")) {
            return "WIFI";
        }

        if (content.startsWith("geo:") || content.startsWith("http://maps.") || content.startsWith("https://maps.")) {
            return "LOCATION";
        }

        if (content.startsWith("BEGIN:VCARD")) {
            return "VCARD";
        }

        return "TEXT";
    }

    /**
     * 关闭连续扫码面板
     */
    private void disableContinuousScanSheet() {
        // Hideable is switched back on first, because keepContinuousSheetHandleVisible turns it
        // off and the hidden state is only honoured for a hideable sheet. The container goes GONE
        // 200 ms later, after the slide-out.
        if (bottomSheetBehavior == null || bottomSheetContainer == null) return;

        // 先以动画隐藏面板，稍后再隐藏容器
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetContainer.postDelayed(() -> bottomSheetContainer.setVisibility(View.GONE), 200);
    }

    /**
     * Rounds to the nearest pixel: 72 dp at density 2.625 is exactly 189 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * 开启连续扫码面板
     */
    private void enableContinuousScanSheet() {

        // Builds the sheet lazily if initViews has not. Visibility is set before the state change
        // so the collapse is visible, and the sheet becomes non-hideable with its peek handle kept
        // on screen.
        if (!isContinuousSheetInitialized) {
            initContinuousScanSheet();
        }

        // Returns quietly when the layout has no sheet container, so the continuous switch then
        // only changes result routing.
        if (bottomSheetContainer == null || bottomSheetBehavior == null) {
            return;
        }

        bottomSheetContainer.setVisibility(View.VISIBLE);
        keepContinuousSheetHandleVisible();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * 确保底部面板可见并保留手柄视图
     */
    private void ensureContinuousSheetVisible() {
        // Unlike enableContinuousScanSheet, it leaves an expanded or half-expanded sheet as it is.
        if (bottomSheetBehavior == null || bottomSheetContainer == null) return;

        bottomSheetContainer.setVisibility(View.VISIBLE);
        keepContinuousSheetHandleVisible();

        // Collapses only from the hidden state, so a user who opened the sheet to read results is
        // not interrupted by each new scan.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * ALL shows the total item count and UNIQUE the non-duplicate count, both from the same stats
     * pass.
     */
    private String getFilterLabel(FilterMode mode, SheetStats stats) {
        switch (mode) {
            case ALL:
                return getString(R.string.s, stats.total);
            case UNIQUE:
                return getString(R.string.t, stats.uniqueCount);
        }
        // Reached only if a FilterMode value has no case in the switch above.
        return "";
    }

    /**
     * ML Kit 格式转字符串（用于日志显示）
     */
    private String getMLKitFormatName(int mlKitFormat) {
        // Same code table as convertMLKitFormatToBarcodeType, but it keeps the number for unlisted
        // codes, giving for example "UNKNOWN(8192)" in the logs.
        switch (mlKitFormat) {
            case 256:
                return "QR_CODE";

            case 1:
                return "CODE_128";

            case 2:
                return "CODE_39";

            case 4:
                return "CODE_93";

            case 8:
                return "CODABAR";

            case 32:
                return "EAN_13";

            case 64:
                return "EAN_8";

            case 512:
                return "UPC_A";

            case 1024:
                return "UPC_E";

            case 128:
                return "ITF";

            case 2048:
                return "PDF_417";

            case 4096:
                return "AZTEC";

            case 16:
                return "DATA_MATRIX";

            default:
                return "UNKNOWN(" + mlKitFormat + ")";
        }
    }

    /**
     * QR_CODE gets a fixed label. Other types go through BarcodeType.fromCode, and any exception
     * there falls back to the raw type string.
     */
    private String getTypeDisplayName(String type) {
        if (type == null) {
            return "UNKNOWN";
        }

        if ("QR_CODE".equals(type)) {
            return "二维码QR";
        }

        try {
            BarcodeType barcodeType = BarcodeType.fromCode(type);
            return barcodeType.getDisplayName();
        } catch (Exception ignored) {
            return type;
        }
    }

    /**
     * The count follows the UNIQUE filter. A type scanned 5 times with 2 repeats shows "(5)"
     * normally and "(3)" with UNIQUE on.
     */
    private String getTypeFilterLabel(TypeStats typeStats) {
        String displayName = getTypeDisplayName(typeStats.type);
        int count = activeFilters.contains(FilterMode.UNIQUE) ?
                typeStats.uniqueCount : typeStats.count;
        return displayName + "(" + count + ")";
    }

    /**
     * Runs from a click listener. A checkable Chip has already toggled itself by then, so
     * isChecked reflects the new state.
     */
    private void handleFilterSelection(FilterMode mode) {
        if (mode == FilterMode.ALL) {
            activeFilters.clear();
            selectedTypes.clear();
            for (Map.Entry<FilterMode, Chip> entry : filterChipMap.entrySet()) {
                // Choosing ALL always clears every filter and forces the ALL chip checked, even
                // when the click had just unchecked it.
                if (entry.getKey() != FilterMode.ALL) {
                    entry.getValue().setChecked(false);
                }
            }
            for (Chip typeChip : typeFilterChipMap.values()) {
                typeChip.setChecked(false);
            }
            // Re-checking here undoes the toggle the click applied, so ALL cannot be switched off
            // directly.
            Chip allChip = filterChipMap.get(FilterMode.ALL);
            if (allChip != null) allChip.setChecked(true);
        } else {
            Chip chip = filterChipMap.get(mode);
            if (chip == null) return;

            if (chip.isChecked()) {
                activeFilters.add(mode);
            } else {
                activeFilters.remove(mode);
            }

            // 只要有任何筛选，就不是"全部"
            boolean hasAnyFilter = !activeFilters.isEmpty() || !selectedTypes.isEmpty();

            // ALL is shown checked only while no mode filter and no type is active.
            Chip allChip = filterChipMap.get(FilterMode.ALL);
            if (allChip != null) {
                allChip.setChecked(!hasAnyFilter);
            }

            // Type chip counts depend on UNIQUE, so their labels are recomputed without rebuilding
            // the chips.
            if (mode == FilterMode.UNIQUE) {
                updateTypeFilterChipLabels();
            }
        }
        // The list is refiltered after every chip change.
        applyFilters();
    }

    /**
     * Several types can be selected at once and act as OR within the type filter. The ALL chip
     * unchecks as soon as any filter is active.
     */
    private void handleTypeFilterSelection(String type) {
        Chip chip = typeFilterChipMap.get(type);
        if (chip == null) return;

        if (chip.isChecked()) {
            selectedTypes.add(type);
        } else {
            selectedTypes.remove(type);
        }

        // 只要有任何筛选，就不是"全部"
        boolean hasAnyFilter = !activeFilters.isEmpty() || !selectedTypes.isEmpty();

        Chip allChip = filterChipMap.get(FilterMode.ALL);
        if (allChip != null) {
            allChip.setChecked(!hasAnyFilter);
        }

        applyFilters();
    }

    /**
     * 将 ImageProxy 的 YUV 平面拼接为 NV21 字节数组（用于 ZXing 解码）
     */
    private byte[] imageProxyToByteArray(ImageProxy image) {
        // Copies the remaining bytes of the Y plane, then of the V plane, then of the U plane, in
        // that order. The array length is the sum of the three. Reading advances each buffer's
        // position, so a second call on the same frame finds nothing left to copy.
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        ImageProxy.PlaneProxy yPlane = planes[0];
        ImageProxy.PlaneProxy uPlane = planes[1];
        ImageProxy.PlaneProxy vPlane = planes[2];

        ByteBuffer yBuffer = yPlane.getBuffer();
        ByteBuffer uBuffer = uPlane.getBuffer();
        ByteBuffer vBuffer = vPlane.getBuffer();

        int ySize = yBuffer.remaining();
        int uSize = uBuffer.remaining();
        int vSize = vBuffer.remaining();

        byte[] nv21 = new byte[ySize + uSize + vSize];

        yBuffer.get(nv21, 0, ySize);
        vBuffer.get(nv21, ySize, vSize);
        uBuffer.get(nv21, ySize + vSize, uSize);

        return nv21;
    }

    /**
     * 初始化连续扫码底部面板
     */
    private void initContinuousScanSheet() {

        // The container lookup runs before the initialised check, so later calls still refresh the
        // container field while the rest of the setup runs only once.
        bottomSheetContainer = findViewById(R.id.i);
        if (bottomSheetContainer == null) return;

        // Repeat calls stop here, keeping a single adapter and a single sheet callback.
        if (isContinuousSheetInitialized) return;

        rvContinuousResults = bottomSheetContainer.findViewById(R.id.v8);
        tvContinuousCount = bottomSheetContainer.findViewById(R.id.ka);
        tvStatsSummary = bottomSheetContainer.findViewById(R.id.Sb);
        chipFilterGroup = bottomSheetContainer.findViewById(R.id.h4);

        // BottomSheetBehavior 工厂
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setFitToContents(false);
        bottomSheetBehavior.setHalfExpandedRatio(0.5f);

        int peekHeight = dpToPx(CONTINUOUS_SHEET_PEEK_DP);
        bottomSheetBehavior.setPeekHeight(peekHeight, true);
        // Starts hidden with the container GONE; enableContinuousScanSheet later reveals it.
        // fitToContents is off so the half-expanded state at 50% of the parent height is
        // available.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetContainer.setVisibility(View.GONE);

        // RecyclerView
        if (rvContinuousResults != null) {
            rvContinuousResults.setLayoutManager(new LinearLayoutManager(this));

            // The adapter receives the live scanResultList and two callbacks. Its share callback
            // opens the delete confirmation, and its copy callback copies the content to the
            // clipboard.
            continuousResultAdapter = new ContinuousScanResultAdapter(
                    this,
                    scanResultList,
                    new ContinuousScanResultAdapter.ResultActionListener() {
                        @Override
                        public void onShare(ScanResultItem item) {
                            deleteScanResult(item);
                        }

                        @Override
                        public void onCopy(ScanResultItem item) {
                            copyScanResultToClipboard(item);
                        }
                    }
            );

            rvContinuousResults.setAdapter(continuousResultAdapter);
        }

        // 展开 / 收起按钮
        btnToggleSheet = bottomSheetContainer.findViewById(R.id.c3);
        if (btnToggleSheet != null) {
            // Toggles between collapsed and half-expanded.
            btnToggleSheet.setOnClickListener(v -> toggleContinuousSheet());
        }

        // 清空按钮
        MaterialButton btnClear = bottomSheetContainer.findViewById(R.id.O);
        if (btnClear != null) {
            // Clearing always goes through a confirmation dialog, which decides whether all
            // entries or only the selected types are removed.
            btnClear.setOnClickListener(v -> showClearConfirmDialog());
        }

        // 完成按钮
        btnComplete = bottomSheetContainer.findViewById(R.id.W);
        if (btnComplete != null) {
            // Hands the whole list to the batch screen and closes this one.
            btnComplete.setOnClickListener(v -> openContinuousResultPage());
        }

        // 手柄状态回调
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (btnToggleSheet == null) return;

                float targetRotation = 0f;

                if (newState == BottomSheetBehavior.STATE_EXPANDED ||
                        newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    targetRotation = 180f;
                }

                // Rotates the toggle to 180 degrees while expanded or half-expanded and back to 0
                // in any other state, animating over 180 ms.
                btnToggleSheet.animate()
                        .rotation(targetRotation)
                        .setDuration(180)
                        .start();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // The flag is set before the refresh, since refreshContinuousSheetUI returns early while
        // it is false.
        isContinuousSheetInitialized = true;

        refreshContinuousSheetUI();
    }

    /**
     * 初始化数据与服务
     */
    private void initDataView() {
        // 加载设置
        loadSettings();

        // 应用设置到UI
        applySettingsToUI();

        // 初始化服务
        initServices();

        // 设置监听器
        initListeners();

        // 初始化扫描框（等待布局完成）
        scannerOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so the frame mode is
                // applied once after the overlay has a size. The preceding steps run in order:
                // settings load, then switch states are restored, then both decoders are
                // configured from those flags, then listeners attach.
                scannerOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateScanFrameMode();
            }
        });
    }

    /**
     * Switch listeners attach only after applySettingsToUI has restored the saved states, so the
     * restore does not trigger them.
     */
    private void initListeners() {
        btnBack.setOnClickListener(v -> finish());
        btnFlashlight.setOnClickListener(v -> toggleFlashlight());
        btnGallery.setOnClickListener(v -> openGallery());

        // 连续扫码开关
        switchContinuousScan.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Continuous mode changes only the sheet and the routing in onScanSuccess; the
            // decoders are not rebuilt.
            continuousScan = isChecked;
            saveSettings();

            if (continuousScan) {
                enableContinuousScanSheet();
            } else {
                disableContinuousScanSheet();
            }
        });

        // 只扫二维码开关
        switchOnlyQRCode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onlyQRCode = isChecked;

            // 互斥
            if (isChecked && onlyBarcode) {
                // The two mode switches exclude each other. Unchecking the other switch fires its
                // listener, which sets onlyBarcode false and rebuilds decoders, overlay and
                // settings once. This listener then continues and rebuilds them again with the
                // same flags.
                switchOnlyBarcode.setChecked(false);
                onlyBarcode = false;
            }

            // 更新 ML Kit 扫描器和扫描格式
            updateMLKitScanner();
            // The live ML Kit client and the ZXing gallery hints are rebuilt first, then the
            // overlay shape and hint text, and the settings are saved last.
            updateScanFormats();
            updateScanFrameMode();
            saveSettings();
        });

        // 只扫条形码开关
        switchOnlyBarcode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onlyBarcode = isChecked;

            // 互斥
            if (isChecked && onlyQRCode) {
                // Mirror of the QR-only rule: checking barcode-only unchecks QR-only.
                switchOnlyQRCode.setChecked(false);
                onlyQRCode = false;
            }

            // 更新 ML Kit 扫描器和扫描格式
            updateMLKitScanner();
            updateScanFormats();
            updateScanFrameMode();
            saveSettings();
        });

        // 重置焦距
        btnResetFocus.setOnClickListener(v -> resetFocus());
    }

    /**
     * 初始化服务
     */
    private void initServices() {
        // The reader must be created before updateScanFormats, which calls setHints on it. The ML
        // Kit client is built from the mode flags already loaded.
        cameraExecutor = Executors.newSingleThreadExecutor();
        multiFormatReader = new MultiFormatReader(); // 用于相册扫码
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // 初始化 ML Kit 扫描器
        updateMLKitScanner();
        updateScanFormats();
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        // The sheet is built here, hidden, so applySettingsToUI can show it right away when
        // continuous mode was saved on.
        previewView = findViewById(R.id.u7);
        scannerOverlay = findViewById(R.id.x8);
        btnBack = findViewById(R.id.w);
        btnFlashlight = findViewById(R.id.G0);
        btnGallery = findViewById(R.id.H0);
        switchContinuousScan = findViewById(R.id.f9);
        switchOnlyQRCode = findViewById(R.id.j9);
        switchOnlyBarcode = findViewById(R.id.i9);
        btnResetFocus = findViewById(R.id.f2);
        tvScanResult = findViewById(R.id.Ib);
        tvScanHint = findViewById(R.id.Hb);  // ✅ 提示文字 TextView

        // 连续扫码底部面板容器（默认隐藏）
        initContinuousScanSheet();
    }

    /**
     * Case-insensitive substring match, so "UPC_A", "EAN_13" and "ean_8" all count.
     */
    private boolean isEanUpcType(String type) {

        if (type == null) {
            return false;
        }

        String t = type.toUpperCase(Locale.ROOT);

        return t.contains("EAN") || t.contains("UPC");
    }

    // 统计内部类
    private static class SheetStats {
        /**
         * Filled only by calculateSheetStats and rebuilt on each refresh or relabel.
         */
        int total;
        int uniqueCount;
        int duplicateCount;
        int invalidCount;
        int qrCount;
        int eanUpcCount;
        Map<String, TypeStats> typeStats = new HashMap<>();
    }

    /**
     * ALL reads as checked only when no mode filter and no type is selected. Other modes read
     * their own membership.
     */
    private boolean isFilterChecked(FilterMode mode) {
        if (mode == FilterMode.ALL) {
            return activeFilters.isEmpty() && selectedTypes.isEmpty();
        }
        return activeFilters.contains(mode);
    }

    /**
     * 判断条码格式是否在当前允许的范围内
     */
    private boolean isFormatAllowed(int mlKitFormat) {
        // A second filter on top of the scanner's own format list. QR-only accepts only code 256,
        // and barcode-only accepts the twelve other codes named in
        // convertMLKitFormatToBarcodeType. All-format mode accepts every code, including unlisted
        // ones. QR-only wins if both flags are true.
        if (onlyQRCode) {
            return mlKitFormat == 256;
        }

        if (onlyBarcode) {
            return mlKitFormat == 1
                    || mlKitFormat == 2
                    || mlKitFormat == 4
                    || mlKitFormat == 8
                    || mlKitFormat == 32
                    || mlKitFormat == 64
                    || mlKitFormat == 512
                    || mlKitFormat == 1024
                    || mlKitFormat == 128
                    || mlKitFormat == 16
                    || mlKitFormat == 2048
                    || mlKitFormat == 4096;
        }

        // 全格式模式：全部放行
        return true;
    }

    /**
     * Null, empty and whitespace-only content count as invalid.
     */
    private boolean isInvalidContent(String content) {

        return content == null || content.trim().isEmpty();
    }

    /**
     * Counts any type containing "QR", "DATA_MATRIX" or "DM", case-insensitively, so DATA_MATRIX
     * entries add to the QR count.
     */
    private boolean isQrType(String type) {

        if (type == null) {
            return false;
        }

        String t = type.toUpperCase(Locale.ROOT);

        return t.contains("QR") || t.contains("DATA_MATRIX") || t.contains("DM");
    }

    /**
     * 保持连续扫码面板的手柄可见
     */
    private void keepContinuousSheetHandleVisible() {
        // Hideable is turned off so a swipe down stops at the peek height.
        // disableContinuousScanSheet must switch it back on before hiding.
        if (bottomSheetBehavior == null) return;

        // 禁止完全隐藏
        bottomSheetBehavior.setHideable(false);
        int peekHeight = dpToPx(CONTINUOUS_SHEET_PEEK_DP);
        bottomSheetBehavior.setPeekHeight(peekHeight, true);
    }

    /**
     * 加载设置
     */
    private void loadSettings() {
        // Reads all three flags with false defaults. Both mode flags are true only if stored that
        // way, and QR-only then takes precedence in every consumer.
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);

        continuousScan = prefs.getBoolean(KEY_CONTINUOUS_SCAN, false);
        onlyQRCode = prefs.getBoolean(KEY_ONLY_QR_CODE, false);
        onlyBarcode = prefs.getBoolean(KEY_ONLY_BARCODE, false);

        Log.d(TAG, "📥 加载设置:");
        Log.d(TAG, "  连续扫描: " + continuousScan);
        Log.d(TAG, "  只扫二维码: " + onlyQRCode);
        Log.d(TAG, "  只扫条形码: " + onlyBarcode);
    }

    /**
     * Passes the content, type name, detected content type and current time as extras, then
     * finishes, so going back from the result screen skips the scanner.
     */
    private void navigateToSingleResult(String content, int mlKitFormat) {
        Intent intent = new Intent(this, ScanResultActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("barcode_type", convertMLKitFormatToBarcodeType(mlKitFormat));
        intent.putExtra("content_type", detectContentType(content));
        intent.putExtra("scan_time", System.currentTimeMillis());
        startActivity(intent);
        finish();
    }

    /**
     * Null, empty and blank types become "UNKNOWN"; others are trimmed, so " EAN_13 " becomes
     * "EAN_13".
     */
    private String normalizeBarcodeType(String barcodeType) {
        if (barcodeType == null) {
            return "UNKNOWN";
        }
        String trimmed = barcodeType.trim();
        return trimmed.isEmpty() ? "UNKNOWN" : trimmed;
    }

    /**
     * 扫码成功回调
     * <p>
     * 处理流程：
     * 1. 停止扫描并震动反馈
     * 2. 停止扫描动画
     * 3. 根据模式分发到不同的处理逻辑
     * 4. 单次模式跳转结果页，连续模式添加到列表
     *
     * @param content      扫码内容
     * @param mlKitFormat  ML Kit 格式代码
     */
    private void onScanSuccess(String content, int mlKitFormat) {
        // 空值检查
        if (content == null || content.isEmpty()) {
            // Gallery results enter here too. isScanning is cleared first so later frames are not
            // decoded while this result is handled. Continuous mode re-arms it after the interval,
            // and the single-result path finishes the activity.
            return;
        }

        // 立即停止扫描
        isScanning = false;

        // 触发震动
        vibrate();

        // 统一在主线程处理UI和结果跳转
        runOnUiThread(() -> {
            // 停止扫描框动画
            if (scannerOverlay != null) {
                scannerOverlay.stopScanning();
            }

            // 根据模式分发处理
            if (continuousScan) {
                processContinuousScan(content, mlKitFormat);
            } else {
                navigateToSingleResult(content, mlKitFormat);
            }
        });
    }

    /**
     * 连续模式结束后调用：跳转到批量结果页
     */
    private void openContinuousResultPage() {

        // An empty list only shows a toast and keeps the screen open.
        if (scanResultList.isEmpty()) {
            Toast.makeText(this, R.string.x, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, ScanResultBatchActivity.class);
        intent.putParcelableArrayListExtra(
                "scan_results",
                new ArrayList<>(scanResultList)
        );
        startActivity(intent);

        // 重置连续扫码数据
        scanResultList.clear();
        // A copy of the list has already been placed in the intent, so local data and filters are
        // reset before finishing.
        activeFilters.clear();
        selectedTypes.clear();
        updateScanResultIndices();
        refreshContinuousSheetUI();
        disableContinuousScanSheet();

        finish();
    }

    /**
     * 打开系统相册
     */
    private void openGallery() {
        // The chosen image comes back through onActivityResult with REQUEST_PICK_IMAGE. A missing
        // picker is reported with a toast.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相册", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理连续扫码模式的扫描结果
     */
    private void processContinuousScan(String content, int mlKitFormat) {
        // Each result ends in one of three outcomes: rejected by the timing or duplicate rule,
        // rejected at the limit, or stored. resumeScanning runs in every case.
        if (!shouldProcessScan(content)) {
            showDuplicateToast();
        } else if (scanResultList.size() >= maxScanCount) {
            Toast.makeText(this,
                    "已达到最大扫描数量（" + maxScanCount + "条）",
                    Toast.LENGTH_SHORT).show();
        } else {

            String barcodeType = convertMLKitFormatToBarcodeType(mlKitFormat);
            addScanResult(barcodeType, content);
        }

        // Re-arming runs after any outcome, so a rejected scan pauses decoding for the same
        // interval as an accepted one.
        resumeScanning();
    }

    /**
     * 刷新底部面板数据与筛选Chip
     */
    private void refreshContinuousSheetUI() {

        if (!isContinuousSheetInitialized || continuousResultAdapter == null) {
            return;
        }

        // Stats are computed once and used for the summary text and the chip rebuild, so counts
        // and chips come from the same snapshot before the list is refiltered.
        SheetStats stats = calculateSheetStats();

        updateStatsSummary(stats);

        buildFilterChips(stats);

        applyFilters();
    }

    /**
     * 请求相机权限
     */
    private void requestCameraPermission() {
        // The answer arrives in onRequestPermissionsResult under REQUEST_CAMERA_PERMISSION.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                REQUEST_CAMERA_PERMISSION);
    }

    /**
     * 重置焦距
     * <p>
     * CameraX 方式：取消对焦和测光
     */
    private void resetFocus() {
        // Does nothing before the camera has been bound.
        if (camera != null) {
            // 取消对焦和测光
            camera.getCameraControl().cancelFocusAndMetering();

            Toast.makeText(this, "焦距已重置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 恢复扫描
     */
    private void resumeScanning() {
        // Runs on the main handler after scanInterval ms. Each call schedules its own task, and
        // the overlay animation restarts with it.
        handler.postDelayed(() -> {
            isScanning = true;
            if (scannerOverlay != null) {
                scannerOverlay.startScanning();
            }
        }, scanInterval);
    }

    /**
     * 保存设置
     */
    private void saveSettings() {
        // apply() writes asynchronously. All three flags are written every time, whichever switch
        // changed.
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        prefs.edit()
                .putBoolean(KEY_CONTINUOUS_SCAN, continuousScan)
                .putBoolean(KEY_ONLY_QR_CODE, onlyQRCode)
                .putBoolean(KEY_ONLY_BARCODE, onlyBarcode)
                .apply();

        Log.d(TAG, "💾 保存设置:");
        Log.d(TAG, "  连续扫描: " + continuousScan);
        Log.d(TAG, "  只扫二维码: " + onlyQRCode);
        Log.d(TAG, "  只扫条形码: " + onlyBarcode);
    }

    /**
     * 从相册扫描图片
     * <p>
     * 使用流程：
     * 1. 通过 ContentResolver 读取图片文件
     * 2. 解码为 Bitmap 对象
     * 3. 调用 decodeFromBitmap() 进行多策略解码
     * 4. 成功后调用 onScanSuccess() 处理结果
     *
     * @param imageUri 图片URI
     */
    private void scanImageFromGallery(Uri imageUri) {
        // Called from onActivityResult, so loading and decoding happen on the UI thread. A null
        // bitmap means the stream could not be decoded as an image. Exceptions, such as an
        // unreadable URI, are shown in a toast with their message.
        try {
            // 读取并解码图片文件
            Bitmap bitmap = BitmapFactory.decodeStream(
                    getContentResolver().openInputStream(imageUri));

            if (bitmap != null) {
                Log.d(TAG, "━━━━━━ 相册图片解码 ━━━━━━");
                Log.d(TAG, "图片尺寸: " + bitmap.getWidth() + "x" + bitmap.getHeight());

                // 尝试从图片中解码条码
                Result result = decodeFromBitmap(bitmap);

                if (result != null) {
                    Log.i(TAG, "✓ 相册扫描成功: " + result.getText());
                    Log.i(TAG, "格式: " + result.getBarcodeFormat());

                    // 转换为 ML Kit 格式并处理扫描结果
                    int mlKitFormat = convertZXingFormatToMLKit(result.getBarcodeFormat());
                    // Success goes through the same handler as camera scans, so in continuous mode
                    // gallery results are stored too, and otherwise the result screen opens.
                    onScanSuccess(result.getText(), mlKitFormat);
                } else {
                    Log.w(TAG, "✗ 相册扫描失败：未识别到条形码");
                    Toast.makeText(this, "未识别到二维码/条形码", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "相册扫描异常: " + e.getMessage(), e);
            Toast.makeText(this, "图片扫描失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置沉浸式状态栏
     * 使用边缘到边缘布局，状态栏透明
     */
    private void setupImmersiveMode() {
        // Clearing the translucent flag and enabling system bar backgrounds lets setStatusBarColor
        // take effect.
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);

        // 布局延伸到状态栏下方，并使用浅色状态栏图标
        int uiOptions = window.getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * 判断扫描结果是否应该处理
     */
    private boolean shouldProcessScan(String content) {
        // Acceptance updates lastScanTime; rejection leaves it unchanged. The interval is
        // therefore measured from the last accepted result: one arriving 800 ms after it is
        // refused under the 1000 ms interval.
        long currentTime = System.currentTimeMillis();

        // 检查扫描间隔
        if (currentTime - lastScanTime < scanInterval) {
            return false;
        }

        // 检查是否重复（仅在开启去重功能时检查）
        if (enableDedup) {
            // 从最新的结果向前查找
            for (int i = scanResultList.size() - 1; i >= 0; i--) {
                ScanResultItem item = scanResultList.get(i);
                // Searched from the newest entry backward. The first matching entry within
                // dedupTimeWindow is flagged as duplicate and the scan is rejected. Matches older
                // than the window are passed over and the search continues.
                if (item.getContent().equals(content)) {
                    if (currentTime - item.getScanTime() < dedupTimeWindow) {
                        // 在时间窗内，将此项标记为重复
                        item.setDuplicate(true);
                        return false;
                    }
                }
            }
        }

        lastScanTime = currentTime;
        lastScanContent = content;
        return true;
    }

    /**
     * 显示清空确认对话框
     */
    private void showClearConfirmDialog() {
        // An empty list only shows a toast, without a dialog.
        if (scanResultList.isEmpty()) {
            Toast.makeText(this, R.string.x, Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isAllMode = activeFilters.contains(FilterMode.ALL) ||
                activeFilters.contains(FilterMode.UNIQUE) ||
                activeFilters.isEmpty() && selectedTypes.isEmpty();

        String message;

        // The message depends on the selected types, naming them through getTypeDisplayName; with
        // one type a singular form is used. Confirmation calls clearContinuousResults, which
        // applies the same type rule.
        if (!selectedTypes.isEmpty()) {
            List<String> typeNames = new ArrayList<>();
            for (String type : selectedTypes) {
                typeNames.add(getTypeDisplayName(type));
            }
            String typesStr = String.join("、", typeNames);
            message = selectedTypes.size() == 1 ?
                    getString(R.string.L, typesStr) :
                    getString(R.string.M, typesStr);
        } else {
            message = getString(R.string.K);
        }

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.m)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> clearContinuousResults())
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(true)
                .show();
    }

    /**
     * 显示重复提示
     */
    private void showDuplicateToast() {
        Toast.makeText(this, "重复扫描，已忽略", Toast.LENGTH_SHORT).show();
    }

    /**
     * 启动相机（CameraX + ML Kit）
     */
    private void startCamera() {
        // The listener runs on the main executor, so binding happens on the UI thread. Any failure
        // getting the provider or binding shows a toast and leaves the camera unbound.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = cameraProviderFuture.get();
                bindCameraUseCases();
            } catch (Exception e) {
                Toast.makeText(this, "相机启动失败", Toast.LENGTH_SHORT).show();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void toggleContinuousSheet() {
        if (bottomSheetBehavior == null) return;

        int currentState = bottomSheetBehavior.getState();

        // Expanded and half-expanded both collapse; any other state opens to half-expanded.
        if (currentState == BottomSheetBehavior.STATE_EXPANDED
                || currentState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        }
    }

    /**
     * 切换闪光灯
     */
    private void toggleFlashlight() {
        // The torch state is tracked locally and flipped before the request. The icon tint follows
        // the local flag.
        if (camera != null && camera.getCameraInfo().hasFlashUnit()) {
            isTorchOn = !isTorchOn;
            camera.getCameraControl().enableTorch(isTorchOn);

            // 更新图标颜色
            btnFlashlight.setColorFilter(isTorchOn ? Color.parseColor("#FFD60A") : Color.WHITE);
        } else {
            Toast.makeText(this, "设备不支持闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 尝试解码裁剪后的图像区域
     *
     * @param data      Y 平面数据（NV21 格式）
     * @param width     原始图像宽度
     * @param height    原始图像高度
     * @param cropRatio 裁剪比例（0.6 = 60%）
     * @return 解码结果，失败返回 null
     */
    private Result tryDecodeCroppedImage(byte[] data, int width, int height, float cropRatio) {
        // Decodes a centred window of the luminance data. Width 1280, height 720 and ratio 0.6
        // give a 768x432 window at offset (256,144). Both binarizers are tried, with a reset after
        // each failure.
        int cropWidth = (int) (width * cropRatio);
        int cropHeight = (int) (height * cropRatio);

        try {
            int offsetX = (width - cropWidth) / 2;
            int offsetY = (height - cropHeight) / 2;

            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    data, width, height, offsetX, offsetY, cropWidth, cropHeight, false);

            // HybridBinarizer
            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                Result result = multiFormatReader.decodeWithState(binaryBitmap);
                if (result != null) {
                    Log.d(TAG, "裁剪图像(" + (int) (cropRatio * 100) + "%)-HybridBinarizer成功");
                    return result;
                }
            } catch (Exception ignored) {
            }

            multiFormatReader.reset();

            // GlobalHistogramBinarizer
            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                Result result = multiFormatReader.decodeWithState(binaryBitmap);
                if (result != null) {
                    Log.d(TAG, "裁剪图像(" + (int) (cropRatio * 100) + "%)-GlobalHistogramBinarizer成功");
                    return result;
                }
            } catch (Exception ignored) {
            }

            multiFormatReader.reset();

        } catch (Exception e) {
            Log.e(TAG, "裁剪图像解码失败: " + e.getMessage());
            multiFormatReader.reset();
        }

        return null;
    }

    /**
     * 尝试解码完整图像（两种二值化器）
     *
     * @param data   Y 平面数据（NV21 格式）
     * @param width  图像宽度
     * @param height 图像高度
     * @return 解码结果，失败返回 null
     */
    private Result tryDecodeFullImage(byte[] data, int width, int height) {
        // The same two-binarizer sequence over the whole frame. Not-found is silent, while other
        // exceptions are logged by class name.
        Result result = null;

        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    data, width, height, 0, 0, width, height, false);

            // HybridBinarizer
            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                result = multiFormatReader.decodeWithState(binaryBitmap);
                if (result != null) {
                    Log.d(TAG, "✓ 完整图像-HybridBinarizer成功");
                    return result;
                }
            } catch (NotFoundException ignored) {
            } catch (Exception e) {
                Log.w(TAG, "HybridBinarizer异常: " + e.getClass().getSimpleName());
            }
            // The reset sits between the attempts, so the second binarizer starts from a fresh
            // reader.
            multiFormatReader.reset();

            // GlobalHistogramBinarizer
            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                result = multiFormatReader.decodeWithState(binaryBitmap);
                if (result != null) {
                    Log.d(TAG, "✓ 完整图像-GlobalHistogramBinarizer成功");
                    return result;
                }
            } catch (NotFoundException ignored) {
            } catch (Exception e) {
                Log.w(TAG, "GlobalHistogramBinarizer异常: " + e.getClass().getSimpleName());
            }

        } catch (Exception e) {
            Log.e(TAG, "完整图像解码错误: " + e.getMessage());
        }

        multiFormatReader.reset();
        return null;
    }

    /**
     * 尝试解码水平长条区域（用于条形码）
     *
     * @param data        Y 平面数据（NV21 格式）
     * @param width       图像宽度
     * @param height      图像高度
     * @param heightRatio 高度比例（垂直方向裁剪）
     * @param widthRatio  宽度比例（水平方向裁剪）
     * @return 解码结果，失败返回 null
     */
    private Result tryDecodeHorizontalStrip(byte[] data, int width, int height, float heightRatio, float widthRatio) {
        // Example: 1280x720 with heightRatio 0.3 and widthRatio 0.9 gives a 1152x216 strip at
        // offset (64,252). Only not-found is caught per attempt; other exceptions skip to the
        // outer catch and the second binarizer.
        int stripWidth = (int) (width * widthRatio);
        int stripHeight = (int) (height * heightRatio);

        try {
            int offsetX = (width - stripWidth) / 2;
            int offsetY = (height - stripHeight) / 2;

            Log.d(TAG, String.format("→ 横向带状区域 | 区域: %dx%d (%.0f%%×%.0f%%) | 偏移: (%d,%d)",
                    stripWidth, stripHeight, widthRatio * 100, heightRatio * 100, offsetX, offsetY));

            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    data, width, height, offsetX, offsetY, stripWidth, stripHeight, false);

            // HybridBinarizer
            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                Result result = multiFormatReader.decodeWithState(binaryBitmap);
                if (result != null) {
                    Log.d(TAG, "✓ 横向带状-HybridBinarizer成功");
                    return result;
                }
            } catch (NotFoundException ignored) {
            }
            multiFormatReader.reset();

            // GlobalHistogramBinarizer
            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                Result result = multiFormatReader.decodeWithState(binaryBitmap);
                if (result != null) {
                    Log.d(TAG, "✓ 横向带状-GlobalHistogramBinarizer成功");
                    return result;
                }
            } catch (NotFoundException ignored) {
            }

        } catch (Exception e) {
            Log.e(TAG, "横向带状解码错误: " + e.getMessage());
        }

        multiFormatReader.reset();
        return null;
    }

    /**
     * 尝试解码旋转图像
     *
     * @param data   Y 平面数据（NV21 格式）
     * @param width  图像宽度
     * @param height 图像高度
     * @return 解码结果，失败返回 null
     */
    private Result tryDecodeRotated(byte[] data, int width, int height) {
        // 仅在扫描条形码或连续扫码模式下尝试旋转
        if (!onlyBarcode && !continuousScan) {
            return null;
        }

        int cropHeight = (int) (height * 0.8f);
        int cropWidth = (int) (width * 0.8f);

        try {
            int offsetX = (height - cropHeight) / 2;
            int offsetY = (width - cropWidth) / 2;

            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    data, width, height, offsetY, offsetX, cropWidth, cropHeight, false);

            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                Result result = multiFormatReader.decodeWithState(binaryBitmap);
                if (result != null) {
                    Log.d(TAG, "旋转图像解码成功");
                    return result;
                }
            } catch (Exception ignored) {
            }

            multiFormatReader.reset();

        } catch (Exception e) {
            Log.e(TAG, "旋转图像解码失败: " + e.getMessage());
            multiFormatReader.reset();
        }

        return null;
    }

    /**
     * 尝试按指定角度旋转解码
     */
    private Result tryDecodeRotatedByAngle(byte[] data, int width, int height, int angle) {
        try {
            switch (angle) {
                case 90:
                case 270:
                    int cropHeight = (int) (height * 0.9f);
                    int cropWidth = (int) (width * 0.9f);
                    PlanarYUVLuminanceSource croppedSource = new PlanarYUVLuminanceSource(
                            data, width, height,
                            (width - cropWidth) / 2,
                            (height - cropHeight) / 2,
                            cropWidth, cropHeight, false);
                    BinaryBitmap croppedBitmap = new BinaryBitmap(new HybridBinarizer(croppedSource));
                    return multiFormatReader.decodeWithState(croppedBitmap);

                case 180:
                    PlanarYUVLuminanceSource source180 = new PlanarYUVLuminanceSource(
                            data, width, height, 0, 0, width, height, true);
                    BinaryBitmap binaryBitmap180 = new BinaryBitmap(new HybridBinarizer(source180));
                    return multiFormatReader.decodeWithState(binaryBitmap180);
            }
        } catch (NotFoundException ignored) {
        } catch (Exception e) {
            Log.w(TAG, angle + "°旋转异常: " + e.getClass().getSimpleName());
        }

        multiFormatReader.reset();
        return null;
    }

    /**
     * 尝试各个方向旋转解码（90°、180°、270°）
     */
    private Result tryDecodeWithAllRotations(byte[] data, int width, int height) {
        // Tries the angles in the order 90, 180, 270 and returns the first non-null result, or
        // null if none succeeds.
        int[] rotations = {90, 180, 270};

        Log.d(TAG, "→ 尝试全方位旋转解码");

        for (int angle : rotations) {
            Result result = tryDecodeRotatedByAngle(data, width, height, angle);
            if (result != null) {
                Log.d(TAG, "✓ " + angle + "°旋转成功");
                return result;
            }
        }

        return null;
    }

    /**
     * 更新 ML Kit 扫描器配置
     * <p>
     * 根据当前模式（只扫二维码/只扫条形码/全格式）配置 ML Kit 扫描格式
     */
    private void updateMLKitScanner() {
        // 释放旧的扫描器
        if (mlKitScanner != null) {
            // The old client is closed before a new one is built. Frames processed afterward use
            // the new format set.
            mlKitScanner.close();
        }

        // 根据模式配置 ML Kit 扫描格式
        BarcodeScannerOptions.Builder optionsBuilder =
                new BarcodeScannerOptions.Builder();

        // QR-only passes the single code 256, and barcode-only passes the twelve other codes. In
        // all-format mode setBarcodeFormats is never called and the builder's default applies.
        if (onlyQRCode) {
            // 只扫二维码：仅配置 QR_CODE
            optionsBuilder.setBarcodeFormats(256);

            Log.i(TAG, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
            Log.i(TAG, "║  ✅ ML Kit 扫描器：只扫二维码     ║");
            Log.i(TAG, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");

        } else if (onlyBarcode) {
            // 只扫条形码：配置所有1D和2D条形码格式，排除QR_CODE
            optionsBuilder.setBarcodeFormats(
                    1,      // CODE_128
                    2,      // CODE_39
                    4,      // CODE_93
                    8,      // CODABAR
                    32,     // EAN_13
                    64,     // EAN_8
                    128,    // ITF
                    512,    // UPC_A
                    1024,   // UPC_E
                    16,     // DATA_MATRIX
                    2048,   // PDF_417
                    4096    // AZTEC
            );

            Log.i(TAG, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
            Log.i(TAG, "║  ✅ ML Kit 扫描器：只扫条形码     ║");
            Log.i(TAG, "║  📦 包含1D和2D格式（不含QR_CODE） ║");
            Log.i(TAG, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");

        } else {
            // 全格式模式（默认）：不限制格式
            Log.i(TAG, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
            Log.i(TAG, "║  ✅ ML Kit 扫描器：全格式扫描     ║");
            Log.i(TAG, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");
        }

        // 构建并使用新的扫描器配置
        mlKitScanner = BarcodeScanning.getClient(optionsBuilder.build());
    }

    /**
     * 更新扫描格式配置（用于相册扫码）
     * <p>
     * 根据不同的扫描模式调整支持的条码格式，并输出格式清单日志
     */
    private void updateScanFormats() {
        // The format list goes in as POSSIBLE_FORMATS: one entry in QR-only mode, the 16 of
        // BARCODE_FORMATS in barcode-only mode, or the 17 of ALL_FORMATS otherwise. TRY_HARDER and
        // ALSO_INVERTED widen the search at a cost in decode time.
        Map<DecodeHintType, Object> hints = new HashMap<>();
        List<BarcodeFormat> formats = new ArrayList<>();

        String mode;

        if (onlyQRCode) {
            formats.add(BarcodeFormat.QR_CODE);
            mode = "=== 只扫二维码模式 ===";
        } else if (onlyBarcode) {
            formats.addAll(BARCODE_FORMATS);
            mode = "=== 只扫条形码模式（包含1D和2D，不含QR_CODE）===";
        } else {
            // 全格式模式
            formats.addAll(ALL_FORMATS);
            mode = "=== 全格式扫描模式（18种格式 - 完整版）===";
        }

        Log.d(TAG, mode);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);

        // 字符集设置（UTF-8支持多语言）
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

        // 更深入的检查扫描
        hints.put(DecodeHintType.TRY_HARDER, true);
        hints.put(DecodeHintType.ALSO_INVERTED, true);

        // 禁用GS1条码解析（仅标准条码）
        hints.put(DecodeHintType.ASSUME_GS1, false);

        // 不按纯条码图像处理
        hints.put(DecodeHintType.PURE_BARCODE, false);

        // CODE-128 相关日志
        if (onlyBarcode || !onlyQRCode) {
            Log.d(TAG, "🔧 CODE-128 专项优化已启用");
        }

        Log.d(TAG, "支持格式数量: " + formats.size());
        for (int i = 0; i < formats.size(); i++) {
            BarcodeFormat fmt = formats.get(i);
            Log.d(TAG, String.format("  %2d. %-20s", i + 1, fmt.name()));
        }
        Log.d(TAG, "=========================");

        // setHints replaces the reader's whole hint map, so every key is rebuilt on each call.
        multiFormatReader.setHints(hints);
    }

    /**
     * 更新扫描框和提示文字（根据扫描模式切换）
     * <p>
     * 功能说明：
     * - 二维码初始为正方形（70%×70%）
     * - 条形码初始为长方形（90%×20%）
     * - 切换模式时自动改变形状和提示文字
     * <p>
     * 扫描框配置：
     * ─────────────────────────────────────
     * 模式              │ 形状      │ 尺寸      │ 提示文字
     * ─────────────────────────────────────
     * 只扫二维码        │ 正方形    │ 70%×70%  │ 对准二维码进行扫描
     * 只扫条形码        │ 长方形    │ 90%×20%  │ 对准条形码进行扫描
     * 全格式           │ 全屏      │ 95%×95%  │ 将二维码/条形码放入框内
     */
    private void updateScanFrameMode() {
        // 第1步：防空指针检查
        if (scannerOverlay == null) {
            // Returns silently when the overlay view is absent. The mode is chosen with the same
            // QR-first precedence as the decoders, and the hint text is refreshed right after so
            // both stay in step.
            return;
        }

        com.alneza.barcode.ui.view.ScannerOverlayView.ScanMode mode;
        String modeDesc;

        // 第2步：根据扫描模式确定新的扫描框形状
        if (onlyQRCode) {
            // 模式1：只扫二维码模式 → 标准正方形扫描框
            mode = com.alneza.barcode.ui.view.ScannerOverlayView.ScanMode.QR_CODE_ONLY;
            modeDesc = "🔲 扫描框切换: 标准正方形 70%×70%（二维码模式）";
        } else if (onlyBarcode) {
            // 模式2：只扫条形码模式 → 横向长方形扫描框
            mode = com.alneza.barcode.ui.view.ScannerOverlayView.ScanMode.BARCODE_ONLY;
            modeDesc = "▬ 扫描框切换: 横向长方形 90%×20%（条形码模式）";
        } else {
            // 模式3：全格式模式（默认）
            mode = com.alneza.barcode.ui.view.ScannerOverlayView.ScanMode.ALL_FORMATS;
            modeDesc = "📱 扫描框切换: 全屏扫描 95%×95%（全格式模式）";
        }

        // 第3步：日志输出
        Log.i(TAG, modeDesc);

        // 第4步：切换扫描框形状
        scannerOverlay.setScanMode(mode);

        // 第5步：更新扫描框提示文本
        updateScanHint();
    }

    /**
     * 更新扫描框内的提示文本
     * <p>
     * 提示文本会根据当前扫描模式动态显示，帮助用户理解应该扫描什么类型的码
     * 该方法通常在 updateScanFrameMode() 中调用，以保持扫描框形状和提示文本的同步
     * <p>
     * 提示文本规则：
     * ─────────────────────────────────────────
     * 扫描模式               | 提示内容
     * ─────────────────────────────────────────
     * 只扫二维码             | "对准二维码进行扫描"
     * 只扫条形码             | "对准条形码进行扫描"
     * 全格式（默认）        | "将二维码/条形码放入框内\n即可自动扫描"
     */
    private void updateScanHint() {
        // Does nothing when the hint view is missing from the layout.
        if (tvScanHint == null) {
            return;
        }

        String hintText;

        if (onlyQRCode) {
            // 只扫二维码模式：提示用户对准二维码进行扫描
            hintText = "对准二维码进行扫描";
        } else if (onlyBarcode) {
            // 只扫条形码模式：提示用户对准条形码进行扫描
            hintText = "对准条形码进行扫描";
        } else {
            // 全格式模式（默认）：提示用户放入任意类型的码
            hintText = "将二维码/条形码放入框内\n即可自动扫描";
        }

        Log.d(TAG, "💬 提示文字: " + hintText);
        tvScanHint.setText(hintText);
    }

    /**
     * Renumbers every item from 1 in list order: after removing the second of three items, the old
     * third becomes 2.
     */
    private void updateScanResultIndices() {
        for (int i = 0; i < scanResultList.size(); i++) {
            scanResultList.get(i).setIndex(i + 1);
        }
    }

    /**
     * Either view may be absent and is then skipped. The summary is formatted with the unique,
     * duplicate and invalid counts, in that order.
     */
    private void updateStatsSummary(SheetStats stats) {

        if (tvContinuousCount != null) {
            tvContinuousCount.setText(getString(R.string.w, stats.total));
        }

        if (tvStatsSummary != null) {
            tvStatsSummary.setText(getString(
                    R.string.y,
                    stats.uniqueCount,
                    stats.duplicateCount,
                    stats.invalidCount
            ));
        }
    }

    /**
     * Recomputes stats from the whole list, but only relabels chips whose type still has an entry.
     */
    private void updateTypeFilterChipLabels() {
        SheetStats stats = calculateSheetStats();
        for (Map.Entry<String, Chip> entry : typeFilterChipMap.entrySet()) {
            String type = entry.getKey();
            Chip chip = entry.getValue();
            TypeStats typeStats = stats.typeStats.get(type);
            if (typeStats != null) {
                chip.setText(getTypeFilterLabel(typeStats));
            }
        }
    }

    /**
     * Only a successful pick with data is scanned; a cancelled pick does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            scanImageFromGallery(imageUri);
        }
    }

    /**
     * Views come first because initDataView wires listeners to them. The camera starts last, so
     * the analyzer is bound only after the scanner, reader and overlay exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启用沉浸式边缘到边缘
        setupImmersiveMode();

        // 设置布局
        setContentView(R.layout.y);

        // 1. 首先初始化视图
        initViews();

        // 2. 然后初始化数据和监听器
        initDataView();

        // 3. 最后检查相机权限
        if (checkCameraPermission()) {
            startCamera();
        } else {
            showCameraPermissionRationaleAndRequest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放适配器资源
        if (continuousResultAdapter != null) {
            // Stops the adapter's executor, then the analysis thread, unbinds every camera use
            // case and closes the ML Kit client.
            continuousResultAdapter.shutdownExecutor();
        }

        // 关闭线程池
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }

        // 解绑相机
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }

        // 释放 ML Kit 扫描器资源
        if (mlKitScanner != null) {
            mlKitScanner.close();
            Log.i(TAG, "✅ ML Kit 扫描器已关闭");
        }
    }

    /**
     * Frames arriving while paused are closed undecoded because isScanning is false.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 暂停扫描动画
        isScanning = false;
        if (scannerOverlay != null) {
            scannerOverlay.stopScanning();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // A denial, or an empty result array, finishes the activity after a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授权，启动相机
                startCamera();
            } else {
                // 权限被拒绝
                Toast.makeText(this, "需要相机权限才能扫描", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Re-enables decoding on every resume, including the first, where isScanning is already true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 重新开始扫描
        isScanning = true;
        if (scannerOverlay != null) {
            scannerOverlay.startScanning();
        }
    }

    /**
     * 绑定相机用例（CameraX）
     * <p>
     * 配置两个用例：
     * 1. Preview - 相机预览用户界面
     * 2. ImageAnalysis - 扫描图像分析（只保留最新帧，ML Kit 实时分析）
     */
    private void bindCameraUseCases() {
        // 预览用例
        Preview preview = new Preview.Builder().build();
        // Needs cameraProvider, previewView and cameraExecutor to be set. The 1280x720 target
        // resolution is a preference that CameraX may match only approximately.
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // 图像分析用例（ML Kit 实时分析）
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setTargetResolution(new Size(1280, 720))
                .build();

        // The analyzer runs on the single background thread, so at most one frame is in
        // analyzeImage at a time.
        imageAnalysis.setAnalyzer(cameraExecutor, this::analyzeImage);

        // 相机选择器
        CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

        // 解绑并绑定用例
        cameraProvider.unbindAll();
        // Unbinding first keeps a repeated call from binding use cases twice. Binding to this
        // activity lets CameraX stop and start the camera with its lifecycle.
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
    }

    private void buildFilterChips(SheetStats stats) {
        if (chipFilterGroup == null) return;

        // Clears the group and both maps, then adds one chip per FilterMode in declaration order
        // (ALL, UNIQUE), then one chip per type.
        chipFilterGroup.removeAllViews();
        filterChipMap.clear();
        typeFilterChipMap.clear();

        // 全部筛选
        for (FilterMode mode : FilterMode.values()) {
            Chip chip = createFilterChip(mode, stats);
            chipFilterGroup.addView(chip);
            filterChipMap.put(mode, chip);
        }

        // 条形码类型筛选（按最近扫码时间倒序）
        if (stats.typeStats != null && !stats.typeStats.isEmpty()) {
            List<TypeStats> sortedTypes = new ArrayList<>(stats.typeStats.values());
            // Types with the newest last scan come first: a type scanned a moment ago precedes one
            // last scanned a minute earlier.
            sortedTypes.sort((t1, t2) -> Long.compare(t2.lastScanTime, t1.lastScanTime));

            for (TypeStats typeStat : sortedTypes) {
                Chip chip = createTypeFilterChip(typeStat);
                chipFilterGroup.addView(chip);
                typeFilterChipMap.put(typeStat.type, chip);
            }
        }
    }

    // 条形码类型统计内部类
    private static class TypeStats {
        /**
         * Created per type by calculateSheetStats. count includes duplicates, and uniqueCount
         * excludes them.
         */
        String type;          // 条码类型
        int count;            // 扫描次数
        int uniqueCount;      // 去重后次数
        long lastScanTime;    // 最后一次扫码时间

        TypeStats(String type, int count, long lastScanTime) {
            this.type = type;
            this.count = count;
            this.uniqueCount = 0;
            this.lastScanTime = lastScanTime;
        }
    }

    /**
     * The dialog cannot be dismissed without a choice. Declining finishes the activity, and
     * accepting asks the system, whose answer reaches onRequestPermissionsResult.
     */
    public void showCameraPermissionRationaleAndRequest() {
        // 如果已经有权限，直接启动相机
        if (checkCameraPermission()) {
            startCamera();
            return;
        }

        // 显示权限说明弹窗
        new AlertDialog.Builder(this)
                .setTitle("请求使用相机权限")
                .setMessage("扫码功能需要使用相机，用于扫描二维码或条形码。\n" +
                        "我们不会拍照、录像或保存任何影像内容。。")
                .setNegativeButton("拒绝退出", (dialog, which) -> {
                    // 拒绝时提示无法使用相机功能
                    Toast.makeText(this, "未授权相机，扫码功能将无法使用", Toast.LENGTH_SHORT).show();
                    finish();
                })
                .setPositiveButton("同意并继续", (dialog, which) -> {
                    // 用户同意后发起权限请求
                    requestCameraPermission();
                })
                .setCancelable(false)
                .show();
    }
}
