/*
 * Lets the user pick one of fifteen barcode types from a spinner, enter or paste content, see live
 * validation, and then open the editor screen. onCreate styles the status bar and inflates the
 * layout. It then runs initViews, initData and initListeners in that order, because initData's
 * loadLastSelection touches views that initViews looks up. The chosen type lives in currentType:
 * the spinner listener and the restored preference write it, and the text watcher and the
 * next-step button read it. Validation runs from validateBarcodeContent, which works line by line,
 * through validateSingleBarcode to a per-type check that returns an error message or null.
 */
package com.alneza.barcode.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.alneza.barcode.R;
import com.alneza.barcode.ad.view.AdContainerView;
import com.alneza.barcode.model.BarcodeType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import repository.BarcodeRepository;
import app.barcode.util.BarcodeNavigation;
import app.barcode.util.BarcodeTemplateRepository;
import app.barcode.util.ClipboardPaster;

/**
 * 条码生成页面
 */
public class BarcodeGenerateActivity extends AppCompatActivity {
    
    /**
     * SharedPreferences file and key that carry the selected type between launches. The stored
     * value is a BarcodeType enum name, such as "EAN_13", so that valueOf can read it back.
     */
    private static final String PREF_NAME = "barcode_generate_prefs";
    private static final String KEY_LAST_BARCODE_TYPE = "last_barcode_type";
    
    private BarcodeRepository repository;
    private ExecutorService executorService;
    
    // UI组件
    private Spinner spinnerBarcodeType;
    private TextView tvSelectedType;
    private TextView tvTypeHint;
    private TextView tvCharCount;
    private EditText etBarcodeContent;
    private ImageView btnPaste;
    private ImageView btnClear;
    private TextView btnImportFile;
    private MaterialButton btnNextStep;
    private AdContainerView adContainer;
    
    /**
     * Shared selection state, CODE_128 until the spinner or the saved preference changes it. Every
     * validator dispatch and the editor launch use this value.
     */
    private BarcodeType currentType = BarcodeType.CODE_128;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the window flags are in place before any content is
        // drawn.
        setupStatusBar();
        setContentView(R.layout.f);
        
