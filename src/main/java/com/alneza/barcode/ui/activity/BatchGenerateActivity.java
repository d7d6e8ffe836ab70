/*
 * Runs a batch-entry screen where the user picks a barcode type from a spinner and enters one
 * value per line, then checks every line and opens the barcode editor through
 * BarcodeNavigation.launchEditor. Values can be typed, pasted, replaced by numbers returned from
 * AutoNumberActivity, or supplied as Intent extras from a file import. The entrySource field sets
 * the mode: "qrcode" puts QR Code first in the type list and uses its own preference key, and any
 * other value uses barcode mode. barcodeTypeEnums maps each spinner position to a BarcodeType, so
 * initViews must build it before any code restores a selection. Imported rows are kept in
 * importedBarcodes, and the Next button sends that list only while the text box still matches
 * importedDisplayText.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.alneza.barcode.R;
import com.alneza.barcode.ad.view.AdContainerView;
import com.alneza.barcode.model.BarcodeType;
import com.alneza.barcode.model.ImportedBarcode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import repository.BarcodeRepository;
import app.barcode.util.BarcodeNavigation;
import app.barcode.util.BarcodeTemplateRepository;
import app.barcode.util.ClipboardPaster;

/**
 * 分批生成界面 - 批量生成条形码/二维码
 */
public class BatchGenerateActivity extends AppCompatActivity {
    
    private Spinner spinnerBarcodeType;
    private TextView tvSelectedType;
    private TextView tvTypeHint;
    private EditText etBarcodeContent;
    private TextView tvCharCount;
    private TextView tvBarcodeCount;
    private MaterialButton btnAddLine;
    private MaterialButton btnAutoInput;
    private ImageView btnPaste;
    private ImageView btnClear;
    private MaterialButton btnNextStep;
    private TextView btnImportFile;
    
    /**
     * Only the exact value "qrcode" switches to QR mode; null extras leave "barcode", and any
     * other string also behaves as barcode mode.
     */
    private String entrySource = "barcode";
    /**
     * Follows the spinner selection and also changes when a template, saved preference or import
     * supplies a type; every validation and the editor launch use this value.
     */
    private BarcodeType currentType = BarcodeType.CODE_128;
    /**
     * Parallel to the spinner's items: entry i is the type shown at spinner position i.
     * getSpinnerPositionForType and onItemSelected both rely on this alignment.
     */
    private BarcodeType[] barcodeTypeEnums;

    // 广告视图
    private AdContainerView adContainer;

    //AutoNumberActivity
    private static final int REQUEST_AUTO_NUMBER = 1001;

    // 保存最后选择的条码类型
    private static final String PREF_NAME = "barcode_generate_prefs";
    /**
     * Barcode mode and QR mode store their last choice under separate keys, so switching modes
     * does not overwrite the other mode's choice.
     */
    private static final String KEY_LAST_BARCODE_TYPE_BARCODE = "last_barcode_type_barcode";
    private static final String KEY_LAST_BARCODE_TYPE_QRCODE = "last_barcode_type_qrcode";

    // 添加模板仓库
    private BarcodeRepository repository;
    /**
     * Created in initData and shut down in onDestroy.
     */
    private ExecutorService executorService;

