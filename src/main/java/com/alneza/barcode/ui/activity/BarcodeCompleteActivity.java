/*
 * Shows the result of a barcode generation run: it reads the generated items, barcode type, style
 * JSON and batch flag from the launching intent, fills a single or batch summary card, and writes
 * the items to history once. onCreate calls initViews, initData and initListeners in that order,
 * because initData ends in updateUI, which writes to views that initViews looked up. The save,
 * share and export buttons wrap every item with the current type and style and pass the list to
 * BarcodeExporter, whose progress callbacks drive one shared progress dialog. Rendering, PNG
 * saving, history inserts and file writing run on a single-thread executor and post results back
 * with runOnUiThread; the executor is shut down in onDestroy. History rows put unrelated data into
 * BarcodeEntity fields, so code that reads history must decode those fields the same way.
 */
package com.alneza.barcode.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.zxing.WriterException;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.alneza.barcode.R;
import com.alneza.barcode.ad.view.AdContainerView;
import com.alneza.barcode.database.entity.BarcodeEntity;
import com.alneza.barcode.model.BarcodeItemData;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;

import app.barcode.BarcodeImageGenerator;
import app.barcode.BarcodeRenderer;

import app.barcode.util.BarcodeExporter;
import app.barcode.util.BarcodeStyleJson;

import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.io.image.ImageData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;

import com.itextpdf.layout.Document;

import com.itextpdf.layout.properties.HorizontalAlignment;

import repository.BarcodeRepository;

/**
 * 条码生成完成页面
 */
public class BarcodeCompleteActivity extends AppCompatActivity {

    /**
     * View references are assigned once in initViews. updateUI and the click listeners use them,
     * so none of them may run before initViews.
     */
    private Toolbar toolbar;
    private MaterialCardView cardInfo;
    private TextView tvSingleInfo;
    private LinearLayout layoutBatchInfo;
    private TextView tvBatchName;
    private ImageView ivEditBatchName;
    private TextView tvBatchCount;
    private MaterialButton btnSaveToAlbum;
    private MaterialButton btnShare;
    private MaterialButton btnExport;
    private AdContainerView adContainer;
    
    // 生成的条码数据列表（每条数据包含：内容、注释等）
    private List<BarcodeItemData> barcodeItemsData;
    /**
     * Falls back to QR_CODE when the intent's type name is missing or is not an enum constant. Its
     * isSquareBarcode test chooses the renderer, the summary wording, the history format tag and
     * file name prefixes.
     */
    private BarcodeType barcodeType;
    /**
     * Never null after initData, because a failed parse is replaced by a default BarcodeStyle. Its
     * width, height and colors are also copied into history rows, and its JSON goes into the tag
     * field.
     */
    private BarcodeStyle currentStyle;
    /**
     * Chooses which summary layout is visible and whether history is written through
     * saveBatchToHistory or saveSingleToHistory.
     */
    private boolean isBatch;
    
    // 批次信息
    private String batchName;
    
    // 数据库仓库
    private BarcodeRepository repository;
    
    // 线程池
    private ExecutorService executorService;
    
    // 进度对话框
    private AlertDialog progressDialog;

    /**
     * The order matters: initData reads the intent and calls updateUI, which needs the views from
     * initViews, and saveToHistory needs the list from initData. History is written only when
     * savedInstanceState is null, so a recreated activity, for example after a rotation, does not
     * insert the same items again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_complete);
        
        initViews();
        initData();
        initListeners();
        
        // 保存到历史记录
        if (savedInstanceState == null) {
            saveToHistory();
        }
        loadAdHelper();

    }

    private void loadAdHelper (){
        
    }


    /**
     * Also installs the toolbar as the action bar with an up arrow. The ad load runs last, after
     * adContainer has been assigned.
     */
    private void initViews() {
        // 初始化广告显示
        adContainer = findViewById(R.id.ad_container);
        toolbar = findViewById(R.id.toolbar);
        cardInfo = findViewById(R.id.card_info);
        tvSingleInfo = findViewById(R.id.tv_single_info);
        layoutBatchInfo = findViewById(R.id.layout_batch_info);
        tvBatchName = findViewById(R.id.tv_batch_name);
        ivEditBatchName = findViewById(R.id.iv_edit_batch_name);
        tvBatchCount = findViewById(R.id.tv_batch_count);
        btnSaveToAlbum = findViewById(R.id.btn_save_to_album);
        btnShare = findViewById(R.id.btn_share);
        btnExport = findViewById(R.id.btn_export);
        
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }


        // 设置导航栏点击事件
        toolbar.setNavigationOnClickListener(v -> {
            // Up navigation finishes at once. Tasks already queued on the executor still run,
            // because shutdown in onDestroy stops new work but lets submitted tasks complete.
            finish();
        });

        loadAdSettings();

    }

    /**
     * 加载广告设置
     */
    private void loadAdSettings() {
        Log.d("QRCodeGenerate", "开始加载广告设置");
        
        // Must run after adContainer is found in initViews, which is why initViews calls it last.
        adContainer.loadNativeAdFull(
                "YOUR_AD_SLOT_ID", 
                true,
                null
        );
        
    }

    /**
     * Reads four intent extras, each with a fallback: a missing item list becomes an empty list, a
     * missing or unknown type becomes QR_CODE, an unparsable style becomes a default BarcodeStyle,
     * and a missing is_batch means single mode. The default batch name is set before updateUI
     * because the batch label displays it.
     */
    private void initData() {
        repository = new BarcodeRepository(this);
        // With one worker thread, tasks run strictly in submission order. For example, the history
        // save queued from onCreate finishes before a later PDF export starts rendering its
        // bitmaps.
        executorService = Executors.newSingleThreadExecutor();
        
        Intent intent = getIntent();
        // 接收条码数据列表
        barcodeItemsData = intent.getParcelableArrayListExtra("barcode_items_data");
        if (barcodeItemsData == null) {
            barcodeItemsData = new ArrayList<>();
        }
        
        String typeName = intent.getStringExtra("barcode_type");
        // valueOf throws NullPointerException for a null name and IllegalArgumentException for an
        // unknown one. The broad catch turns both into the QR_CODE default.
        try {
            barcodeType = BarcodeType.valueOf(typeName);
        } catch (Exception e) {
            barcodeType = BarcodeType.QR_CODE;
        }
        
        // 解析样式对象
        String styleJson = intent.getStringExtra("style_json");
        currentStyle = BarcodeStyleJson.parseStyle(styleJson);
        if (currentStyle == null) {
            currentStyle = new BarcodeStyle();
        }
        
        isBatch = intent.getBooleanExtra("is_batch", false);
        
        // 生成默认批次名称
        batchName = generateDefaultBatchName();
        
        // 更新UI
        updateUI();
    }
    
    /**
     * 生成默认批次名称
     */
    private String generateDefaultBatchName() {
        // The name has minute precision, so two batches generated within the same minute get the
        // same default name until the user edits it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String timeStr = sdf.format(new Date());
        return "批量生成 " + timeStr;
    }

    /**
     * Example: a batch of 25 square items shows 共 25 个二维码 under the batch name. Single mode always
     * shows a count of 1, whatever the list holds, and hides the batch row and its edit icon.
     */
    private void updateUI() {
        if (isBatch) {
            // 批量生成
            tvSingleInfo.setVisibility(View.GONE);
            layoutBatchInfo.setVisibility(View.VISIBLE);
            
            // 显示批次信息
            tvBatchName.setText(batchName);
            tvBatchCount.setText("共 " + barcodeItemsData.size() + " 个" + getBarcodeTypeName());
        } else {
            // 单个生成
            tvSingleInfo.setVisibility(View.VISIBLE);
            layoutBatchInfo.setVisibility(View.GONE);
            tvSingleInfo.setText("已生成 1 个" + getBarcodeTypeName());
        }
    }
    
    /**
     * 获取条码类型名称
     */
    private String getBarcodeTypeName() {
        // The same isSquareBarcode test selects the QR renderer in generateBarcodeBitmap, so the
        // wording and the drawn image always agree.
        return barcodeType.isSquareBarcode() ? "二维码" : "条形码";
    }

    private void initListeners() {
        // 编辑批次名称
        ivEditBatchName.setOnClickListener(v -> showEditBatchNameDialog());
        
        // 保存到相册
        btnSaveToAlbum.setOnClickListener(v -> saveToAlbum());
        
        // 分享
        btnShare.setOnClickListener(v -> shareBarcodes());
        
        // 导出
        btnExport.setOnClickListener(v -> showExportOptions());
    }

    /**
     * 显示编辑批次名称对话框
     */
    private void showEditBatchNameDialog() {
        // The cursor starts at the end of the current name. Blank or whitespace-only input is
        // ignored, so the previous name stays. History rows that are already built keep the name
        // that was read when the executor created them, because saveBatchToHistory reads the field
        // at that moment.
        EditText etName = new EditText(this);
        etName.setText(batchName);
        etName.setSelection(batchName.length());
        
        new AlertDialog.Builder(this)
            .setTitle("编辑批次名称")
            .setView(etName)
            .setPositiveButton("确定", (dialog, which) -> {
                String newName = etName.getText().toString().trim();
                if (!TextUtils.isEmpty(newName)) {
                    batchName = newName;
                    tvBatchName.setText(batchName);
                }
            })
            .setNegativeButton("取消", null)
            .show();
    }

    /**
     * 保存到相册
     */
    private void saveToAlbum() {
        // 转换为ItemBarcodeData列表
        List<BarcodeExporter.ItemBarcodeData> itemDataList = new ArrayList<>();
        // Each generated item is wrapped with the same type and style, in list order. The share
        // and export paths build the same list.
        for (BarcodeItemData item : barcodeItemsData) {
            itemDataList.add(new BarcodeExporter.ItemBarcodeData(item, barcodeType, currentStyle));
        }
        
        // Progress messages reuse or create the shared progress dialog, and onDismiss closes it.
        // The exporter decides when each callback fires.
        BarcodeExporter.saveBarcodes(this, itemDataList, new BarcodeExporter.ProgressListener() {
            @Override
            public void onProgress(String message) {
                showProgressDialog(message);
            }

            @Override
            public void onDismiss() {
                dismissProgressDialog();
            }
        });
    }
    
    /**
     * 显示进度对话框
     */
    private void showProgressDialog(String message) {
        // When a dialog is already showing, only its message is replaced, so repeated progress
        // calls never stack dialogs. It is not cancelable, so every show must be matched by a
        // dismissProgressDialog call.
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
    
    /**
     * 关闭进度对话框
     */
    private void dismissProgressDialog() {
        // Does nothing when no dialog was ever created or it is already hidden. This lets every
        // finishing path, and onDestroy, call it without checking.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 分享条码
     */
    private void shareBarcodes() {
        // 转换为ItemBarcodeData列表
        List<BarcodeExporter.ItemBarcodeData> itemDataList = new ArrayList<>();
        for (BarcodeItemData item : barcodeItemsData) {
            itemDataList.add(new BarcodeExporter.ItemBarcodeData(item, barcodeType, currentStyle));
        }
        
        // Uses the same item wrapping and progress wiring as saveToAlbum. Only the exporter entry
        // point differs.
        BarcodeExporter.shareBarcodes(this, itemDataList, new BarcodeExporter.ProgressListener() {
            @Override
            public void onProgress(String message) {
                showProgressDialog(message);
            }

            @Override
            public void onDismiss() {
                dismissProgressDialog();
            }
        });
    }


    /**
     * 显示导出选项
     */
    private void showExportOptions() {
        // 转换为ItemBarcodeData列表
        List<BarcodeExporter.ItemBarcodeData> itemDataList = new ArrayList<>();
        for (BarcodeItemData item : barcodeItemsData) {
            itemDataList.add(new BarcodeExporter.ItemBarcodeData(item, barcodeType, currentStyle));
        }
        
        // 生成默认文件名
        String defaultFileName = BarcodeExporter.buildExportFileName(itemDataList, isBatch);
        
        // 创建自定义对话框
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_export_file_name, null);
        EditText etFileName = dialogView.findViewById(R.id.et_file_name);
        ImageView ivClear = dialogView.findViewById(R.id.iv_clear);
        
        etFileName.setText(defaultFileName);
        etFileName.setSelection(defaultFileName.length());
        
        // 点击图标时聚焦输入框并将光标移到末尾
        ivClear.setOnClickListener(v -> {
            // Despite its id, the icon does not clear the text. It only focuses the field and
            // moves the cursor to the end.
            etFileName.requestFocus();
            etFileName.setSelection(etFileName.getText().length());
        });
        
        // The positive button gets no listener here. A listener given through the builder would
        // always close the dialog, even when the name is empty.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle("选择导出格式")
            .setView(dialogView)
            .setPositiveButton("下一步", null)  // 先设置为null，稍后重写点击事件
            .setNegativeButton("取消", null)
            .create();
            
        // 重写按钮点击事件，避免自动关闭
        alertDialog.setOnShowListener(dialog -> {
            // The button exists once the dialog is shown, so the listener is attached in onShow.
            // Replacing the button's click listener removes the automatic dismiss, so an empty
            // name leaves the dialog open and only shows a toast.
            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                String fileName = etFileName.getText().toString().trim();
                if (TextUtils.isEmpty(fileName)) {
                    Toast.makeText(this, "请输入文件名", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                alertDialog.dismiss();
                // The dialog closes first, then the trimmed name and the wrapper list built above
                // go to the export step.
                showExportFormatSelector(itemDataList, fileName);
            });
        });
        
        alertDialog.show();
    }
    
    /**
     * 显示导出格式选择器
     */
    private void showExportFormatSelector(List<BarcodeExporter.ItemBarcodeData> itemDataList, String fileName) {
        BarcodeExporter.ProgressListener progressListener = new BarcodeExporter.ProgressListener() {
            @Override
            public void onProgress(String message) {
                showProgressDialog(message);
            }

            @Override
            public void onDismiss() {
                dismissProgressDialog();
            }
        };
        
        // On success, the URI, name and MIME type returned by the exporter open the save-or-share
        // dialog. On error, the exporter's message is shown as a short toast.
        BarcodeExporter.exportBarcodes(
            this,
            itemDataList,
            fileName,
            new BarcodeExporter.ResultCallback() {
                @Override
                public void onSuccess(Uri fileUri, String fileName, String mimeType) {
                    showSaveOrShareDialog(fileUri, fileName, mimeType);
                }

                @Override
                public void onError(String errorMessage) {
                    Toast.makeText(BarcodeCompleteActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        );
    }

    /**
     * 导出为TXT文件（每行一条内容）
     */
    private void exportToTxt(String fileName) {
        // The progress dialog appears only for more than 20 items: 21 items show it, 20 do not.
        // Every outcome below still calls dismissProgressDialog, which does nothing when no dialog
        // was shown.
        if (barcodeItemsData.size() > 20) {
            showProgressDialog("正在导出...");
        }
        
        executorService.execute(() -> {
            try {
                Uri fileUri;
                // On API 29 and later the file is inserted into MediaStore Downloads, so no direct
                // file path is needed. Older versions write straight into the public Downloads
                // directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put("_display_name", fileName);
                    values.put("mime_type", "text/plain");
                    values.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                    fileUri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                    // insert can return null. In that case nothing is written, and the null
                    // fileUri leads to the cannot-create-file toast below.
                    if (fileUri != null) {
                        try (OutputStream os = getContentResolver().openOutputStream(fileUri)) {
                            for (BarcodeItemData itemData : barcodeItemsData) {
                                // Writes each item's content plus a newline in UTF-8. Content that
                                // itself contains newlines therefore spans several lines of the
                                // file.
                                os.write((itemData.content + "\n").getBytes("UTF-8"));
                            }
                        }
                    }
                } else {
                    File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    if (!downloadDir.exists()) {
                        downloadDir.mkdirs();
                    }
                    File file = new File(downloadDir, fileName);
                    FileOutputStream fos = new FileOutputStream(file);
                    for (BarcodeItemData itemData : barcodeItemsData) {
                        fos.write((itemData.content + "\n").getBytes("UTF-8"));
                    }
                    fos.close();
                    fileUri = Uri.fromFile(file);
                }
                
                // The URI is copied to an effectively final local so the UI-thread lambda can
                // capture it.
                if (fileUri != null) {
                    Uri resultUri = fileUri;
                    runOnUiThread(() -> {
                        dismissProgressDialog();
                        showSaveOrShareDialog(resultUri, fileName, "text/plain");
                    });
                } else {
                    runOnUiThread(() -> {
                        dismissProgressDialog();
                        Toast.makeText(this, "导出失败：无法创建文件", Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    Toast.makeText(this, "导出失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * 导出为CSV文件（带BOM，便于表格软件识别UTF-8）
     */
    private void exportToCsv(String fileName) {
        if (barcodeItemsData.size() > 20) {
            showProgressDialog("正在导出...");
        }
        
        executorService.execute(() -> {
            try {
                Uri fileUri;
                // The branch order is the reverse of exportToTxt, but the split is the same:
                // direct file write below API 29, MediaStore Downloads from API 29 on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    if (!downloadDir.exists()) {
                        downloadDir.mkdirs();
                    }
                    File file = new File(downloadDir, fileName);
                    FileOutputStream fos = new FileOutputStream(file);
                    OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
                    // Writing the character 0xFEFF through a UTF-8 writer emits the UTF-8 byte
                    // order mark. Spreadsheet programs use it to detect the encoding.
                    writer.write(0xFEFF);
                    writer.write("序号,内容,类型\n");
                    for (int i = 0; i < barcodeItemsData.size(); i++) {
                        BarcodeItemData itemData = barcodeItemsData.get(i);
                        // Each row has a 1-based index, the content in quotes with inner quotes
                        // doubled, and the type's display name. Example: item 3 with content say
                        // "hi" becomes 3,"say ""hi""", followed by the display name.
                        writer.write(String.format("%d,\"%s\",%s\n", i + 1,
                                itemData.content.replace("\"", "\"\""), barcodeType.getDisplayName()));
                    }
                    // Closing the writer already flushes and closes fos. The fos.close that
                    // follows repeats a close on the same stream.
                    writer.close();
                    fos.close();
                    fileUri = Uri.fromFile(file);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("_display_name", fileName);
                    values.put("mime_type", "text/csv");
                    values.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                    fileUri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                    if (fileUri != null) {
                        try (OutputStream os = getContentResolver().openOutputStream(fileUri);
                             OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8")) {
                            writer.write(0xFEFF);
                            writer.write("序号,内容,类型\n");
                            for (int i = 0; i < barcodeItemsData.size(); i++) {
                                BarcodeItemData itemData = barcodeItemsData.get(i);
                                writer.write(String.format("%d,\"%s\",%s\n", i + 1,
                                        itemData.content.replace("\"", "\"\""), barcodeType.getDisplayName()));
                            }
                        }
                    }
                }
                
                // From API 29 on, content observers of the inserted URI are notified. Older
                // versions ask the media scanner to index the file at the same Downloads path
                // written above.
                if (fileUri != null) {
                    // 通知系统刷新媒体库
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        getContentResolver().notifyChange(fileUri, null);
                    } else {
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                        if (file.exists()) {
                            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()},
                                    new String[]{"text/csv"}, null);
                        }
                    }
                    Uri resultUri = fileUri;
                    runOnUiThread(() -> {
                        dismissProgressDialog();
                        showSaveOrShareDialog(resultUri, fileName, "text/csv");
                    });
                } else {
                    runOnUiThread(() -> {
                        dismissProgressDialog();
                        Toast.makeText(this, "导出失败：无法创建文件", Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    Toast.makeText(this, "导出失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * 导出为XLSX文件
     */
    private void exportToXlsx(String fileName) {
        Toast.makeText(this, "XLSX导出功能开发中", Toast.LENGTH_SHORT).show();
    }

    /**
     * 导出为PDF文件
     */
    private void exportToPdf(String fileName) {
        // Unlike TXT and CSV, the dialog is shown for any item count, because every item is
        // rendered to a bitmap again during export.
        showProgressDialog("正在导出PDF，请稍候...");
        
        executorService.execute(() -> {
            try {
                Uri fileUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put("_display_name", fileName);
                    values.put("mime_type", "application/pdf");
                    values.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                    fileUri = getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                    if (fileUri != null) {
                        try (OutputStream os = getContentResolver().openOutputStream(fileUri)) {
                            // The PDF is written into the MediaStore stream, and
                            // try-with-resources closes that stream after the document is
                            // finished.
                            generatePdfFromBitmaps(os);
                        }
                    }
                } else {
                    File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    if (!downloadDir.exists()) {
                        downloadDir.mkdirs();
                    }
                    File file = new File(downloadDir, fileName);
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        generatePdfFromBitmaps(fos);
                    }
                    fileUri = Uri.fromFile(file);
                }
                
                if (fileUri != null) {
                    Uri resultUri = fileUri;
                    runOnUiThread(() -> {
                        dismissProgressDialog();
                        showSaveOrShareDialog(resultUri, fileName, "application/pdf");
                    });
                } else {
                    runOnUiThread(() -> {
                        dismissProgressDialog();
                        Toast.makeText(this, "导出失败：无法创建文件", Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    dismissProgressDialog();
                    Toast.makeText(this, "导出失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * 将所有条码图片写入PDF（图片超出页面宽度时等比缩放）
     */
    private void generatePdfFromBitmaps(OutputStream outputStream) {
        // Runs on the executor thread. Each item is rendered again with generateBarcodeBitmap
        // rather than read back from saved PNGs. Items whose bitmap is null are skipped, and the
        // PDF simply has fewer images.
        PdfWriter pdfWriter = new PdfWriter(outputStream);
        PdfDocument pdfDocument = new PdfDocument(pdfWriter);
        Document document = new Document(pdfDocument);
        // Margins are 20 points on every side, which is why 40 is subtracted from the page width
        // below.
        document.setMargins(20.0f, 20.0f, 20.0f, 20.0f);
        
        for (int i = 0; i < barcodeItemsData.size(); i++) {
            Bitmap bitmap = generateBarcodeBitmap(barcodeItemsData.get(i));
            if (bitmap != null) {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] imageBytes = baos.toByteArray();
                    baos.close();
                    
                    ImageData imageSource = ImageDataFactory.create(imageBytes);
                    Image image = new Image(imageSource);
                    
                    // 可用宽度 = 页面宽度 - 左右边距
                    float maxWidth = document.getPdfDocument().getDefaultPageSize().getWidth() - 40.0f;
                    // Only images wider than the usable width are scaled, and they keep their
                    // aspect ratio. Example: with iText's default A4 page, 595 points wide, the
                    // usable width is 555, so an 800 by 400 image becomes 555 by 277.5. Narrower
                    // images keep their own size.
                    float imageWidth = image.getImageWidth();
                    float imageHeight = image.getImageHeight();
                    if (imageWidth > maxWidth) {
                        image.setWidth(maxWidth);
                        image.setHeight(imageHeight * (maxWidth / imageWidth));
                    }
                    image.setHorizontalAlignment(HorizontalAlignment.CENTER);
                    document.add(image);
                    
                    // A blank paragraph separates consecutive images, and none is added after the
                    // last one.
                    if (i < barcodeItemsData.size() - 1) {
                        document.add(new Paragraph("\n"));
                    }
                    bitmap.recycle();
                } catch (Exception e) {
                    // A failure on one image is only printed, and the loop continues with the next
                    // item.
                    e.printStackTrace();
                }
            }
        }
        // Closing the document writes the PDF's closing structures. Without this the output would
        // be incomplete.
        document.close();
    }

    /**
     * 保存到历史记录（根据is_batch字段判断）
     */
    private void saveToHistory() {
        // An empty list writes no rows and shows no toast.
        if (barcodeItemsData.isEmpty()) return;
        
        if (isBatch) {
            // 批量生成，使用相同的uuid
            saveBatchToHistory();
        } else {
            // 单个生成
            saveSingleToHistory();
        }
    }
    
    /**
     * 保存单个条码到历史记录
     */
    private void saveSingleToHistory() {
        // Only the first item is saved, whatever the list size, which matches the fixed count of 1
        // in updateUI.
        BarcodeItemData itemData = barcodeItemsData.get(0);
        executorService.execute(() -> {
            Bitmap bitmap = generateBarcodeBitmap(itemData);
            if (bitmap != null) {
                String imagePath = saveBitmapToFile(bitmap, itemData.content);
                bitmap.recycle();
                
                // Passing 0 for index and total marks a non-batch entry. Batch rows get their
                // position through setColorIndex and setBatchSize instead.
                BarcodeEntity entity = createBarcodeEntity(itemData, 0, 0);
                // The format field holds the PNG path. The row is inserted only when rendering
                // succeeded.
                entity.setFormat(imagePath);
                
                // The callback's result is cast to Long, so the repository must deliver a Long row
                // id.
                repository.insert(entity, result -> {
                    runOnUiThread(() -> {
                        long id = (Long) result;
                    });
                });
            }
        });
    }
    
    /**
     * 批量保存条码到历史记录（使用相同的batchId）
     */
    private void saveBatchToHistory() {
        // 生成批次ID，同一次批量生成的条码使用相同的batchId
        String batchId = UUID.randomUUID().toString();
        // This tag goes into the extra field of every row in the batch and tells square and linear
        // codes apart when history is read.
        String fileFormat = barcodeType.isSquareBarcode() ? "QRCODE" : "BARCODE";
        int totalCount = barcodeItemsData.size();
        
        // 如果数量较多，显示进度对话框
        if (totalCount > 10) {
            showProgressDialog("正在保存到历史记录...");
        }
        
        // One-element arrays let the lambdas update the counts. Every update happens inside
        // runOnUiThread, so the counts are only ever changed on the main thread.
        int[] successCount = {0};
        int[] failCount = {0};
        
        // The whole batch is one executor task, so items are rendered, saved and inserted one
        // after another. Unlike the single path, a row is inserted even when rendering fails, with
        // a null path in the format field, so totalCount callbacks are still expected.
        executorService.execute(() -> {
            for (int i = 0; i < barcodeItemsData.size(); i++) {
                final int index = i;
                BarcodeItemData itemData = barcodeItemsData.get(i);
                Bitmap bitmap = generateBarcodeBitmap(itemData);
                String imagePath = null;
                
                if (bitmap != null) {
                    imagePath = saveBitmapToFile(bitmap, itemData.content);
                    bitmap.recycle();
                }
                
                final String finalImagePath = imagePath;
                // createBarcodeEntity fills the content and style fields. The batch-specific
                // values set below must come after it because they overwrite fields on the same
                // entity.
                BarcodeEntity entity = createBarcodeEntity(itemData, index + 1, totalCount);
                
                entity.setFormat(finalImagePath);        // format字段存储文件路径
                entity.setImagePath(batchId);            // imagePath字段存储批次ID
                entity.setThumbnailPath(batchName);      // thumbnailPath字段存储批次名称
                entity.setDisplayText("BATCH_GENERATE"); // 标识这是批量生成的
                entity.setExtra(fileFormat);             // extra字段存储文件格式
                entity.setColorIndex(index + 1);                    // 在批次中的位置
                entity.setBatchSize(totalCount);         // 批次总数
                
                repository.insert(entity, result -> {
                    runOnUiThread(() -> {
                        long id = (Long) result;
                        // Only a positive row id counts as success. Any other value is counted as
                        // a failure.
                        if (id > 0) {
                            successCount[0]++;
                        } else {
                            failCount[0]++;
                        }
                        
                        // 检查是否全部完成
                        if (successCount[0] + failCount[0] >= totalCount) {
                            dismissProgressDialog();
                            String message = "已保存 " + successCount[0] + " 条到历史记录";
                            if (failCount[0] > 0) {
                                message += "，失败 " + failCount[0] + " 条";
                            }
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                });
            }
        });
    }
    
    /**
     * 保存Bitmap到文件并返回路径
     */
    private String saveBitmapToFile(Bitmap bitmap, String code) {
        // Saves into the app's own external Pictures folder under Barcodes. Every character
        // outside ASCII letters and digits becomes an underscore, so A-1 b becomes A_1_b and the
        // file is Barcode_A_1_b_ plus the millisecond time plus .png. Any exception returns null,
        // which callers store as the path.
        try {
            // 创建保存目录
            File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Barcodes");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            
            // 创建文件名
            String fileName = "Barcode_" + code.replaceAll("[^a-zA-Z0-9]", "_") + "_" + 
                             System.currentTimeMillis() + ".png";
            File file = new File(dir, fileName);
            
            // 保存图片
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存Bitmap到系统相册
     */
    private boolean saveBitmapToGallery(Bitmap bitmap, String code) {
        // The file prefix and folder follow the same isSquareBarcode test. Below API 29 the PNG is
        // written directly into the public Pictures folder and a scan broadcast is sent. From API
        // 29 on, the image is inserted through MediaStore under Pictures/<folder>. It returns
        // false when the insert gives no URI or when anything throws.
        try {
            String fileName = (barcodeType.isSquareBarcode() ? "QRCode_" : "Barcode_")
                    + code.replaceAll("[^a-zA-Z0-9]", "_") + "_" + System.currentTimeMillis() + ".png";
            String folderName = barcodeType.isSquareBarcode() ? "QRCodes" : "Barcodes";
            
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                
                // 通知相册扫描新文件
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                scanIntent.setData(Uri.fromFile(file));
                sendBroadcast(scanIntent);
                return true;
            }
            
            ContentValues values = new ContentValues();
            values.put("_display_name", fileName);
            values.put("mime_type", "image/png");
            values.put("relative_path", Environment.DIRECTORY_PICTURES + "/" + folderName);
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 创建条码实体
     */
    private BarcodeEntity createBarcodeEntity(BarcodeItemData itemData, int index, int total) {
        // Field mapping: note holds the content, content holds the enum name, title holds the
        // detected content kind, and category is GENERATE. Width, height and colors go into
        // numeric fields, and the full style JSON goes into tag, so one row can rebuild the style.
        BarcodeEntity entity = new BarcodeEntity();
        
        // 基本信息
        entity.setNote(itemData.content);                            // 条码内容存储到note字段
        entity.setContent(barcodeType.name());                      // 条码类型名称
        entity.setTitle(detectContentType(itemData.content));       // 内容类型
        entity.setCategory("GENERATE");                              // 分类
        
        // 样式相关信息（复用字段）
        entity.setScale(currentStyle.getWidth());                   // 条码宽度
        entity.setErrorLevel(currentStyle.getHeight());             // 条码高度
        entity.setScanCount(currentStyle.getForegroundColor());     // 前景色
        entity.setSortOrder(currentStyle.getBackgroundColor());     // 背景色
        
        // 序列化样式设置到tag字段
        String tagJson = BarcodeStyleJson.serializeStyle(currentStyle);
        entity.setTag(tagJson);
        
        return entity;
    }
    
    /**
     * 检测内容类型
     */
    private String detectContentType(String content) {
        // The checks run in order and the first match wins. 123-4567 has 8 characters of digits
        // and dashes and returns PHONE. 12345 fails the length rule of at least 7 and falls
        // through to TEXT. EMAIL requires a dot and a top-level domain of at least two letters.
        // The WIFI prefix matches only in all-caps or all-lowercase form.
        if (content == null || content.isEmpty()) return "TEXT";
        
        if (content.startsWith("http://") || content.startsWith("https://") || content.startsWith("www.")) {
            return "URL";
        } else if (content.matches("^[+]?[0-9\\-\\s()]+$") && content.length() >= 7) {
            return "PHONE";
        } else if (content.contains("@") && content.matches("^[\\w\\.-]+@[\\w\\.-]+\\.[a-zA-Z]{2,}$")) {
            return "EMAIL";
        } else if (content.startsWith("WIFI:") || content.startsWith("wifi:")) {
            return "WIFI";
        } else if (content.startsWith("geo:") || content.startsWith("http://maps.") || content.startsWith("https://maps.")) {
            return "LOCATION";
        } else if (content.startsWith("BEGIN:VCARD")) {
            return "VCARD";
        } else {
            return "TEXT";
        }
    }
    
    /**
     * 生成条码Bitmap
     */
    private Bitmap generateBarcodeBitmap(BarcodeItemData itemData) {
        // Square types go through the QR renderer with the style. Other types use the linear
        // generator, which also receives the item's description. Only WriterException is caught
        // and turned into null. Callers treat null as "no image" by skipping the item or storing a
        // null path.
        try {
            if (barcodeType.isSquareBarcode()) {
                // 二维码
                return BarcodeRenderer.encodeQrCode(itemData.content, currentStyle);
            } else {
                // 条形码
                return BarcodeImageGenerator.createBarcodeWithContent(
                    itemData.content,
                    barcodeType,
                    currentStyle,
                        itemData.description
                );
            }
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 显示保存或分享选项
     */
    private void showSaveOrShareDialog(Uri fileUri, String fileName, String mimeType) {
        // The file already exists when this dialog opens, so both save buttons only show a toast.
        // The save-and-share button also starts sharing through BarcodeExporter, and the negative
        // button just closes the dialog.
        new AlertDialog.Builder(this)
            .setTitle("导出成功")
            .setMessage("文件已生成：" + fileName + "\n\n选择操作：")
            .setPositiveButton("保存并分享", (dialog, which) -> {
                Toast.makeText(this, "文件已保存到下载目录", Toast.LENGTH_SHORT).show();
                shareFile(fileUri, mimeType);
            })
            .setNeutralButton("保存到本地", (dialog, which) -> {
                Toast.makeText(this, "文件已保存到下载目录", Toast.LENGTH_SHORT).show();
            })
            .setNegativeButton("确定", null)
            .show();
    }
    
    /**
     * 分享文件
     */
    private void shareFile(Uri fileUri, String mimeType) {
        BarcodeExporter.shareFile(this, fileUri, mimeType);
    }





    /**
     * shutdown refuses new tasks but lets queued ones finish. The progress dialog is dismissed so
     * it does not outlive its activity window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            executorService.shutdown();
        }
        dismissProgressDialog();
    }
}
