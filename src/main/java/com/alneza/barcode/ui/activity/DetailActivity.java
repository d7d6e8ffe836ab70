/*
 * Shows one stored barcode record chosen by the "entity_id" intent extra, and lets the user edit,
 * regenerate, save, share, export or copy it. The record is fetched through the repository, then
 * updateUI fills the text views and loadBarcodeImage draws the image on a single-thread executor,
 * either from the PNG path kept in the entity's format field or by rendering again from its stored
 * style. Editing checks the new content in a dialog, renders and writes a new PNG on the worker,
 * copies the style back into the entity and persists it before refreshing the screen.
 * currentEntity is the shared state: it stays null until loading finishes, and each action returns
 * early while it is null.
 */
package com.alneza.barcode.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.alneza.barcode.R;
import com.alneza.barcode.ad.view.AdContainerView;
import com.alneza.barcode.database.entity.BarcodeEntity;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;
import com.alneza.barcode.ui.adapter.HistoryAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.barcode.BarcodeImageGenerator;
import app.barcode.BarcodeRenderer;

import repository.BarcodeRepository;

import app.barcode.util.BarcodeExporter;
import app.barcode.util.BarcodeStyleJson;
import app.barcode.util.ClipboardPaster;

public class DetailActivity extends AppCompatActivity {
    
    private BarcodeRepository repository;
    /**
     * Single thread, so image loads and entity updates run one at a time in the order they are
     * submitted.
     */
    private ExecutorService executorService;
    /**
     * Filled only by the findById callback and edited in place by the edit dialog; every button
     * handler checks it for null first.
     */
    private BarcodeEntity currentEntity;
    /**
     * Used here only to clear its thumbnail cache after an update, so lists that show this record
     * draw the new image.
     */
    private HistoryAdapter adapter;
    
    private Toolbar toolbar;
    private ImageView ivBarcode;
    private TextView tvContent;
    private TextView tvNote;
    private TextView tvType;
    private MaterialButton btnEdit;
    private MaterialButton btnRegenerate;
    private MaterialButton btnSaveToPhone;
    private MaterialButton btnShare;
    private MaterialButton btnExport;
    private MaterialButton btnCopy;
    private ProgressBar progressBar;
    private AdContainerView adContainer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        
        // 获取Intent中的实体ID
        long entityId = getIntent().getLongExtra("entity_id", -1);
        // getLongExtra returns the -1 default when the extra is missing, and the activity closes;
        // the return keeps the setup below from running on a finishing activity.
        if (entityId == -1) {
            Toast.makeText(this, "无效的记录ID", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        // Created before loadEntity because updateUI, reached from the load callback, submits
        // image work to it.
        executorService = Executors.newSingleThreadExecutor();
        repository = new BarcodeRepository(this);
        adapter = new HistoryAdapter(this);
        
        // initViews must run first, since setupToolbar and setupButtons use the views it finds.
        initViews();
        setupToolbar();
        setupButtons();
        loadEntity(entityId);
    }
    
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        ivBarcode = findViewById(R.id.iv_barcode);
        tvContent = findViewById(R.id.tv_content);
        tvNote = findViewById(R.id.tv_note);
        tvType = findViewById(R.id.tv_type);
        
        btnEdit = findViewById(R.id.btn_edit);
        btnRegenerate = findViewById(R.id.btn_regenerate);
        btnSaveToPhone = findViewById(R.id.btn_save_to_phone);
        btnShare = findViewById(R.id.btn_share);
        btnExport = findViewById(R.id.btn_export);
        btnCopy = findViewById(R.id.btn_copy);
        
        progressBar = findViewById(R.id.progress_bar);
        adContainer = findViewById(R.id.ad_container);
        
        // 加载广告设置
        loadAdSettings();
    }
    