    // 添加存储导入数据的变量
    private ArrayList<ImportedBarcode> importedBarcodes;
    // 导入时在编辑框中显示的文本
    private String importedDisplayText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below must keep this order: initViews creates the adapter and the position
        // map, initData restores a type into that spinner, initListeners attaches handlers, and
        // handleImportedData can finally override the type and the text.
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.h);
        
        initViews();
        initData();
        initListeners();
        handleImportedData(getIntent());
    }
    
    /**
     * 设置状态栏
     */
    private void setupStatusBar() {
        // Clears the translucent flag and sets the draw-system-bar-backgrounds flag first, because
        // the window only applies setStatusBarColor when it draws the bar background itself and is
        // not translucent.
        Window window = getWindow();
        // 清除之前可能设置的透明状态栏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 设置允许绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色（使用App主题色）
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.c));
        // 设置状态栏为浅色背景，使用深色图标
        window.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
    
    /**
     * 初始化视图
     */
    private void initViews() {
        // Tapping the toolbar's navigation icon closes the screen.
        Toolbar toolbar = findViewById(R.id.t9);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        
        // 初始化广告视图
        adContainer = findViewById(R.id.b);
        
        spinnerBarcodeType = findViewById(R.id.T8);
        tvSelectedType = findViewById(R.id.Lb);
        tvTypeHint = findViewById(R.id.mc);
        etBarcodeContent = findViewById(R.id.G4);
        tvCharCount = findViewById(R.id.T9);
        tvBarcodeCount = findViewById(R.id.E9);
        btnAddLine = findViewById(R.id.q);
        btnAutoInput = findViewById(R.id.v);
        btnPaste = findViewById(R.id.j1);
        btnClear = findViewById(R.id.C);
        btnNextStep = findViewById(R.id.h1);
        btnImportFile = findViewById(R.id.R0);
        
        // 根据入口类型设置类型列表
        String[] barcodeTypes;
        BarcodeType[] barcodeTypeEnumsArray;
        // Reads the entry source here as well as in initData, because the type list built below
        // depends on the mode and initViews runs before initData.
        String sourceFromIntent = getIntent().getStringExtra("entry_source");
        if (sourceFromIntent != null) {
            entrySource = sourceFromIntent;
        }
        
        // Both branches build two arrays that must stay index-aligned: a label list for the
        // adapter and the matching enum list. For example, position 2 is EAN-13 in QR mode but
        // EAN-8 in barcode mode, because QR mode adds QR Code at position 0.
        if ("qrcode".equals(entrySource)) {
            // 二维码模式
            barcodeTypes = new String[]{
                "二维码 (QR Code)",
                "CODE-128 (通用)",
                "EAN-13",
                "EAN-8",
                "UPC-A",
                "UPC-E",
                "CODE-39",
                "CODE-93",
                "ITF",
                "Codabar",
                "RSS-14",
                "RSS-Expanded",
                "DataMatrix",
                "PDF417",
                "Aztec",
                "MaxiCode"
            };
            // Must keep the same length and order as the QR-mode labels above. A type inserted
            // into only one array would shift every later position and select the wrong type.
            barcodeTypeEnumsArray = new BarcodeType[]{
                BarcodeType.QR_CODE,
                BarcodeType.CODE_128,
                BarcodeType.EAN_13,
                BarcodeType.EAN_8,
                BarcodeType.UPC_A,
                BarcodeType.UPC_E,
                BarcodeType.CODE_39,
                BarcodeType.CODE_93,
                BarcodeType.ITF,
                BarcodeType.CODABAR,
                BarcodeType.RSS_14,
                BarcodeType.RSS_EXPANDED,
                BarcodeType.DATA_MATRIX,
                BarcodeType.PDF_417,
                BarcodeType.AZTEC,
                BarcodeType.MAXICODE
            };
            // Sets the QR-mode default before any saved or template type is applied in initData.
            currentType = BarcodeType.QR_CODE;
            tvSelectedType.setText("二维码 (QR Code)");
            
            // 设置工具栏标题
            toolbar.setTitle("二维码批量生成");
        } else {
            // 条形码模式
            barcodeTypes = new String[]{
                "CODE-128 (通用)",
                "EAN-13",
                "EAN-8",
                "UPC-A",
                "UPC-E",
                "CODE-39",
                "CODE-93",
                "ITF",
                "Codabar",
                "RSS-14",
                "RSS-Expanded",
                "DataMatrix",
                "PDF417",
                "Aztec",
                "MaxiCode"
            };
            // Must keep the same length and order as the barcode-mode labels above.
            barcodeTypeEnumsArray = new BarcodeType[]{
                BarcodeType.CODE_128,
                BarcodeType.EAN_13,
                BarcodeType.EAN_8,
                BarcodeType.UPC_A,
                BarcodeType.UPC_E,
                BarcodeType.CODE_39,
                BarcodeType.CODE_93,
                BarcodeType.ITF,
                BarcodeType.CODABAR,
                BarcodeType.RSS_14,
                BarcodeType.RSS_EXPANDED,
                BarcodeType.DATA_MATRIX,
                BarcodeType.PDF_417,
                BarcodeType.AZTEC,
                BarcodeType.MAXICODE
            };
            // Sets the barcode-mode default. initData may replace it right after.
            currentType = BarcodeType.CODE_128;
            tvSelectedType.setText("CODE-128");
            
            // 设置工具栏标题
            toolbar.setTitle("条形码批量生成");
        }
        
        // Uses the platform's simple spinner item and dropdown layouts with the label array picked
        // for this mode.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, barcodeTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBarcodeType.setAdapter(adapter);
        
        // 保存映射关系供后续使用
        this.barcodeTypeEnums = barcodeTypeEnumsArray;
        
        // Shows the hint for the default type now, so the hint view is filled even when no saved
        // or template type replaces it.
        updateTypeHint(currentType);
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        // 先初始化 entrySource，确保判断逻辑正确
        String sourceFromIntent = getIntent().getStringExtra("entry_source");
        // Repeats the mode lookup from initViews, so the preference key chosen in
        // loadLastSelection matches the list that was built.
        if (sourceFromIntent != null) {
            entrySource = sourceFromIntent;
        }

        // 初始化模板仓库
        repository = new BarcodeRepository(this);
        // A single-thread executor runs submitted tasks one at a time, in submission order.
        executorService = Executors.newSingleThreadExecutor();

        // 确保预设模板已创建
        BarcodeTemplateRepository.getInstance(this).seedDefaultTemplatesAsync(
                new BarcodeTemplateRepository.SeedCallback() {
                    @Override
                    public void onSuccess() {
                        // 预设模板已就绪
                    }
                    @Override
                    public void onError(String errorMessage) {
                        // 忽略错误，不影响主流程
                    }
                });
        
        // 检查是否有从模板选择传来的条码类型
        String templateBarcodeType = getIntent().getStringExtra("initial_barcode_type");
        // A type from template selection takes precedence over the saved last selection. The saved
        // one is loaded only when this extra is absent.
        if (templateBarcodeType != null) {
            // 使用模板提供的条码类型
            try {
                // valueOf throws IllegalArgumentException for a name that is not an enum constant.
                // The catch below then leaves the default type and spinner position in place.
                BarcodeType type = BarcodeType.valueOf(templateBarcodeType);
                currentType = type;
                
                // 返回实际位置索引，而不是 type.ordinal()
                int actualPosition = getSpinnerPositionForType(type);
                
                // 更新下拉框位置
                if (actualPosition >= 0 && spinnerBarcodeType.getAdapter() != null 
                    && actualPosition < spinnerBarcodeType.getAdapter().getCount()) {
                    // The listeners are attached later in initListeners, so this path sets the
                    // label and the hint itself instead of relying on onItemSelected.
                    spinnerBarcodeType.setSelection(actualPosition);
                    // 更新显示文本
                    String[] typeNames = getTypeNamesArray();
                    if (actualPosition < typeNames.length) {
                        tvSelectedType.setText(typeNames[actualPosition]);
                    }
                    // 更新提示
                    updateTypeHint(type);
                }
            } catch (Exception e) {
                // A bad template type name is only logged, and the screen keeps working with the
                // mode default.
                e.printStackTrace();
            }
        } else {
            // 加载上次选择的条形码类型（仅在没有模板时）
            loadLastSelection();
        }
        
        // 初始化广告视图
        loadAdSettings();
    }
    
    /**
     * 初始化监听器
     */
    private void initListeners() {
        // 类型选择监听
        spinnerBarcodeType.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent,
                    android.view.View view, int position, long id) {
                // 根据入口类型使用不同的类型列表
                String[] types = getTypeNamesArray();
                if (position >= 0 && position < types.length) {
                    tvSelectedType.setText(types[position]);
                }

                // 更新当前类型
                if (barcodeTypeEnums != null && position >= 0 && position < barcodeTypeEnums.length) {
                    // The bounds check keeps currentType unchanged if the position falls outside
                    // the map.
                    currentType = barcodeTypeEnums[position];
                }

                // 更新提示
                updateTypeHint(currentType);

                // 保存最后选择的条码类型
                saveLastBarcodeType(currentType);
            }
            
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        
        // 输入框文本变化监听
        etBarcodeContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including setText calls from paste, clear, import and
                // auto-number. The label text is only shown to the user.
                tvCharCount.setText("字数 " + s.length() + "/60000");
                
                // 更新条码数
                updateBarcodeCount(s.toString());

                // 验证单行内容
                String text = s.toString().trim();
                // Checks live only when the trimmed text is a single line. For example, "ABC"
                // under EAN-13 turns the counter red, while "ABC\nDEF" restores the default color
                // and leaves checking to the Next button.
                if (!text.isEmpty() && !text.contains("\n")) {
                    // 单行内容，进行实时验证
                    String errorMessage = validateSingleBarcode(text, currentType);
                    if (errorMessage != null) {
                        // Red means the single line would be rejected for the current type, and
                        // green means it passes.
                        tvCharCount.setTextColor(0xFFFF6B6B); // 红色
                    } else {
                        tvCharCount.setTextColor(0xFF4CAF50); // 绿色
                    }
                } else {
                    // 多行或空内容，恢复默认颜色
                    tvCharCount.setTextColor(getResources().getColor(R.color.q, null));
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        // 添加换行按钮
        btnAddLine.setOnClickListener(v -> {
            // Inserts a newline at the start of the current selection. setText replaces the whole
            // text and fires the text watcher again, so the cursor is then placed right after the
            // new newline.
            int cursorPos = etBarcodeContent.getSelectionStart();
            String currentText = etBarcodeContent.getText().toString();
            String newText = currentText.substring(0, cursorPos) + "\n" + currentText.substring(cursorPos);
            etBarcodeContent.setText(newText);
            etBarcodeContent.setSelection(cursorPos + 1);
        });
        
        // 自动输入按钮（点击打开生成步骤界面）
        btnAutoInput.setOnClickListener(v -> showAutoNumberDialog());
        
        // 粘贴按钮
        btnPaste.setOnClickListener(v -> ClipboardPaster.pasteIntoEditText(this, etBarcodeContent, "粘贴批量条码内容"));
        
        // 清空按钮
        btnClear.setOnClickListener(v -> {
            // 检查是否有数据
            boolean hasInputText = etBarcodeContent.getText().toString().trim().length() > 0;
            // Clearing is offered when there is typed text, imported rows, or both. If neither
            // exists, the user only sees a toast.
            boolean hasImportedData = importedBarcodes != null && !importedBarcodes.isEmpty();

            if (!hasInputText && !hasImportedData) {
                Toast.makeText(this, "没有数据需要清空", Toast.LENGTH_SHORT).show();
                return;
            }

            new AlertDialog.Builder(this)
                .setTitle("确认清空")
                .setMessage("确定要清空所有数据吗？\n\n这将清空：\n• 输入框中的内容\n• 从文件导入的数据")
                .setPositiveButton("清空", (dialog, which) -> {
                    // 清空输入框
                    etBarcodeContent.setText("");

                    // 清空导入的数据
                    if (importedBarcodes != null) {
                        // Setting the list to null makes the Next button use the manual-input path
                        // from then on.
                        importedBarcodes.clear();
                        importedBarcodes = null;
                    }

                    Toast.makeText(this, "已清空所有数据", Toast.LENGTH_SHORT).show();

                    // 添加日志记录
                    Log.i("BatchGenerate", "🗑️ 已清空输入框和导入数据");
                })
                .setNegativeButton("取消", null)
                .show();
        });
        
        // 下一步按钮
        btnNextStep.setOnClickListener(v -> {
            // The box text is trimmed before it is compared with the trimmed import text, so
            // whitespace added at either end still counts as unchanged.
            String content = etBarcodeContent.getText().toString().trim();
            if (content.isEmpty()) {
                Toast.makeText(this, "请输入条形码内容", Toast.LENGTH_SHORT).show();
                return;
            }

            // 检查数据来源并使用新方法传递数据
            if (importedBarcodes != null && !importedBarcodes.isEmpty()
                    && importedDisplayText != null && content.equals(importedDisplayText.trim())) {
                // 从文件导入的数据，使用新格式
                Log.i("BatchGenerate", "🚀 使用导入的数据（新格式）");
                // The import list goes to the editor only while the box still holds the text
                // shown at import; once that text changes, the box content is used instead.
                handleImportedBarcodeData();
            } else {
                // 手动输入的数据，使用旧格式
                Log.i("BatchGenerate", "🚀 使用手动输入的数据（旧格式）");
                // The text goes through handleManualInputData, which splits, filters and validates
                // it line by line.
                handleManualInputData(content);
            }
        });
        
        // 导入文件按钮
        btnImportFile.setOnClickListener(v -> {
            // Passes the current type and mode along to FileImportActivity. No result is requested
            // here; handleImportedData reads the extras of any Intent that starts this activity or
            // is delivered to it again.
            Intent intent = new Intent(this, FileImportActivity.class);
            intent.putExtra("barcode_type", currentType.name());
            intent.putExtra("entry_source", entrySource);
            startActivity(intent);
        });
    }
    
    /**
     * 验证单个条形码
     */
    private String validateSingleBarcode(String content, BarcodeType type) {
        // Returns null when the content passes and a user-facing message otherwise. QR_CODE has no
        // case and falls to default, so any QR content passes. RSS_14, RSS_EXPANDED and MAXICODE
        // always return a message, so those types block Next for any content.
        switch (type) {
            case EAN_13:
                return validateEAN13(content);
            case EAN_8:
                return validateEAN8(content);
            case UPC_A:
                return validateUPCA(content);
            case UPC_E:
                return validateUPCE(content);
            case CODE_39:
                return validateCode39(content);
            case CODE_93:
                return validateCode93(content);
            case ITF:
                return validateITF(content);
            case CODABAR:
                return validateCodabar(content);
            case RSS_14:
                return validateRSS14(content);
            case RSS_EXPANDED:
                return validateRSSExpanded(content);
            case DATA_MATRIX:
                return validateDataMatrix(content);
            case PDF_417:
                return validatePDF417(content);
            case AZTEC:
                return validateAztec(content);
            case MAXICODE:
                return validateMaxiCode(content);
            case CODE_128:
                return validateCode128(content);
            default:
                return null;
        }
    }

    /**
     * 验证批量条形码内容的格式
     * @param content 批量内容（多行）
     * @param type 条形码类型
     * @return 错误信息，null表示验证通过
     */
    private String validateBarcodeContent(String content, BarcodeType type) {
        // String.split drops trailing empty strings, but blank lines in the middle stay in the
        // array. The reported row number therefore counts them: with "A\n\né" under CODE_128, the
        // error names row 3.
        String[] lines = content.split("\n");

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty()) {
                continue; // 跳过空行
            }

            String lineError = validateSingleBarcode(line, type);
            if (lineError != null) {
                // Lines longer than 20 characters appear in the message as their first 20
                // characters plus "...". Checking stops at the first failing line.
                return String.format("第 %d 行：%s\n内容：%s", i + 1, lineError, 
                    line.length() > 20 ? line.substring(0, 20) + "..." : line);
            }
        }

        return null; // 验证通过
    }

    /**
     * 校验完整EAN-13的校验位
     */
    private boolean isValidEAN13CheckDigit(String code) {
        // Only the length is checked; every character is assumed to be a digit. The weights are 1
        // at even indices and 3 at odd indices.
        if (code.length() != 13) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            int digit = code.charAt(i) - '0';
            // 偶数位（从0开始的奇数下标）乘3
            if (i % 2 != 0) {
                digit *= 3;
            }
            sum += digit;
        }
        // Worked example for 4006381333931: the digits at odd indices sum to 23, and 23 times 3 is
        // 69. The digits at even indices sum to 20, giving 89 in total, and (10 - 9) % 10 = 1
        // matches the last digit. The outer % 10 turns a 10 into 0 when the sum is already a
        // multiple of ten.
        return (10 - sum % 10) % 10 == code.charAt(12) - '0';
    }

    /**
     * 校验完整EAN-8的校验位
     */
    private boolean isValidEAN8CheckDigit(String code) {
        // EAN-8 flips the weighting compared with EAN-13: 3 at even indices and 1 at odd indices,
        // over the first 7 digits.
        if (code.length() != 8) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            int digit = code.charAt(i) - '0';
            // 奇数位（从0开始的偶数下标）乘3
            if (i % 2 == 0) {
                digit *= 3;
            }
            sum += digit;
        }
        // Worked example for 96385074: 9, 3, 5 and 7 sum to 24, and 24 times 3 is 72. Adding 6, 8
        // and 0 gives 86, and (10 - 6) % 10 = 4 matches the last digit.
        return (10 - sum % 10) % 10 == code.charAt(7) - '0';
    }

    /**
     * 校验完整UPC-A的校验位
     */
    private boolean isValidUPCACheckDigit(String code) {
        // Uses the same weighting as EAN-8 (3 at even indices) over the first 11 digits.
        if (code.length() != 12) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 11; i++) {
            int digit = code.charAt(i) - '0';
            // 奇数位（从0开始的偶数下标）乘3
            if (i % 2 == 0) {
                digit *= 3;
            }
            sum += digit;
        }
        // Worked example for 036000291452: the even-index digits sum to 14, and 14 times 3 is 42.
        // The odd-index digits add 16, giving 58, and (10 - 8) % 10 = 2 matches the last digit.
        return (10 - sum % 10) % 10 == code.charAt(11) - '0';
    }

    /**
     * 验证EAN-13
     */
    private String validateEAN13(String content) {
        // 自动生成校验位，用户只需输入前12位
        if (!content.matches("\\d{12}")) {
            // matches requires the whole string to match, so exactly 12 digits pass. Both 11
            // digits and 13 digits (one that already includes a check digit) are rejected.
            return "EAN-13 必须输入12位数字（第13位校验位由系统自动生成）";
        }
        
        // 不需要验证校验位，因为用户不提供校验位
        return null;
    }
    
    /**
     * 验证EAN-8
     */
    private String validateEAN8(String content) {
        // 自动生成校验位，用户只需输入前7位
        if (!content.matches("\\d{7}")) {
            // Exactly 7 digits pass. A full 8-digit code is rejected.
            return "EAN-8 必须输入7位数字（第8位校验位由系统自动生成）";
        }
        
        // 不需要验证校验位，因为用户不提供校验位
        return null;
    }
    
    /**
     * 验证UPC-A
     */
    private String validateUPCA(String content) {
        // 自动生成校验位，用户只需输入前11位
        if (!content.matches("\\d{11}")) {
            // Exactly 11 digits pass. A full 12-digit code is rejected.
            return "UPC-A 必须输入11位数字（第12位校验位由系统自动生成）";
        }
        
        // 不需要验证校验位，因为用户不提供校验位
        return null;
    }
    
    /**
     * 验证UPC-E
     */
    private String validateUPCE(String content) {
        // UPC-E 必须是7位数字，第8位校验位由系统自动生成
        if (!content.matches("\\d{7}")) {
            // Only the shape of the input is checked here: any 7 digits pass, whether or not they
            // form a valid UPC-E combination.
            return "UPC-E 必须输入7位数字（如：0123000），第8位校验位由系统自动生成\n注意：仅支持特定数字组合，建议使用UPC-A";
        }
        return null;
    }
    
    /**
     * 验证CODE-39
     */
    private String validateCode39(String content) {
        // The order of checks sets which message appears: emptiness first, then characters, then
        // length.
        if (content.isEmpty()) {
            return "内容不能为空";
        }
        
        // CODE-39 支持: 0-9, A-Z, - . $ / + % 空格
        if (!content.matches("[0-9A-Z\\-\\.\\$\\/\\+\\% ]+")) {
            // Lowercase letters fail: "abc" is rejected, while "ABC-123" passes.
            return "CODE-39 只支持数字、大写字母和符号（- . $ / + % 空格）";
        }
        
        if (content.length() > 50) {
            return "内容过长，建议不超过50个字符";
        }
        
        return null;
    }
    
    /**
     * 验证CODE-93
     */
    private String validateCode93(String content) {
        if (content.isEmpty()) {
            return "内容不能为空";
        }
        
        // CODE-93 支持所有ASCII字符
        for (char c : content.toCharArray()) {
            // Compares UTF-16 char values, so any character above 127 is rejected. This includes
            // every character outside Basic Latin, for example "é".
            if (c > 127) {
                return "CODE-93 只支持ASCII字符";
            }
        }
        
        // The limit counts chars: 60 passes and 61 is rejected.
        if (content.length() > 60) {
            return "内容过长，建议不超过60个字符";
        }
        
        return null;
    }
    
    /**
     * 验证ITF
     */
    private String validateITF(String content) {
        // ITF 只支持数字
        if (!content.matches("\\d+")) {
            // The pattern \d+ also rejects an empty string, so that case gets this message.
            return "ITF 只支持数字";
        }
        
        // ITF 必须是偶数个数字
        if (content.length() % 2 != 0) {
            // ITF encodes digits in pairs, so "1234" passes and "123" is rejected here.
            return "ITF 必须输入偶数位数字";
        }
        
        if (content.length() < 2) {
            return "ITF 至少需要2位数字";
        }
        
        if (content.length() > 80) {
            return "内容过长，建议不超过80位数字";
        }
        
        return null;
    }
    
    /**
     * 验证Codabar
     */
    private String validateCodabar(String content) {
        // Codabar 格式: 必须以 A/B/C/D 开头和结尾，中间是数字和特殊字符
        // 支持: A-D, 0-9, - $ : / . +
        
        if (content.length() < 3) {
            // Strings shorter than 3 characters get this message before the pattern is checked,
            // for example "AB".
            return "Codabar 至少需要3个字符（A/B/C/D开头和结尾）";
        }
        
        // 检查是否以A/B/C/D开头和结尾
        if (!content.matches("[ABCD][0-9\\-\\$\\:\\/\\.\\+]+[ABCD]")) {
            // The pattern needs an uppercase A–D at each end and at least one allowed character
            // between them: "A123B" passes, while "a123b" and "A12X" are rejected.
            return "Codabar 必须以A/B/C/D开头和结尾，中间支持数字和符号（- $ : / . +）";
        }
        
        return null;
    }
    
    /**
     * 验证RSS-14
     */
    private String validateRSS14(String content) {
        // RSS-14 格式暂不支持生成，返回错误信息
        return "RSS-14 格式暂不支持生成，仅支持扫描识别\n建议使用 CODE-128 或 EAN-13 代替";
    }
    
    /**
     * 验证RSS-Expanded
     */
    private String validateRSSExpanded(String content) {
        // RSS-Expanded 格式暂不支持生成，返回错误信息
        return "RSS-Expanded 格式暂不支持生成，仅支持扫描识别\n建议使用 CODE-128 或其他格式代替";
    }
    
    /**
     * 验证DataMatrix
     */
    private String validateDataMatrix(String content) {
        // DataMatrix 支持单字节字符，但建议限制长度
        if (content.isEmpty()) {
            return "内容不能为空";
        }

        // 检查是否包含中文等多字节字符
        for (char c : content.toCharArray()) {
            // Allows chars 0–255 (Latin-1). Anything above, such as CJK characters, is rejected.
            if (c > 255) {
                return "DataMatrix 不支持中文等多字节字符，请使用英文、数字和符号";
            }
        }

        // The limit counts chars: 2000 passes and 2001 is rejected.
        if (content.length() > 2000) {
            return "内容过长，建议不超过2000个字符";
        }

        return null;
    }

    /**
     * 验证PDF417
     */
    private String validatePDF417(String content) {
        if (content.isEmpty()) {
            return "内容不能为空";
        }

        // 只限制长度
        if (content.length() > 1800) {
            return "内容过长，建议不超过1800个字符";
        }

        return null;
    }

    /**
     * 验证Aztec
     */
    private String validateAztec(String content) {
        if (content.isEmpty()) {
            return "内容不能为空";
        }

        // Any characters are accepted, and only the count of chars is limited.
        if (content.length() > 3000) {
            return "内容过长，建议不超过3000个字符";
        }

        return null;
    }

    /**
     * 验证MaxiCode
     */
    private String validateMaxiCode(String content) {
        // MaxiCode 格式暂不支持生成，返回错误信息
        return "MaxiCode 格式暂不支持生成，仅支持扫描识别\n建议使用 DataMatrix 或 PDF417 代替";
    }
    
    /**
     * 验证CODE-128
     */
    private String validateCode128(String content) {
        if (content.isEmpty()) {
            return "内容不能为空";
        }

        // CODE-128 只支持ASCII字符，不支持中文等多字节字符
        for (char c : content.toCharArray()) {
            // Same 127 cutoff as CODE-93, but with a longer length limit of 80.
            if (c > 127) { // 超过ASCII范围
                return "CODE-128 只支持ASCII字符（不支持中文等特殊字符）";
            }
        }

        if (content.length() > 80) {
            return "内容过长，建议不超过80个字符";
        }

        return null;
    }

    /**
     * 更新条形码数量
     */
    private void updateBarcodeCount(String content) {
        // Text that is only whitespace counts as zero and gets the default color instead of green.
        if (content.trim().isEmpty()) {
            tvBarcodeCount.setText("条码数 0/2000");
            tvBarcodeCount.setTextColor(getResources().getColor(R.color.q, null));
        } else {
            // Counts only non-blank lines, the same way handleManualInputData filters them before
            // applying its 2000-row limit.
            String[] lines = content.split("\n");
            int count = 0;
            for (String line : lines) {
                if (!line.trim().isEmpty()) {
                    count++;
                }
            }
            tvBarcodeCount.setText("条码数 " + count + "/2000");
            
            // Color bands: 1–1000 is green, 1001–2000 is orange, and over 2000 is red. For
            // example, 1500 rows shows orange.
            if (count > 2000) {
                tvBarcodeCount.setTextColor(0xFFFF6B6B); // 红色
            } else if (count > 1000) {
                tvBarcodeCount.setTextColor(0xFFFF9800); // 橙色
            } else {
                tvBarcodeCount.setTextColor(0xFF4CAF50); // 绿色
            }
        }
    }
    
    /**
     * 显示自动编号对话框
     */
    private void showAutoNumberDialog() {
        // 打开 AutoNumberActivity
        Intent intent = new Intent(this, AutoNumberActivity.class);
        // The result comes back in onActivityResult, where the request code tells it apart from
        // other requests.
        startActivityForResult(intent, REQUEST_AUTO_NUMBER);
    }
    
    /**
     * 加载广告设置
     */
    private void loadAdSettings() {
        Log.d("QRCodeGenerate", "开始加载广告设置");

        // 批量生成页面始终显示广告
        adContainer.loadNativeAdFull("YOUR_AD_SLOT_ID", true, null);
    }

    // ========== 保存和加载最后的条码类型 ==========
    
    /**
     * 保存最后选择的条码类型
     */
    private void saveLastBarcodeType(BarcodeType type) {
        android.content.SharedPreferences prefs = 
            getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        
        // Chooses the key for the current mode, so the two modes remember different types.
        String key = "qrcode".equals(entrySource) ? KEY_LAST_BARCODE_TYPE_QRCODE : KEY_LAST_BARCODE_TYPE_BARCODE;
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs.edit().putString(key, type.name()).apply();
    }
    
    /**
     * 加载上次选择的条形码类型
     */
    private void loadLastSelection() {
        android.content.SharedPreferences prefs = 
            getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        
        // 根据模式加载不同的默认值
        String key = "qrcode".equals(entrySource) ? KEY_LAST_BARCODE_TYPE_QRCODE : KEY_LAST_BARCODE_TYPE_BARCODE;
        // Used when nothing has been saved yet under this mode's key.
        String defaultType = "qrcode".equals(entrySource) ? "QR_CODE" : "CODE_128";
        String savedTypeName = prefs.getString(key, defaultType);
        
        try {
            // A stored name that is no longer an enum constant throws here, and the catch falls
            // back to the mode default.
            BarcodeType type = BarcodeType.valueOf(savedTypeName);
            
            // 更新当前类型
            currentType = type;
            
            // 返回实际位置索引，而不是 type.ordinal()
            int actualPosition = getSpinnerPositionForType(type);
            
            // 更新UI
            if (actualPosition >= 0 && spinnerBarcodeType.getAdapter() != null 
                && actualPosition < spinnerBarcodeType.getAdapter().getCount()) {
                // The listeners are not attached yet when this runs from initData, so the label
                // and the hint are set directly here.
                spinnerBarcodeType.setSelection(actualPosition);
                
                // 使用实际的类型列表数据
                String[] types = getTypeNamesArray();
                if (actualPosition >= 0 && actualPosition < types.length) {
                    tvSelectedType.setText(types[actualPosition]);
                }
                
                // 更新提示
                updateTypeHint(currentType);
            }
        } catch (Exception e) {
            // 如果解析失败，使用默认值
            currentType = "qrcode".equals(entrySource) ? BarcodeType.QR_CODE : BarcodeType.CODE_128;
        }
    }
    
    /**
     * 更新条码类型提示
     */
    private void updateTypeHint(BarcodeType type) {
        String hint;
        // QR_CODE has no case and uses the default hint text.
        switch (type) {
            case EAN_13:
                hint = "*商品条码，输入12位数字（系统自动生成第13位校验位）";
                break;
            case EAN_8:
                hint = "*商品条码，输入7位数字（系统自动生成第8位校验位）";
                break;
            case UPC_A:
                hint = "*北美商品条码，输入11位数字（系统自动生成第12位校验位）";
                break;
            case CODE_39:
                hint = "*工业标准条码，支持数字、大写字母和部分符号（- . $ / + %）";
                break;
            case CODE_93:
                hint = "*CODE-39改进版，更高密度，支持ASCII字符";
                break;
            case ITF:
                hint = "*交叉25码，输入偶数位数字（用于物流包装箱）";
                break;
            case CODABAR:
                hint = "*库德巴码，支持数字和特殊字符（- $ : / . +），用于物流图书";
                break;
            case UPC_E:
                hint = "*UPC-A压缩版，输入7位（如：0123000），⚠️ 仅支持特定数字组合，建议使用UPC-A";
                break;
            case RSS_14:
                hint = "*GS1 DataBar标准，⚠️暂不支持生成（仅支持扫描），建议使用CODE-128";
                break;
            case RSS_EXPANDED:
                hint = "*GS1 DataBar扩展版，⚠️暂不支持生成（仅支持扫描），建议使用CODE-128";
                break;
            case DATA_MATRIX:
                hint = "*2D数据矩阵码，高容量（最多2000字符），⚠️不支持中文";
                break;
            case PDF_417:
                hint = "*2D堆叠条码，大容量，支持所有字符（最多1800字符）";
                break;
            case AZTEC:
                hint = "*2D阿兹特克码，高容量，支持所有字符（最多3000字符）";
                break;
            case MAXICODE:
                hint = "*UPS邮政码，⚠️暂不支持生成（仅支持扫描）";
                break;
            case CODE_128:
                hint = "*通用条码，支持数字、大小写字母和常见符号，应用最广泛";
                break;
            default:
                hint = "*通用条码，支持常见字母和符号";
                break;
        }
        tvTypeHint.setText(hint);
    }
    
    // ========== Activity Result Handling ==========

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent, so later getIntent calls see the new extras, then imports
        // from it the same way onCreate does.
        setIntent(intent);
        handleImportedData(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            // shutdown lets tasks already submitted finish but accepts no new ones.
            executorService.shutdown();
        }
    }

    /**
     * 处理自动生成的编号结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful AutoNumberActivity result with data is used. A canceled result leaves
        // the box unchanged.
        if (requestCode == REQUEST_AUTO_NUMBER && resultCode == RESULT_OK && data != null) {
            String generatedNumbers = data.getStringExtra("generated_numbers");
            if (generatedNumbers != null && !generatedNumbers.isEmpty()) {
                // 用生成的编号替换编辑框内容
                etBarcodeContent.setText(generatedNumbers);
                // Replaces the whole box text. Any import list stays stored, but the text no
                // longer equals importedDisplayText, so Next takes the manual path unless the two
                // happen to match.
                etBarcodeContent.setSelection(generatedNumbers.length());
            }
        }
    }

    /**
     * 处理从文件导入的数据，支持新格式和旧格式的向后兼容
     */
    private void handleImportedData(Intent intent) {
        // Runs from both onCreate and onNewIntent. A non-null entry_source extra updates the mode
        // even when no rows are present.
        if (intent == null) return;

        // 获取入口来源
        String source = intent.getStringExtra("entry_source");
        if (source != null) {
            entrySource = source;
        }

        // 获取条码类型
        String barcodeTypeName = intent.getStringExtra("barcode_type");

        // 首先尝试获取新格式的导入数据
        ArrayList<ImportedBarcode> importedBarcodeData =
            intent.getParcelableArrayListExtra("imported_barcodes");

        // The ImportedBarcode list is read first. The legacy string array is read only when that
        // list is missing or empty.
        if (importedBarcodeData != null && !importedBarcodeData.isEmpty()) {
            // 新格式：使用 ImportedBarcode 对象
            Log.i("BatchGenerate", "📥 收到新格式数据: " + importedBarcodeData.size() + " 条");

            // 保存导入的数据
            importedBarcodes = importedBarcodeData;

            // 在编辑框中显示所有数据
            StringBuilder displayText = new StringBuilder();
            // Joins the display texts with "\n" and no trailing newline. Items whose texts are
            // "a", "b" and "c" become "a\nb\nc".
            for (int i = 0; i < importedBarcodeData.size(); i++) {
                ImportedBarcode barcode = importedBarcodeData.get(i);
                displayText.append(barcode.getDisplayText());
                if (i < importedBarcodeData.size() - 1) {
                    displayText.append("\n");
                }
            }

            etBarcodeContent.setText(displayText.toString());
            etBarcodeContent.setSelection(displayText.length());
            // Saved so the Next button can tell whether the user has edited the imported text
            // since import.
            importedDisplayText = displayText.toString();

            // 统计有多少条包含内嵌内容
            int embeddedCount = 0;
            for (ImportedBarcode barcode : importedBarcodeData) {
                // Only counted for the log line below.
                if (barcode.hasEmbedded()) {
                    embeddedCount++;
                }
            }

            Log.i("BatchGenerate", "📊 包含内嵌内容的数据: " + embeddedCount + " 条");

            // 更新条码类型
            updateBarcodeType(barcodeTypeName);

            // 清除 Intent 中的数据，防止重复处理
            intent.removeExtra("imported_barcodes");
            // Removing the extras means a later call with the same Intent object finds nothing to
            // import and does not overwrite the user's edits.
            intent.removeExtra("barcode_type");

            Toast.makeText(this,
                String.format("已导入 %d 条数据", importedBarcodeData.size()),
                Toast.LENGTH_SHORT).show();

        } else {
            // 尝试向后兼容旧格式
            String[] contents = intent.getStringArrayExtra("contents");
            if (contents != null && contents.length > 0) {
                Log.i("BatchGenerate", "📥 收到旧格式数据: " + contents.length + " 条");

                // 转换为新格式
                importedBarcodes = new ArrayList<>();
                for (String content : contents) {
                    // Each legacy string is wrapped in an ImportedBarcode, so the Next button
                    // handles both formats the same way.
                    importedBarcodes.add(new ImportedBarcode(content));
                }

                // 显示内容
                StringBuilder displayText = new StringBuilder();
                for (int i = 0; i < contents.length; i++) {
                    displayText.append(contents[i]);
                    if (i < contents.length - 1) {
                        displayText.append("\n");
                    }
                }

                etBarcodeContent.setText(displayText.toString());
                etBarcodeContent.setSelection(displayText.length());
                // The joined text is stored here too, so the Next button's comparison works for
                // legacy imports as well.
                importedDisplayText = displayText.toString();

                // 更新条码类型
                updateBarcodeType(barcodeTypeName);

                // 清除 Intent 中的数据，防止重复处理
                intent.removeExtra("contents");
                intent.removeExtra("barcode_type");

                Toast.makeText(this,
                    String.format("已导入 %d 条数据", contents.length),
                    Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 更新条码类型
     */
    private void updateBarcodeType(String typeName) {
        // A null name keeps the current type. An unknown name throws in valueOf and is only
        // logged.
        if (typeName != null) {
            try {
                BarcodeType barcodeType = BarcodeType.valueOf(typeName);
                currentType = barcodeType;

                // 查找并设置 Spinner 位置
                int position = getSpinnerPositionForType(barcodeType);
                // Types missing from the current list map to position 0.
                spinnerBarcodeType.setSelection(position);

                // 更新显示（根据实际列表）
                String[] types = getTypeNamesArray();

                if (position >= 0 && position < types.length) {
                    tvSelectedType.setText(types[position]);
                }

                updateTypeHint(barcodeType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 处理导入的条码数据
     */
    private void handleImportedBarcodeData() {
        // Guards a direct call. The Next button only reaches this method when the list is
        // non-empty.
        if (importedBarcodes == null || importedBarcodes.isEmpty()) {
            Toast.makeText(this, "没有导入的数据", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 检查数据量限制
        if (importedBarcodes.size() > 2000) {
            // The 2000 limit matches the manual path and the counter shown under the box.
            Toast.makeText(this, "数据量过大，最多支持2000条", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 验证所有条码数据
        Log.i("BatchGenerate", "📋 处理 " + importedBarcodes.size() + " 条导入数据");
        Log.i("BatchGenerate", "📊 条码类型: " + currentType.name());
        
        for (int i = 0; i < importedBarcodes.size(); i++) {
            ImportedBarcode barcode = importedBarcodes.get(i);
            // Checks each item's content value rather than its display text, so an item can be
            // rejected even though its displayed line looks valid.
            String checkContent = barcode.getContent();
            
            // 验证条码内容格式
            String validationError = validateSingleBarcode(checkContent, currentType);
            if (validationError != null) {
                String errorMessage = String.format("第 %d 行：%s\n内容：%s",
                    i + 1, validationError, checkContent);
                // Stops at the first failing item. The row number is the list index plus one, and
                // the content is shown without truncation.
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                return;
            }
        }
        Log.i("BatchGenerate", "✅ 所有数据验证通过");
        
        // 使用新的ImportedBarcode格式传递数据
        BarcodeNavigation.launchEditor(this, currentType, importedBarcodes, null, null, false, null);
    }
    
    /**
     * 处理手动输入的条码数据
     */
    private void handleManualInputData(String content) {
        // 获取输入框内容
        String[] lines = content.split("\n");
        // Keeps trimmed, non-blank lines in their original order. This filtered list is what
        // reaches the editor.
        List<String> contentList = new ArrayList<>();

        // 过滤空行
        for (String line : lines) {
            line = line.trim();
            if (!line.isEmpty()) {
                contentList.add(line);
            }
        }

        if (contentList.isEmpty()) {
            Toast.makeText(this, "请输入有效的条码内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // The count and limit checks run on the filtered list before validation, so input with too
        // many rows is refused before any line is checked.
        if (contentList.size() > 2000) {
            Toast.makeText(this, "数据量过大，最多支持2000条", Toast.LENGTH_SHORT).show();
            return;
        }

        // 验证条码内容格式
        String validationError = validateBarcodeContent(content, currentType);
        // Validation re-splits the raw content, so the row numbers it reports count blank lines,
        // while the array sent on leaves them out.
        if (validationError != null) {
            Toast.makeText(this, validationError, Toast.LENGTH_LONG).show();
            return;
        }

        // 转换为数组
        String[] contentArray = contentList.toArray(new String[0]);

        // 跳转到条码生成编辑页面（使用旧格式）
        BarcodeNavigation.launchEditor(this, currentType, null, contentArray, null, false, null);
    }

    /**
     * 获取类型名称数组
     */
    private String[] getTypeNamesArray() {
        // Returns a new array on each call. Its positions must stay aligned with the labels and
        // barcodeTypeEnums built in initViews.
        if ("qrcode".equals(entrySource)) {
            return new String[]{
                "二维码 (QR Code)",
                "CODE-128",
                "EAN-13",
                "EAN-8",
                "UPC-A",
                "UPC-E",
                "CODE-39",
                "CODE-93",
                "ITF",
                "Codabar",
                "RSS-14",
                "RSS-Expanded",
                "DataMatrix",
                "PDF417",
                "Aztec",
                "MaxiCode"
            };
        } else {
            return new String[]{
                "CODE-128",
                "EAN-13",
                "EAN-8",
                "UPC-A",
                "UPC-E",
                "CODE-39",
                "CODE-93",
                "ITF",
                "Codabar",
                "RSS-14",
                "RSS-Expanded",
                "DataMatrix",
                "PDF417",
                "Aztec",
                "MaxiCode"
            };
        }
    }

    /**
     * 根据 BarcodeType 返回对应的 Spinner 位置索引
     * 返回实际列表位置，而不是 BarcodeType 的枚举值
     */
    private int getSpinnerPositionForType(BarcodeType type) {
        // Returns 0, the first list entry, when the map is missing or the type is absent. That
        // entry is QR Code in QR mode and CODE-128 in barcode mode.
        if (barcodeTypeEnums == null) {
            return 0;
        }
        
        // 遍历类型映射表，找到对应的位置
        for (int i = 0; i < barcodeTypeEnums.length; i++) {
            if (barcodeTypeEnums[i] == type) {
                return i;
            }
        }
        
        // 如果找不到对应的类型，返回默认值
        return 0;
    }
}