        initViews();
        initData();
        initListeners();
    }
    
    private void initViews() {
        // 设置Toolbar
        Toolbar toolbar = findViewById(R.id.t9);
        // Making the toolbar the action bar before setting the navigation listener means the back
        // arrow simply closes this screen.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        
        // 初始化广告容器
        adContainer = findViewById(R.id.b);
        
        // 初始化View
        spinnerBarcodeType = findViewById(R.id.T8);
        tvSelectedType = findViewById(R.id.Lb);
        tvTypeHint = findViewById(R.id.mc);
        etBarcodeContent = findViewById(R.id.G4);
        tvCharCount = findViewById(R.id.T9);
        btnPaste = findViewById(R.id.j1);
        btnClear = findViewById(R.id.C);
        btnNextStep = findViewById(R.id.h1);
        btnImportFile = findViewById(R.id.R0);
        
        // 设置条码类型下拉菜单
        String[] barcodeTypes = {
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
        // The order of this array is the spinner position order. It must match the switch in
        // onItemSelected, the types array there and in loadLastSelection, and
        // getSpinnerPositionForType. Otherwise a position maps to the wrong type.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
            this,
            android.R.layout.simple_spinner_item,
            barcodeTypes
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBarcodeType.setAdapter(adapter);
        
        // 默认选择 CODE-128
        tvSelectedType.setText("CODE-128");
        // Shows the CODE-128 hint straight away. loadLastSelection may then replace it with the
        // saved type's hint.
        updateTypeHint(BarcodeType.CODE_128);
        
        // 初始化广告
        loadAdSettings();
    }
    
    private void initData() {
        repository = new BarcodeRepository(this);
        executorService = Executors.newSingleThreadExecutor();
        
        // 初始化模板仓库并预填充默认模板
        BarcodeTemplateRepository.getInstance(this).seedDefaultTemplatesAsync(
            new BarcodeTemplateRepository.SeedCallback() {
                @Override
                public void onSuccess() {
                    // 模板初始化成功
                }
                
                @Override
                public void onError(String message) {
                    // 模板初始化失败
                }
            }
        );
        
        // 加载上次选择的条码类型
        loadLastSelection();
    }
    
    private void initListeners() {
        // 条码类型选择
        spinnerBarcodeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 更新下拉框显示的选中项
                String[] types = {"CODE-128", "EAN-13", "EAN-8", "UPC-A", "UPC-E", "CODE-39", "CODE-93", "ITF", "Codabar", 
                                  "RSS-14", "RSS-Expanded", "DataMatrix", "PDF417", "Aztec", "MaxiCode"};
                // Guards the array index. The switch below also leaves currentType unchanged for
                // any position outside 0–14.
                if (position >= 0 && position < types.length) {
                    tvSelectedType.setText(types[position]);
                }
                
                switch (position) {
                    case 0:
                        currentType = BarcodeType.CODE_128;
                        break;
                    case 1:
                        currentType = BarcodeType.EAN_13;
                        break;
                    case 2:
                        currentType = BarcodeType.EAN_8;
                        break;
                    case 3:
                        currentType = BarcodeType.UPC_A;
                        break;
                    case 4:
                        currentType = BarcodeType.UPC_E;
                        break;
                    case 5:
                        currentType = BarcodeType.CODE_39;
                        break;
                    case 6:
                        currentType = BarcodeType.CODE_93;
                        break;
                    case 7:
                        currentType = BarcodeType.ITF;
                        break;
                    case 8:
                        currentType = BarcodeType.CODABAR;
                        break;
                    case 9:
                        currentType = BarcodeType.RSS_14;
                        break;
                    case 10:
                        currentType = BarcodeType.RSS_EXPANDED;
                        break;
                    case 11:
                        currentType = BarcodeType.DATA_MATRIX;
                        break;
                    case 12:
                        currentType = BarcodeType.PDF_417;
                        break;
                    case 13:
                        currentType = BarcodeType.AZTEC;
                        break;
                    case 14:
                        currentType = BarcodeType.MAXICODE;
                        break;
                }
                // Each selection refreshes the hint and persists the type right away. A type
                // picked and then left on the screen is therefore restored next time.
                updateTypeHint(currentType);
                saveLastBarcodeType(currentType);
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        // 内容输入监听
        etBarcodeContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count uses the raw, untrimmed length in UTF-16 units, so spaces and newlines
                // count.
                tvCharCount.setText(s.length() + "/60000");
                
                // 实时验证：仅在单行内容时进行格式验证
                String content = s.toString().trim();
                // Colouring applies only to non-empty single-line text. Because the text is
                // trimmed first, "123\n" still counts as a single line. The colour reflects
                // currentType at the moment of the edit, and picking a new type does not recolour
                // until the text changes again.
                if (!content.isEmpty() && !content.contains("\n")) {
                    // 单行内容，进行实时格式验证
                    String validationError = validateSingleBarcode(content, currentType);
                    // For the RSS-14, RSS-Expanded and MaxiCode types, the validators always
                    // return a message. Any non-empty single line therefore shows red for them.
                    if (validationError != null) {
                        // 验证失败，显示警告颜色
                        tvCharCount.setTextColor(0xFFFF6B6B); // 红色警告
                    } else {
                        // 验证通过，恢复正常颜色
                        tvCharCount.setTextColor(0xFF4CAF50); // 绿色提示
                    }
                } else {
                    // 空内容或多行内容，不验证，恢复正常颜色
                    tvCharCount.setTextColor(getResources().getColor(R.color.q, null));
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        // 粘贴按钮
        btnPaste.setOnClickListener(v -> {
            ClipboardPaster.pasteIntoEditText(this, etBarcodeContent, "粘贴条码内容");
        });
        
        // 清空按钮
        btnClear.setOnClickListener(v -> {
            // Setting empty text fires onTextChanged. That resets the counter to "0/60000" and
            // restores the neutral colour.
            etBarcodeContent.setText("");
            Toast.makeText(this, "已清空", Toast.LENGTH_SHORT).show();
        });
        
        // 下一步：生成条码
        btnNextStep.setOnClickListener(v -> {
            // The trimmed text may still hold inner newlines. The whole string goes to the editor
            // as one array element, while validation below checks each line on its own.
            String content = etBarcodeContent.getText().toString().trim();
            if (content.isEmpty()) {
                Toast.makeText(this, "请输入条形码内容", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 验证格式
            String error = validateBarcodeContent(content, currentType);
            if (error != null) {
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                return;
            }
            
            // 跳转到编辑页面
            BarcodeNavigation.launchEditor(
                this,
                currentType,
                null,
                new String[]{content},
                null,
                false,
                null
            );
        });
        
        // 从文件导入
        btnImportFile.setOnClickListener(v -> {
            // TODO: 实现文件选择功能
            Toast.makeText(this, "从文件导入功能开发中...", Toast.LENGTH_SHORT).show();
        });
    }
    
    /**
     * Sets only the descriptive hint text. It does not affect validation, which uses the separate
     * validators below.
     */
    private void updateTypeHint(BarcodeType type) {
        String hint;
        switch (type) {
            case CODE_128:
                hint = "*通用条码，支持数字、大小写字母和常见符号，应用最广泛";
                break;
            case EAN_13:
                hint = "*商品条码，输入12位数字（系统自动生成第13位校验位）";
                break;
            case EAN_8:
                hint = "*商品条码，输入7位数字（系统自动生成第8位校验位）";
                break;
            case UPC_A:
                hint = "*北美商品条码，输入11位数字（系统自动生成第12位校验位）";
                break;
            case UPC_E:
                hint = "*UPC-A压缩版，输入7位（如：0123000），⚠️ 仅支持特定数字组合，建议使用UPC-A";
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
            default:
                hint = "*通用条码，支持常见字母和符号";
                break;
        }
        tvTypeHint.setText(hint);
    }
    
    /**
     * 验证条形码内容（支持批量验证，多行内容需要每行都验证通过）
     */
    private String validateBarcodeContent(String content, BarcodeType type) {
        // 如果包含换行符（批量模式），需要验证每一行
        String[] lines = content.split("\n");
        
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty()) {
                continue; // 跳过空行
            }
            
            // 验证单行内容
            String error = validateSingleBarcode(line, type);
            if (error != null) {
                // 返回错误时包含行号信息
                return String.format("第 %d 行：%s\n内容：%s", i + 1, error, 
                    line.length() > 20 ? line.substring(0, 20) + "..." : line);
            }
        }
        
        return null; // 所有行都验证通过
    }
    
    /**
     * 验证单个条形码内容
     */
    private String validateSingleBarcode(String line, BarcodeType type) {
        // Each case delegates to a check returning null for valid content or a user-facing
        // message. The default case lets any type not listed here pass.
        switch (type) {
            case CODE_128:
                return validateCode128(line);
                
            case EAN_13:
                return validateEAN13(line);
                
            case EAN_8:
                return validateEAN8(line);
                
            case UPC_A:
                return validateUPCA(line);
                
            case UPC_E:
                return validateUPCE(line);
                
            case CODE_39:
                return validateCode39(line);
                
            case CODE_93:
                return validateCode93(line);
            case ITF:
                return validateITF(line);
            case CODABAR:
                return validateCodabar(line);
            case RSS_14:
                return validateRSS14(line);
            case RSS_EXPANDED:
                return validateRSSExpanded(line);
            case DATA_MATRIX:
                return validateDataMatrix(line);
            case PDF_417:
                return validatePDF417(line);
            case AZTEC:
                return validateAztec(line);
            case MAXICODE:
                return validateMaxiCode(line);
            default:
                // 其他类型暂不验证
                return null;
        }
    }
    
    /**
     * 验证 CODE-128 格式
     */
    private String validateCode128(String content) {
        if (content.length() == 0) {
            return "内容不能为空";
        }
        // CODE-128 支持 ASCII 字符
        for (char c : content.toCharArray()) {
            // Any char above 127 fails. That rules out Latin-1 and CJK text, while ASCII control
            // characters pass. This check runs before the length check, so a long Chinese string
            // gets the ASCII message rather than the length one.
            if (c > 127) {
                return "CODE-128 只支持ASCII字符（不支持中文等特殊字符）";
            }
        }
        // Length is counted in chars: 80 passes, 81 fails.
        if (content.length() > 80) {
            return "内容过长，建议不超过80个字符";
        }
        return null;
    }
    
    /**
     * 验证 EAN-13 格式
     */
    private String validateEAN13(String content) {
        // Requires exactly twelve ASCII digits, since Java's \d matches only 0–9 by default. A
        // full thirteen-digit code that already includes its check digit is rejected.
        if (!content.matches("\\d{12}")) {
            return "EAN-13 必须输入12位数字（第13位校验位由系统自动生成）";
        }
        return null;
    }
    
    /**
     * 验证 EAN-8 格式
     */
    private String validateEAN8(String content) {
        // Exactly seven digits. Eight-digit input with a check digit fails here.
        if (!content.matches("\\d{7}")) {
            return "EAN-8 必须输入7位数字（第8位校验位由系统自动生成）";
        }
        return null;
    }
    
    /**
     * 验证 UPC-A 格式
     */
    private String validateUPCA(String content) {
        // Exactly eleven digits. A twelve-digit code is rejected.
        if (!content.matches("\\d{11}")) {
            return "UPC-A 必须输入11位数字（第12位校验位由系统自动生成）";
        }
        return null;
    }
    
    /**
     * 验证 UPC-E 格式
     */
    private String validateUPCE(String content) {
        // Only the digit count is checked, so any seven-digit string passes here.
        if (!content.matches("\\d{7}")) {
            return "UPC-E 必须输入7位数字（如：0123000），第8位校验位由系统自动生成\n注意：仅支持特定数字组合，建议使用UPC-A";
        }
        return null;
    }
    
    /**
     * 验证 CODE-39 格式
     */
    private String validateCode39(String content) {
        if (content.length() == 0) {
            return "内容不能为空";
        }
        // Only uppercase letters are allowed, and lowercase input fails. Space is accepted by
        // this pattern; '*' is not, as the generator refuses it. The earlier empty check gives a
        // clearer message than the pattern failing.
        if (!content.matches("[0-9A-Z\\-\\.\\$\\/\\+\\% ]+")) {
            return "CODE-39 只支持数字、大写字母和符号（- . $ / + % 空格）";
        }
        // Checked only after the character set, so a 51-character string of lowercase letters
        // reports the character error.
        if (content.length() > 50) {
            return "内容过长，建议不超过50个字符";
        }
        return null;
    }
    
    /**
     * 验证 CODE-93 格式
     */
    private String validateCode93(String content) {
        if (content.length() == 0) {
            return "内容不能为空";
        }
        for (char c : content.toCharArray()) {
            // Same ASCII rule as CODE-128, but the length limit is 60.
            if (c > 127) {
                return "CODE-93 只支持ASCII字符";
            }
        }
        if (content.length() > 60) {
            return "内容过长，建议不超过60个字符";
        }
        return null;
    }
    
    /**
     * 验证 ITF 格式
     */
    private String validateITF(String content) {
        // The pattern needs at least one digit, so empty or lettered input fails here first. Next
        // comes the parity check: "12345" gives the even-digits message, while "1234" passes.
        if (!content.matches("\\d+")) {
            return "ITF 只支持数字";
        }
        if (content.length() % 2 != 0) {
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
     * 验证 Codabar 格式
     */
    private String validateCodabar(String content) {
        // This length check gives a shorter message for inputs such as "AB". The pattern below
        // also needs at least one middle character between the start and stop letters.
        if (content.length() < 3) {
            return "Codabar 至少需要3个字符（A/B/C/D开头和结尾）";
        }
        // Start and stop letters must be uppercase A–D, and letters are not allowed in the middle.
        // "A123B" passes, while "a123b" and "A1C2B" fail.
        if (!content.matches("[ABCD][0-9\\-\\$\\:\\/\\.\\+]+[ABCD]")) {
            return "Codabar 必须以A/B/C/D开头和结尾，中间支持数字和符号（- $ : / . +）";
        }
        return null;
    }
    
    /**
     * 验证 RSS-14 格式
     */
    private String validateRSS14(String content) {
        // Always returns a message whatever the content, so this type can never reach the editor
        // from this screen.
        return "RSS-14 格式暂不支持生成，仅支持扫描识别\n建议使用 CODE-128 或 EAN-13 代替";
    }
    
    /**
     * 验证 RSS-Expanded 格式
     */
    private String validateRSSExpanded(String content) {
        // Unconditional rejection, as for RSS-14.
        return "RSS-Expanded 格式暂不支持生成，仅支持扫描识别\n建议使用 CODE-128 或其他格式代替";
    }
    
    /**
     * 验证 DataMatrix 格式
     */
    private String validateDataMatrix(String content) {
        if (content.length() == 0) {
            return "内容不能为空";
        }
        for (char c : content.toCharArray()) {
            // The limit is 255 rather than 127, so Latin-1 accented letters pass while CJK
            // characters fail.
            if (c > 255) {
                return "DataMatrix 不支持中文等多字节字符，请使用英文、数字和符号";
            }
        }
        // Counts chars, not encoded bytes. 2000 passes and 2001 fails.
        if (content.length() > 2000) {
            return "内容过长，建议不超过2000个字符";
        }
        return null;
    }
    
    /**
     * 验证 PDF417 格式
     */
    private String validatePDF417(String content) {
        // PDF417 accepts any characters, including CJK. Only the 1800-char upper bound is
        // enforced.
        if (content.length() == 0) {
            return "内容不能为空";
        }
        if (content.length() > 1800) {
            return "内容过长，建议不超过1800个字符";
        }
        return null;
    }
    
    /**
     * 验证 Aztec 格式
     */
    private String validateAztec(String content) {
        if (content.length() == 0) {
            return "内容不能为空";
        }
        // Like PDF417, only the length is bounded, here at 3000 chars.
        if (content.length() > 3000) {
            return "内容过长，建议不超过3000个字符";
        }
        return null;
    }
    
    /**
     * 验证 MaxiCode 格式
     */
    private String validateMaxiCode(String content) {
        // Always rejects, so the MaxiCode selection can never be submitted.
        return "MaxiCode 格式暂不支持生成，仅支持扫描识别\n建议使用 DataMatrix 或 PDF417 代替";
    }
    
    /**
     * 校验 EAN-13 第13位校验位
     */
    private boolean isValidEAN13CheckDigit(String code) {
        if (code.length() != 13) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            int digit = code.charAt(i) - '0';
            // 偶数位（从1开始计）权重为3
            if (i % 2 != 0) {
                digit *= 3;
            }
            sum += digit;
        }
        return (10 - sum % 10) % 10 == code.charAt(12) - '0';
    }
    
    /**
     * 校验 EAN-8 第8位校验位
     */
    private boolean isValidEAN8CheckDigit(String code) {
        if (code.length() != 8) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            int digit = code.charAt(i) - '0';
            // 奇数位（从1开始计）权重为3
            if (i % 2 == 0) {
                digit *= 3;
            }
            sum += digit;
        }
        return (10 - sum % 10) % 10 == code.charAt(7) - '0';
    }
    
    /**
     * 校验 UPC-A 第12位校验位
     */
    private boolean isValidUPCACheckDigit(String code) {
        if (code.length() != 12) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 11; i++) {
            int digit = code.charAt(i) - '0';
            // 奇数位（从1开始计）权重为3
            if (i % 2 == 0) {
                digit *= 3;
            }
            sum += digit;
        }
        return (10 - sum % 10) % 10 == code.charAt(11) - '0';
    }
    
    private void loadLastSelection() {
        android.content.SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // With nothing stored yet, the default enum name gives CODE_128.
        String lastType = prefs.getString(KEY_LAST_BARCODE_TYPE, "CODE_128");
        try {
            // An unknown stored name makes valueOf throw IllegalArgumentException. The catch then
            // resets currentType, but leaves the spinner, label and hint as initViews set them,
            // which all show CODE-128.
            currentType = BarcodeType.valueOf(lastType);
            int position = getSpinnerPositionForType(currentType);
            // The label and hint are also set here rather than left to the listener, because the
            // listener is only attached later in initListeners.
            spinnerBarcodeType.setSelection(position);
            String[] types = {"CODE-128", "EAN-13", "EAN-8", "UPC-A", "UPC-E", "CODE-39", "CODE-93", "ITF", "Codabar", 
                              "RSS-14", "RSS-Expanded", "DataMatrix", "PDF417", "Aztec", "MaxiCode"};
            if (position >= 0 && position < types.length) {
                tvSelectedType.setText(types[position]);
            }
            updateTypeHint(currentType);
        } catch (Exception e) {
            currentType = BarcodeType.CODE_128;
        }
    }
    
    /**
     * The inverse of the position switch in onItemSelected. A round trip from position to type and
     * back must return the same index for the restored selection to be correct.
     */
    private int getSpinnerPositionForType(BarcodeType type) {
        switch (type) {
            case CODE_128: return 0;
            case EAN_13: return 1;
            case EAN_8: return 2;
            case UPC_A: return 3;
            case UPC_E: return 4;
            case CODE_39: return 5;
            case CODE_93: return 6;
            case ITF: return 7;
            case CODABAR: return 8;
            case RSS_14: return 9;
            case RSS_EXPANDED: return 10;
            case DATA_MATRIX: return 11;
            case PDF_417: return 12;
            case AZTEC: return 13;
            case MAXICODE: return 14;
            default: return 0;
        }
    }
    
    private void saveLastBarcodeType(BarcodeType type) {
        getSharedPreferences(PREF_NAME, MODE_PRIVATE)
            .edit()
            .putString(KEY_LAST_BARCODE_TYPE, type.name())
            .apply();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before initData ran. shutdown lets any queued task
        // finish but accepts no new ones.
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    private void setupStatusBar() {
        Window window = getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.c));
        // LIGHT_STATUS_BAR switches the status bar icons to a dark tint, which is suited to a
        // light bar colour. LAYOUT_STABLE keeps the content insets fixed when system bars change.
        window.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        );
    }
    
    /**
     * 加载广告设置
     */
    private void loadAdSettings() {
        Log.d("QRCodeGenerate", "开始加载广告设置");
        // Runs once per onCreate via initViews. It depends on adContainer having been assigned
        // from the layout just before.
        adContainer.loadSizedAdWithCount("YOUR_AD_SLOT_ID", 0, 0, 1, true, null);
    }
}