    private void loadAdSettings() {
        Log.d("QRCodeGenerate", "开始加载广告设置");
        // No listener is passed, so ad events on this screen are not observed.
        adContainer.loadNativeAdFull("YOUR_DETAIL_AD_CODE_ID", true , null);
    }
    
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("条码详情");
        }
        
        // The navigation arrow simply finishes this activity and returns to whichever screen
        // started it.
        toolbar.setNavigationOnClickListener(v -> finish());
    }
    
    private void setupButtons() {
        btnEdit.setOnClickListener(v -> editItem());
        btnRegenerate.setOnClickListener(v -> regenerateItem());
        btnSaveToPhone.setOnClickListener(v -> saveItemToPhone());
        btnShare.setOnClickListener(v -> shareItem());
        btnExport.setOnClickListener(v -> exportItem());
        btnCopy.setOnClickListener(v -> copyItem());
    }
    
    private void loadEntity(long entityId) {
        progressBar.setVisibility(View.VISIBLE);
        
        // Every view change is posted with runOnUiThread, so it lands on the main thread whichever
        // thread runs the callback.
        repository.findById(entityId, entity -> {
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                
                // A missing record shows a message and closes the screen, so currentEntity is
                // never set.
                if (entity == null) {
                    Toast.makeText(this, "记录不存在", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                
                this.currentEntity = entity;
                updateUI();
            });
        });
    }
    
    private void updateUI() {
        if (currentEntity == null) return;
        
        // 更新内容
        tvContent.setText(currentEntity.getNote());
        // 备注保存在 location 中
        tvNote.setText(currentEntity.getLocation());
        
        // 更新类型
        try {
            // Any exception here, including a null result from fromCode, falls back to showing the
            // raw stored type code.
            BarcodeType type = BarcodeType.fromCode(currentEntity.getBarcodeType());
            tvType.setText(type.getDisplayName());
        } catch (Exception e) {
            tvType.setText(currentEntity.getBarcodeType());
        }
        
        // 加载条码图片
        loadBarcodeImage();
    }
    
    private void loadBarcodeImage() {
        // Decoding and rendering run off the main thread; only the final setImageBitmap or the
        // toast is posted back.
        executorService.execute(() -> {
            Bitmap bitmap = null;
            
            // 首先尝试从文件加载图片
            if (!TextUtils.isEmpty(currentEntity.getFormat())) {
                // The format field holds the absolute PNG path written by saveBitmapToFile, or
                // null when that write failed.
                File imageFile = new File(currentEntity.getFormat());
                if (imageFile.exists()) {
                    // decodeFile gives null for an unreadable file, which sends control to the
                    // render branch below.
                    bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                }
            }
            
            // 如果文件不存在或加载失败，重新生成条码
            if (bitmap == null) {
                try {
                    BarcodeType type = BarcodeType.fromCode(currentEntity.getBarcodeType());
                    BarcodeStyle style = BarcodeStyleJson.parseStyle(currentEntity.getStyleJson());
                    // A null style from parsing, for example when no JSON is stored, is replaced
                    // by one built from the entity's own width, height and colours.
                    if (style == null) {
                        style = createDefaultStyle();
                    }
                    
                    // Square types go through encodeQrCode, and all others through createBarcode,
                    // which also receives the type.
                    if (type.isSquareBarcode()) {
                        bitmap = BarcodeRenderer.encodeQrCode(currentEntity.getNote(), style);
                    } else {
                        bitmap = BarcodeImageGenerator.createBarcode(currentEntity.getNote(), type, style);
                    }
                } catch (Exception e) {
                    // A rendering failure leaves bitmap null, and the user sees the load-failure
                    // toast.
                    e.printStackTrace();
                }
            }
            
            final Bitmap finalBitmap = bitmap;
            runOnUiThread(() -> {
                if (finalBitmap != null) {
                    ivBarcode.setImageBitmap(finalBitmap);
                } else {
                    Toast.makeText(this, "无法加载条码图片", Toast.LENGTH_SHORT).show();
                }
            });
        });
    }
    
    /**
     * Opens the QR or linear editor preloaded with this record's type name, its content as a
     * one-element "contents" array and its style JSON, so a new code can be made from it.
     */
    private void regenerateItem() {
        if (currentEntity == null) return;
        
        try {
            BarcodeType type = BarcodeType.fromCode(currentEntity.getBarcodeType());
            String[] contents = new String[]{currentEntity.getNote()};
            String styleJson = currentEntity.getStyleJson();
            
            // A blank stored style is replaced by the serialized default style, so the editor
            // always receives a "style_json" extra.
            if (styleJson == null || styleJson.trim().isEmpty()) {
                BarcodeStyle defaultStyle = createDefaultStyle();
                styleJson = BarcodeStyleJson.serializeStyle(defaultStyle);
            }
            
            Intent intent;
            if (type.isSquareBarcode()) {
                intent = new Intent(this, QRCodeEditActivity.class);
            } else {
                intent = new Intent(this, BarcodeEditActivity.class);
            }
            
            intent.putExtra("barcode_type", type.name());
            intent.putExtra("contents", contents);
            if (styleJson != null && !styleJson.trim().isEmpty()) {
                intent.putExtra("style_json", styleJson);
            }
            
            startActivity(intent);
            
        } catch (Exception e) {
            // Errors from the type lookup or from serializing the style are shown as a toast, and
            // no editor is opened.
            Toast.makeText(this, "再次生成失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Builds the edit dialog with fields filled from the record's content (getNote) and note
     * (getLocation); confirming trims both inputs, rejects empty content, validates it for the
     * record's type, then updates the record and hands it to updateBarcodeEntity.
     */
    private void editItem() {
        if (currentEntity == null) return;

        // 创建编辑对话框
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_edit_barcode, null);

        TextInputEditText editContent = dialogView.findViewById(R.id.et_content);
        TextInputEditText editNote = dialogView.findViewById(R.id.et_note);
        ImageView btnPaste = dialogView.findViewById(R.id.iv_paste);
        ImageView btnClear = dialogView.findViewById(R.id.iv_clear);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);

        // 设置当前内容
        editContent.setText(currentEntity.getNote());
        if (currentEntity.getLocation() != null) {
            editNote.setText(currentEntity.getLocation());
        }

        // 设置按钮功能
        btnPaste.setOnClickListener(v -> {
            ClipboardPaster.pasteIntoInputEdit(this, editContent, "粘贴条码内容");
        });

        btnClear.setOnClickListener(v -> {
            // Clears both fields; Confirm will still reject the empty content.
            editContent.setText("");
            editNote.setText("");
        });

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        btnConfirm.setOnClickListener(v -> {
            String newContent = editContent.getText().toString().trim();
            String newNote = editNote.getText().toString().trim();

            if (newContent.isEmpty()) {
                Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            // 验证内容
            try {
                BarcodeType type = BarcodeType.fromCode(currentEntity.getBarcodeType());
                String validationError = validateBarcodeContent(newContent, type);
                if (validationError != null) {
                    Toast.makeText(this, validationError, Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                Toast.makeText(this, "验证失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            // 更新实体
            currentEntity.setNote(newContent);
            // A note that is empty after trimming is stored as null, not as an empty string.
            currentEntity.setLocation(newNote.isEmpty() ? null : newNote);
            currentEntity.setUpdatedAt(System.currentTimeMillis());

            // 重新生成条码
            BarcodeStyle style = BarcodeStyleJson.parseStyle(currentEntity.getStyleJson());
            if (style == null) {
                style = createDefaultStyle();
            }

            BarcodeStyle finalStyle = style;
            // The dialog closes before the background update starts, and the result arrives later
            // as a toast.
            dialog.dismiss();

            // 更新条码
            updateBarcodeEntity(currentEntity, finalStyle);
        });

        dialog.show();
    }
    
    private void saveItemToPhone() {
        if (currentEntity == null) return;
        
        // BarcodeExporter works on lists, so the single record is wrapped in a one-element list;
        // save, share and export all do the same.
        List<BarcodeExporter.EntityBarcodeData> barcodeDataList = new ArrayList<>();
        barcodeDataList.add(new BarcodeExporter.EntityBarcodeData(currentEntity));
        
        BarcodeExporter.saveBarcodes(this, barcodeDataList, null);
    }

    private void shareItem() {
        if (currentEntity == null) return;
        
        List<BarcodeExporter.EntityBarcodeData> barcodeDataList = new ArrayList<>();
        barcodeDataList.add(new BarcodeExporter.EntityBarcodeData(currentEntity));
        
        BarcodeExporter.shareBarcodes(this, barcodeDataList, null);
    }
    
    private void exportItem() {
        if (currentEntity == null) return;
        
        List<BarcodeExporter.EntityBarcodeData> barcodeDataList = new ArrayList<>();
        barcodeDataList.add(new BarcodeExporter.EntityBarcodeData(currentEntity));
        
        String fileName = BarcodeExporter.buildExportFileName(barcodeDataList, false);
        BarcodeExporter.exportBarcodes(this, barcodeDataList, fileName, null);
    }
    
    private void copyItem() {
        if (currentEntity == null) return;
        
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies the barcode content, read from getNote, not the note text.
        ClipData clip = ClipData.newPlainText("barcode", currentEntity.getNote());
        clipboard.setPrimaryClip(clip);
        
        Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Builds a fallback style from the entity: a width or height of 0 or less becomes the default,
     * so a square type with 0x0 gets 800x800 and a linear type gets 800x300. A stored colour of 0
     * (which is also Color.TRANSPARENT) falls back to black foreground or white background, and
     * the embedded content text is shown on top at size 28.
     */
    private BarcodeStyle createDefaultStyle() {
        BarcodeStyle style = new BarcodeStyle();
        
        BarcodeType type = BarcodeType.fromCode(currentEntity.getBarcodeType());
        // A null type counts as not square and takes the linear defaults.
        boolean isSquareBarcode = type != null && type.isSquareBarcode();
        
        if (isSquareBarcode) {
            int size = currentEntity.getWidth() > 0 ? currentEntity.getWidth() : 800;
            style.setWidth(size);
            style.setHeight(currentEntity.getHeight() > 0 ? currentEntity.getHeight() : 800);
        } else {
            style.setWidth(currentEntity.getWidth() > 0 ? currentEntity.getWidth() : 800);
            style.setHeight(currentEntity.getHeight() > 0 ? currentEntity.getHeight() : 300);
        }
        
        style.setForegroundColor(currentEntity.getForegroundColor() != 0 ? currentEntity.getForegroundColor() : Color.BLACK);
        style.setBackgroundColor(currentEntity.getBackgroundColor() != 0 ? currentEntity.getBackgroundColor() : Color.WHITE);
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
     * Returns an error message, or null when the input is accepted; each regex must match the
     * whole string. For example, "12345" fails EAN-13 because \d{13} needs exactly 13 digits, and
     * "abc" fails CODE-39 because only uppercase letters, digits, whitespace and - . $ / + % are
     * allowed. Types without a case accept any non-empty text.
     */
    private String validateBarcodeContent(String input, BarcodeType type) {
        if (input == null || input.isEmpty()) {
            return "内容不能为空";
        }
        
        switch (type) {
            case EAN_13:
                if (!input.matches("\\d{13}")) {
                    return "EAN-13 条码必须为13位数字";
                }
                break;
            case EAN_8:
                if (!input.matches("\\d{8}")) {
                    return "EAN-8 条码必须为8位数字";
                }
                break;
            case UPC_A:
                if (!input.matches("\\d{12}")) {
                    return "UPC-A 条码必须为12位数字";
                }
                break;
            case UPC_E:
                if (!input.matches("\\d{8}")) {
                    return "UPC-E 条码必须为8位数字";
                }
                break;
            case CODE_39:
                if (!input.matches("[A-Z0-9\\-\\s\\.\\$\\/\\+\\%]+")) {
                    return "CODE-39 条码只能包含数字、大写字母和部分特殊字符";
                }
                break;
        }
        
        return null;
    }
    
    /**
     * Runs on the worker thread: regenerate the bitmap, write it as PNG, copy size, colours and
     * serialized style into the entity, then persist it. If the file write fails, the image path
     * in format becomes null and the next load regenerates the image from the style instead.
     */
    private void updateBarcodeEntity(BarcodeEntity entity, BarcodeStyle style) {
        // Shown on the calling main thread right away, before the work is queued behind any image
        // load still running.
        Toast.makeText(this, "正在更新...", Toast.LENGTH_SHORT).show();
        
        executorService.execute(() -> {
            try {
                BarcodeType type = BarcodeType.fromCode(entity.getBarcodeType());
                Bitmap bitmap;
                
                if (type.isSquareBarcode()) {
                    bitmap = BarcodeRenderer.encodeQrCode(entity.getNote(), style);
                } else {
                    bitmap = BarcodeImageGenerator.createBarcode(entity.getNote(), type, style);
                }
                
                if (bitmap != null) {
                    // 保存图片文件
                    String imagePath = saveBitmapToFile(bitmap, entity.getNote());
                    // The bitmap is recycled straight after being written, because the screen
                    // refreshes by reading the new file, not this bitmap.
                    bitmap.recycle();
                    
                    // 更新实体
                    entity.setFormat(imagePath);
                    entity.setWidth(style.getWidth());
                    entity.setHeight(style.getHeight());
                    entity.setForegroundColor(style.getForegroundColor());
                    entity.setBackgroundColor(style.getBackgroundColor());
                    entity.setStyleJson(BarcodeStyleJson.serializeStyle(style));
                    
                    // 保存到数据库
                    repository.update(entity, result -> {
                        runOnUiThread(() -> {
                            // Runs only after the repository reports completion, so the thumbnail
                            // cache is cleared and the UI reloads from the updated record.
                            adapter.clearThumbnailCache();
                            
                            // updateUI reloads the image from the new path stored in format.
                            updateUI();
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
     * Writes the bitmap as a PNG into the app's external Pictures/Barcodes folder and returns its
     * absolute path, or null on any exception. Each character of the content that is not an ASCII
     * letter or digit becomes an underscore, so "AB-12 3" becomes "Barcode_AB_12_3_<millis>.png",
     * and the timestamp keeps repeated saves of the same content apart.
     */
    private String saveBitmapToFile(Bitmap bitmap, String content) {
        try {
            File imagesDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Barcodes");
            if (!imagesDir.exists()) {
                imagesDir.mkdirs();
            }
            
            String fileName = "Barcode_" + content.replaceAll("[^a-zA-Z0-9]", "_") + "_" + System.currentTimeMillis() + ".png";
            File imageFile = new File(imagesDir, fileName);
            
            FileOutputStream out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            
            return imageFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks but lets tasks already queued run to the end.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }
}
