/*
 * Runs the screen where the user picks a content type, fills in that type's form and then moves on
 * to the editor screen through BarcodeNavigation with the built payload text and any chosen image
 * URIs. switchToInputType replaces the one child of the input container, initInputViews binds that
 * form's widgets into activity fields, and getInputContent reads them back by currentContentType,
 * so the type and the inflated form have to stay in step. Chosen images live in selectedImageUris:
 * index 0 fills the large preview and the rest feed ImageAdapter thumbnails, shifted by one. The
 * type bottom sheet uses the nested ContentTypeAdapter, which reports the tapped type back through
 * a callback.
 */
package com.alneza.barcode.ui.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.alneza.barcode.R;
import com.alneza.barcode.ad.view.AdContainerView;
import com.alneza.barcode.model.ContentType;
import com.alneza.barcode.ui.adapter.ImageAdapter;

import app.barcode.QrPayloads;
import app.barcode.util.BarcodeNavigation;
import app.barcode.util.ClipboardPaster;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import repository.BarcodeRepository;

public class QRCodeGenerateActivity extends AppCompatActivity {
    private static final String TAG = "QRCodeGenerate";
    /**
     * Request code checked in onActivityResult, so that only results from pickImages change the
     * image list.
     */
    private static final int REQUEST_PICK_IMAGES = 200;
    /**
     * Caps the image list. pickImages refuses once the list has reached this size, and
     * onActivityResult trims multi-select results to the space left. With a cap of 1, a second
     * pick after one image is rejected with a toast.
     */
    private static final int MAX_IMAGES = 1;

    // 顶部工具栏
    private MaterialToolbar toolbar;

    // 内容类型卡片
    private MaterialCardView cardContentType;
    /**
     * Icon and name on the type card, both set by updateTypeCard from currentContentType.
     */
    private ImageView ivTypeIcon;
    private TextView tvTypeName;

    // 广告位
    private AdContainerView adContainer;

    // 输入容器
    private FrameLayout containerInput;

    // 文本输入
    private TextInputEditText etTextContent;

    /**
     * Form widget fields are null until their type's layout is inflated, and they keep pointing at
     * old views after a switch. getInputContent reads only the fields of currentContentType and
     * null-checks each one.
     */
    private TextInputEditText etPhone;

    // WiFi输入
    private TextInputEditText etWifiSSID;
    private TextInputEditText etWifiPassword;
    /**
     * Read by getWiFiEncryption to map the checked button to an encryption keyword.
     */
    private RadioGroup rgWifiEncryption;
    private SwitchMaterial switchHidden;

    // 日历输入
    private TextInputEditText etEventTitle;
    /**
     * Hold text in the "yyyy-MM-dd HH:mm:ss" form that showDateTimePicker writes. formatCalendar
     * converts it again before building the event.
     */
    private TextInputEditText etStartTime;
    private TextInputEditText etEndTime;
    private TextInputEditText etLocation;
    private TextInputEditText etDescription;

    private TextInputEditText etUrl;

    // 邮箱输入
    private TextInputEditText etEmail;
    private TextInputEditText etEmailSubject;
    private TextInputEditText etEmailBody;

    // 短信输入
    private TextInputEditText etSmsPhone;
    private TextInputEditText etSmsMessage;

    private TextInputEditText etVCardName;
    private TextInputEditText etVCardPhone;
    private TextInputEditText etVCardEmail;
    private TextInputEditText etVCardCompany;
    private TextInputEditText etVCardTitle;
    private TextInputEditText etVCardAddress;
    private TextInputEditText etVCardMemo;

    /**
     * Read by formatPayment. If no button is checked, the id is -1 and the generic label is used.
     */
    private RadioGroup rgPaymentType;
    private TextInputEditText etAmount;
    private TextInputEditText etPaymentNote;

    /**
     * Joined by getInputContent as title, a newline and then the content when the title is not
     * empty.
     */
    private TextInputEditText etImageTitle;
    private TextInputEditText etImageContent;

    // 生成按钮
    private MaterialButton btnGenerate;

    // 数据
    private ContentType currentContentType = ContentType.TEXT;

    // 图片相关
    private View layoutAddButton;
    private View layoutPreview;
    private ImageView ivPreview;
    private ImageView btnDeletePreview;
    private TextView tvImageCount;
    private MaterialCardView cardAddImage;
    private RecyclerView recyclerViewImages;
    private ImageAdapter imageAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Order matters here: index 0 is the large preview and index i ≥ 1 is thumbnail position i-1
     * in imageAdapter. switchToInputType clears it.
     */
    private List<Uri> selectedImageUris = new ArrayList<>();

    // 图标资源，按 ContentType 序号取用
    private static final int[] TYPE_ICONS = {
            android.R.drawable.ic_menu_edit,
            android.R.drawable.ic_menu_gallery,
            android.R.drawable.ic_menu_agenda,
            android.R.drawable.ic_menu_recent_history,
            android.R.drawable.ic_menu_call,
            android.R.drawable.ic_menu_send,
            android.R.drawable.ic_menu_today,
            android.R.drawable.ic_menu_view,
            android.R.drawable.ic_menu_myplaces,
            android.R.drawable.ic_menu_compass,
            android.R.drawable.ic_menu_recent_history
    };

    private BarcodeRepository repository;
    private ExecutorService executorService;

    // 当前显示的输入视图
    private View currentInputView;

    // 当前生成的二维码
    private Bitmap currentBitmap;

    /**
     * The order of steps matters. The status bar is set up before the content view, initViews must
     * fill the view fields before listeners and the ad use them, and switchToInputType needs
     * containerInput to be bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears translucency and asks the window to draw the bar background, so the white color
        // set later is what shows.
        setupStatusBar();
        setContentView(R.layout.activity_qrcode_generate);

        initViews();
        initRepository();
        initListeners();
        loadAdSettings();

        // 默认显示文本输入
        switchToInputType(ContentType.TEXT);
    }

    /**
     * Null-safe, because a field may never have been bound if its layout lacks the id.
     */
    private void clearField(TextInputEditText editText) {
        if (editText != null) {
            editText.setText("");
        }
    }

    /**
     * 清空文本
     */
    private void clearText() {
        clearField(etTextContent);
    }

    /**
     * 删除单张图片
     */
    private void deleteImage(int index) {
        // Indexes outside the list are ignored, so a stale adapter position or a delete on an
        // empty list changes nothing.
        if (index >= 0 && index < selectedImageUris.size()) {
            selectedImageUris.remove(index);
            updateImageUI();
        }
    }

    /**
     * Reads five trimmed fields, with a missing widget read as an empty string. Both times are
     * converted into compact calendar form before QrPayloads.calendarEvent builds the payload, so
     * an empty start or end becomes the current time.
     */
    private String formatCalendar() {
        String title = etEventTitle != null ? etEventTitle.getText().toString().trim() : "";
        String start = etStartTime != null ? etStartTime.getText().toString().trim() : "";
        String end = etEndTime != null ? etEndTime.getText().toString().trim() : "";
        String location = etLocation != null ? etLocation.getText().toString().trim() : "";
        String description = etDescription != null ? etDescription.getText().toString().trim() : "";

        // 这里需要转换时间为VCALENDAR格式
        return QrPayloads.calendarEvent(
                title,
                formatDateTimeForCalendar(start),
                formatDateTimeForCalendar(end),
                location,
                description
        );
    }

    /**
     * 格式化日期时间为VCALENDAR格式
     */
    private String formatDateTimeForCalendar(String dateTime) {
        // Empty input skips all parsing and falls through to the current-time result at the end.
        if (!TextUtils.isEmpty(dateTime)) {
            try {
                // Text that is already eight digits, a T and six digits is passed through
                // unchanged.
                if (dateTime.matches("\\d{8}T\\d{6}")) {
                    return dateTime;
                }

                // Tried in order and the first that parses wins. DateFormat.parse reads only a
                // prefix, so the picker's "yyyy-MM-dd HH:mm:ss" text matches the first pattern and
                // its seconds are dropped. The date-only pattern is last because it would also
                // match the start of a dated time and lose the hours.
                SimpleDateFormat[] formats = {
                        new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()),
                        new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()),
                        new SimpleDateFormat("yyyyMMdd HHmm", Locale.getDefault()),
                        new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                };

                for (SimpleDateFormat format : formats) {
                    try {
                        Date date = format.parse(dateTime);
                        // Output uses the default time zone with no zone suffix, seconds included,
                        // for example 14:05 becomes T140500.
                        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
                        return outputFormat.format(date);
                    } catch (Exception e) {
                        // 尝试下一种格式
                    }
                }
            } catch (Exception e) {
                // 格式化失败，使用当前时间
            }
        }

        // 默认使用当前时间
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
        // Reached when the input is empty or no pattern parsed; the event then uses the time of
        // the tap.
        return format.format(new Date());
    }

    /**
     * Builds a plain text line rather than a QrPayloads payload: a label, then the payment type,
     * then the amount and note parts, each added only when it is not empty and each starting with
     * a space.
     */
    private String formatPayment() {
        String amount = etAmount != null ? etAmount.getText().toString().trim() : "";
        String note = etPaymentNote != null ? etPaymentNote.getText().toString().trim() : "";

        // -1 (nothing checked or no group) matches neither id and keeps the generic label.
        int checkedId = rgPaymentType != null ? rgPaymentType.getCheckedRadioButtonId() : -1;
        String paymentType = "通用";

        if (checkedId == R.id.rb_wechat) {
            paymentType = "微信";
        } else if (checkedId == R.id.rb_alipay) {
            paymentType = "支付宝";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("收款码:").append(paymentType);
        if (!TextUtils.isEmpty(amount)) {
            sb.append(" 金额:").append(amount);
        }
        if (!TextUtils.isEmpty(note)) {
            sb.append(" 备注:").append(note);
        }

        return sb.toString();
    }

    /**
     * 获取输入内容
     */
    private String getInputContent() {
        // Each branch reads only the fields of the current type and hands them to the QrPayloads
        // builder for that type. A null widget reads as an empty string, so no branch throws when
        // a layout lacks an id.
        switch (currentContentType) {
            case TEXT:
                return etTextContent != null ? etTextContent.getText().toString().trim() : "";

            case WIFI:
                String ssid = etWifiSSID != null ? etWifiSSID.getText().toString().trim() : "";
                String password = etWifiPassword != null ? etWifiPassword.getText().toString().trim() : "";
                String encryption = getWiFiEncryption();
                boolean hidden = switchHidden != null && switchHidden.isChecked();
                return QrPayloads.wifiConfig(ssid, password, encryption, hidden);

            case PHONE:
                String phone = etPhone!= null ? etPhone.getText().toString().trim() : "";
                return QrPayloads.telephone(phone);

            case SMS:
                String phoneNum = etSmsPhone != null ? etSmsPhone.getText().toString().trim() : "";
                String smsText = etSmsMessage != null ? etSmsMessage.getText().toString().trim() : "";
                return QrPayloads.sms(phoneNum, smsText);

            case CALENDAR:
                return formatCalendar();

            case URL:
                String url = etUrl != null ? etUrl.getText().toString().trim() : "";
                return QrPayloads.toHttpUrl(url);

            case EMAIL:
                String email = etEmail != null ? etEmail.getText().toString().trim() : "";
                String subject = etEmailSubject != null ? etEmailSubject.getText().toString().trim() : "";
                String body = etEmailBody != null ? etEmailBody.getText().toString().trim() : "";
                return QrPayloads.mailto(email, subject, body);

            case VCARD:
                String cardName = etVCardName != null ? etVCardName.getText().toString().trim() : "";
                String cardPhone = etVCardPhone != null ? etVCardPhone.getText().toString().trim() : "";
                String cardEmail = etVCardEmail != null ? etVCardEmail.getText().toString().trim() : "";
                String cardCompany = etVCardCompany != null ? etVCardCompany.getText().toString().trim() : "";
                String cardTitle = etVCardTitle != null ? etVCardTitle.getText().toString().trim() : "";
                String cardAddress = etVCardAddress != null ? etVCardAddress.getText().toString().trim() : "";
                String cardMemo = etVCardMemo != null ? etVCardMemo.getText().toString().trim() : "";
                return QrPayloads.contactCard(cardName, cardPhone, cardEmail, cardCompany, cardTitle, cardAddress, cardMemo);

            case PAYMENT:
                return formatPayment();

            case IMAGE:
                // The image type carries no text; goToNextStep handles it before this is called.
                return "";

            case IMAGE_TEXT:
                String imageText = etImageContent != null ? etImageContent.getText().toString().trim() : "";
                String title = etImageTitle != null ? etImageTitle.getText().toString().trim() : "";
                // For example, title "A" and content "B" give "A\nB". With an empty title only the
                // content is returned.
                if (!title.isEmpty()) {
                    return title + "\n" + imageText;
                }
                return imageText;

            default:
                return "";
        }
    }

    /**
     * 获取WiFi加密类型
     */
    private String getWiFiEncryption() {
        // Defaults to WPA when the group was never bound. Any checked id other than the two known
        // ones, including -1 for nothing checked, maps to "nopass".
        if (rgWifiEncryption == null) return "WPA";

        int checkedId = rgWifiEncryption.getCheckedRadioButtonId();
        if (checkedId == R.id.rb_wpa) {
            return "WPA";
        } else if (checkedId == R.id.rb_wep) {
            return "WEP";
        } else {
            return "nopass";
        }
    }

    /**
     * Checks the input and opens the editor. The image type needs at least one URI and sends empty
     * text. Every other type needs a non-empty payload and sends along any images it has.
     */
    private void goToNextStep() {
        // 图片类型特殊处理
        if (currentContentType == ContentType.IMAGE) {
            if (selectedImageUris == null || selectedImageUris.isEmpty()) {
                Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                return;
            }

            // 带上所有图片跳转
            BarcodeNavigation.launchEditorWithText(this, "", new ArrayList<>(selectedImageUris));
            return;
        }

        // 其他类型，获取文本内容并跳转
        String textContent = getInputContent();

        // Stops with a toast instead of opening the editor with an empty payload.
        if (TextUtils.isEmpty(textContent) && currentContentType != ContentType.IMAGE) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }

        // 如果有图片，也一起传过去
        ArrayList<Uri> imageUrisToPass = null;
        // Stays null when there are no images, so the editor is called without an image list.
        if (selectedImageUris != null && !selectedImageUris.isEmpty()) {
            imageUrisToPass = new ArrayList<>(selectedImageUris);
        }

        BarcodeNavigation.launchEditorWithText(this, textContent, imageUrisToPass);
    }

    /**
     * 初始化日历时间选择器
     */
    private void initCalendarTimePickers() {
        if (etStartTime != null) {
            // Both fields open the same picker; the flag decides which field gets the result.
            etStartTime.setOnClickListener(v -> showDateTimePicker(true));
        }

        if (etEndTime != null) {
            etEndTime.setOnClickListener(v -> showDateTimePicker(false));
        }
    }

    /**
     * 初始化图片选择
     */
    private void initImageSelection() {
        // Looked up in currentInputView, so this must run after the image layout is inflated. Ids
        // the layout lacks give null and are checked below.
        cardAddImage = currentInputView.findViewById(R.id.card_add_image);
        layoutAddButton = currentInputView.findViewById(R.id.layout_add_button);
        layoutPreview = currentInputView.findViewById(R.id.layout_preview);
        ivPreview = currentInputView.findViewById(R.id.iv_preview);
        btnDeletePreview = currentInputView.findViewById(R.id.btn_delete_preview);
        tvImageCount = currentInputView.findViewById(R.id.tv_image_count);
        recyclerViewImages = currentInputView.findViewById(R.id.recycler_view_images);


        // Without the add card, none of the image listeners are attached and updateImageUI is not
        // run here.
        if (cardAddImage == null) return;

        // 初始化 RecyclerView
        if (recyclerViewImages != null) {
            // Thumbnails are laid out in a three-column grid.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3); // 每行3列
            recyclerViewImages.setLayoutManager(layoutManager);

            imageAdapter = new ImageAdapter(this);
            // Fills the adapter before it is attached, so the first layout already shows the
            // current thumbnails.
            updateRecyclerViewImages(); // 加载初始数据
            recyclerViewImages.setAdapter(imageAdapter);

            // 设置图片点击监听
            imageAdapter.setOnImageClickListener((position, uri) -> {
                // Adapter position p is list index p+1, for example thumbnail 0 previews
                // selectedImageUris[1].
                showImagePreview(position + 1); // position+1 因为第一张在大图位置
            });

            // 设置图片删除监听
            imageAdapter.setOnImageDeleteListener((position, uri) -> {
                deleteImage(position + 1); // position+1 因为第一张在大图位置
            });

            // 设置拖动排序
            setupDragAndDrop();
        }

        // 删除预览按钮
        if (btnDeletePreview != null) {
            // Deleting index 0 moves the next image, if any, into the large preview through
            // updateImageUI.
            btnDeletePreview.setOnClickListener(v -> {
                if (!selectedImageUris.isEmpty()) {
                    deleteImage(0);
                }
            });
        }

        // 预览图点击
        if (ivPreview != null) {
            ivPreview.setOnClickListener(v -> {
                if (!selectedImageUris.isEmpty()) {
                    showImagePreview(0);
                }
            });
        }

        // 添加按钮点击
        if (cardAddImage != null) {
            cardAddImage.setOnClickListener(v -> pickImages());
        }

        // Syncs the visibility of the add button and preview with whatever is in the list at this
        // point.
        updateImageUI();
    }

    /**
     * 初始化输入视图
     */
    private void initInputViews(ContentType type) {
        // Binds only the widgets of the given type and wires their helper buttons. It must run
        // after switchToInputType has inflated currentInputView, because every lookup goes through
        // that view.
        switch (type) {
            case TEXT:
                etTextContent = currentInputView.findViewById(R.id.et_text_content);
                setupPasteClearButtons(R.id.btn_paste, R.id.btn_clear, etTextContent);
                // The limits only drive the counter label, which turns red above the limit; the
                // text itself is not cut.
                setupCharCount(R.id.tv_char_count, etTextContent, 600); // 文本限制为600字符
                break;

            case WIFI:
                etWifiSSID = currentInputView.findViewById(R.id.et_wifi_ssid);
                etWifiPassword = currentInputView.findViewById(R.id.et_wifi_password);
                rgWifiEncryption = currentInputView.findViewById(R.id.rg_wifi_encryption);
                switchHidden = currentInputView.findViewById(R.id.switch_hidden);
                // Only the SSID field gets paste and clear buttons in this form.
                setupPasteClearButtons(R.id.btn_paste, R.id.btn_clear, etWifiSSID);
                break;

            case PHONE:
                etPhone = currentInputView.findViewById(R.id.et_phone);
                setupPasteClearButtons(R.id.btn_paste, R.id.btn_clear, etPhone);
                setupCharCount(R.id.tv_char_count, etPhone, 20); // 电话号码限制为20字符
                break;
            case SMS:
                etSmsPhone = currentInputView.findViewById(R.id.et_sms_phone);
                etSmsMessage = currentInputView.findViewById(R.id.et_sms_message);
                // The SMS form has two paste/clear pairs, so it uses separate ids for each field.
                setupPasteClearButtons(R.id.btn_paste_phone, R.id.btn_clear_phone, etSmsPhone);
                setupPasteClearButtons(R.id.btn_paste_message, R.id.btn_clear_message, etSmsMessage);
                setupCharCount(R.id.tv_sms_char_count, etSmsMessage, 300); // 短信限制为300字符
                break;

            case CALENDAR:
                etEventTitle = currentInputView.findViewById(R.id.et_event_title);
                etStartTime = currentInputView.findViewById(R.id.et_start_time);
                etEndTime = currentInputView.findViewById(R.id.et_end_time);
                etLocation = currentInputView.findViewById(R.id.et_location);
                etDescription = currentInputView.findViewById(R.id.et_description);
                setupPasteClearButtons(R.id.btn_paste_title, R.id.btn_clear_title, etEventTitle);
                setupPasteClearButtons(R.id.btn_paste_location, R.id.btn_clear_location, etLocation);
                setupPasteClearButtons(R.id.btn_paste_description, R.id.btn_clear_description, etDescription);
                // Start and end times are filled by pickers instead of paste buttons.
                initCalendarTimePickers();
                break;

            case URL:
                etUrl = currentInputView.findViewById(R.id.et_url);
                setupPasteClearButtons(R.id.btn_paste, R.id.btn_clear, etUrl);
                setupCharCount(R.id.tv_char_count, etUrl, 600); // URL限制为600字符

                // URL快捷按钮
                MaterialButton httpButton = currentInputView.findViewById(R.id.btn_http);
                MaterialButton httpsButton = currentInputView.findViewById(R.id.btn_https);
                MaterialButton wwwButton = currentInputView.findViewById(R.id.btn_www);
                MaterialButton comButton = currentInputView.findViewById(R.id.btn_dot_com);
                MaterialButton slashButton = currentInputView.findViewById(R.id.btn_slash);

                // Each quick button inserts its fragment at the cursor, replacing any selected
                // text.
                if (httpButton != null) httpButton.setOnClickListener(v -> insertTextToField(etUrl, "http://"));
                if (httpsButton != null) httpsButton.setOnClickListener(v -> insertTextToField(etUrl, "https://"));
                if (wwwButton != null) wwwButton.setOnClickListener(v -> insertTextToField(etUrl, "www."));
                if (comButton != null) comButton.setOnClickListener(v -> insertTextToField(etUrl, ".com"));
                if (slashButton != null) slashButton.setOnClickListener(v -> insertTextToField(etUrl, "/"));
                break;

            case EMAIL:
                etEmail = currentInputView.findViewById(R.id.et_email);
                etEmailSubject = currentInputView.findViewById(R.id.et_email_subject);
                etEmailBody = currentInputView.findViewById(R.id.et_email_body);
                setupPasteClearButtons(R.id.btn_paste_email, R.id.btn_clear_email, etEmail);
                setupPasteClearButtons(R.id.btn_paste_subject, R.id.btn_clear_subject, etEmailSubject);
                setupPasteClearButtons(R.id.btn_paste_body, R.id.btn_clear_body, etEmailBody);
                setupCharCount(R.id.tv_email_char_count, etEmailBody, 300); // 邮件正文限制为300字符

                // 邮箱快捷按钮
                MaterialButton gmailBtn = currentInputView.findViewById(R.id.btn_gmail);
                MaterialButton netease163Btn = currentInputView.findViewById(R.id.btn_netease163);
                MaterialButton atSymbolBtn = currentInputView.findViewById(R.id.btn_at);
                MaterialButton dotComBtn = currentInputView.findViewById(R.id.btn_dot_com);

                // Quick buttons insert address fragments into the email field at the cursor.
                if (gmailBtn != null) gmailBtn.setOnClickListener(v -> insertTextToField(etEmail, "@gmail.com"));
                if (netease163Btn != null) netease163Btn.setOnClickListener(v -> insertTextToField(etEmail, "@163.com"));
                if (atSymbolBtn != null) atSymbolBtn.setOnClickListener(v -> insertTextToField(etEmail, "@"));
                if (dotComBtn != null) dotComBtn.setOnClickListener(v -> insertTextToField(etEmail, ".com"));
                break;

            case VCARD:
                etVCardName = currentInputView.findViewById(R.id.et_vcard_name);
                etVCardPhone = currentInputView.findViewById(R.id.et_vcard_phone);
                etVCardEmail = currentInputView.findViewById(R.id.et_vcard_email);
                etVCardCompany = currentInputView.findViewById(R.id.et_vcard_company);
                etVCardTitle = currentInputView.findViewById(R.id.et_vcard_title);
                etVCardAddress = currentInputView.findViewById(R.id.et_vcard_address);
                etVCardMemo = currentInputView.findViewById(R.id.et_vcard_memo);
                // The contact card form binds its fields but adds no paste, clear or counter
                // helpers.
                break;

            case PAYMENT:
                rgPaymentType = currentInputView.findViewById(R.id.rg_payment_type);
                etAmount = currentInputView.findViewById(R.id.et_amount);
                etPaymentNote = currentInputView.findViewById(R.id.et_payment_note);
                // The payment form likewise only binds its fields.
                break;

            case IMAGE_TEXT:
                etImageTitle = currentInputView.findViewById(R.id.et_image_title);
                etImageContent = currentInputView.findViewById(R.id.et_image_content);
                setupPasteClearButtons(R.id.btn_paste_title, R.id.btn_clear_title, etImageTitle);
                setupPasteClearButtons(R.id.btn_paste_content, R.id.btn_clear_content, etImageContent);
                setupCharCount(R.id.tv_image_text_char_count, etImageContent, 1000); // 图文内容限制为1000字符
                initImageSelection();
                break;

            case IMAGE:
                initImageSelection();
                break;
        }
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        // The type card opens the bottom-sheet selector, and the generate button runs the checks
        // in goToNextStep.
        cardContentType.setOnClickListener(v -> showContentTypeSelector());
        btnGenerate.setOnClickListener(v -> goToNextStep());
    }

    /**
     * 初始化Repository
     */
    private void initRepository() {
        repository = new BarcodeRepository(this);
        // A single background thread that onDestroy shuts down.
        executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        cardContentType = findViewById(R.id.card_content_type);
        ivTypeIcon = findViewById(R.id.iv_type_icon);
        tvTypeName = findViewById(R.id.tv_type_name);
        containerInput = findViewById(R.id.container_input);
        btnGenerate = findViewById(R.id.btn_generate);
        adContainer = findViewById(R.id.ad_container);

        // Sets the toolbar as the action bar so the up arrow shows; tapping it finishes the
        // activity.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * 向输入框光标位置插入文本
     */
    private void insertTextToField(TextInputEditText editText, String text) {
        // Replaces the current selection, or inserts at the cursor when nothing is selected, then
        // puts the cursor after the inserted text. For example, "abc" with "b" selected (1..2)
        // plus "x" gives "axc" with the cursor at 2.
        if (editText == null || text == null) return;

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        String currentText = editText.getText() != null ? editText.getText().toString() : "";
        String newText = currentText.substring(0, start) + text + currentText.substring(end);
        // setText resets the cursor, which is why the selection is set again right after.
        editText.setText(newText);
        editText.setSelection(start + text.length());
    }

    /**
     * 加载广告设置
     */
    private void loadAdSettings() {
        Log.d(TAG, "开始加载广告设置");

        // Asks the ad container to load a native ad for the given space code once at start-up.
        adContainer.loadNativeAdFull("YOUR_AD_SPACE_CODE", true, null);
    }

    /**
     * 粘贴文本
     */
    private void pasteText() {
        pasteToField(etTextContent);
    }

    /**
     * 从通用剪贴板粘贴到输入框
     */
    private void pasteToField(TextInputEditText editText) {
        if (editText == null) {
            return;
        }

        // The prompt label is a paste prefix plus the field's hint, or a generic paste label when
        // the hint is missing or empty.
        ClipboardPaster.pasteIntoInputEdit(
                this,
                editText,
                (editText.getHint() != null && !editText.getHint().toString().isEmpty())
                        ? ("粘贴" + editText.getHint().toString())
                        : "粘贴内容");
    }


    /**
     * 选择图片
     */
    private void pickImages() {
        // How much room is left under MAX_IMAGES. At 0 or below, the picker is not opened.
        int remaining = MAX_IMAGES - selectedImageUris.size();
        if (remaining <= 0) {
            Toast.makeText(this, "最多只能选择1张图片", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Multiple selection makes the picker return ClipData, which onActivityResult trims to the
        // room left.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        try {
            // Catches the case where no app can handle the pick intent, showing a toast instead of
            // crashing.
            startActivityForResult(intent, REQUEST_PICK_IMAGES);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开图片选择器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置字数统计
     */
    private void setupCharCount(int charCountViewId, TextInputEditText editText, int maxLength) {
        // Does nothing when the form or field is missing. The counter lives in the current form,
        // so this must run after inflation.
        if (currentInputView == null || editText == null) return;

        TextView charCountView = currentInputView.findViewById(charCountViewId);
        if (charCountView == null) return;

        charCountView.setText("0/" + maxLength);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts characters in the whole text after each change, for example 601 of 600
                // gives "601/600" in red.
                int len = s.length();
                charCountView.setText(len + "/" + maxLength);
                if (len > maxLength) {
                    charCountView.setTextColor(0xFFFF6B6B);
                } else {
                    charCountView.setTextColor(getResources().getColor(R.color.char_count_normal, null));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * 配置拖动排序
     */
    private void setupDragAndDrop() {
        // Items can be dragged in any direction. Swipe flags are 0, so swiping never removes an
        // item.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                // getAdapterPosition returns -1 for a holder that is not bound, so the guard skips
                // moves during layout changes.
                if (fromPosition >= 0 && toPosition >= 0 && imageAdapter != null) {
                    // 更新适配器中的顺序
                    imageAdapter.moveItem(fromPosition, toPosition);

                    // 同步更新 selectedImageUris
                    int listFromPos = fromPosition + 1;
                    int listToPos = toPosition + 1;
                    // Applies the same move to the backing list with the +1 offset. For example,
                    // adapter 0→2 moves list index 1 to 3, done only when both indexes are in
                    // range.
                    if (listFromPos < selectedImageUris.size() &&
                            listToPos < selectedImageUris.size()) {
                        Uri uri = selectedImageUris.remove(listFromPos);
                        selectedImageUris.add(listToPos, uri);
                    }

                    // 更新第一张图片的预览
                    updateImageUI();
                }
                // Returning true tells ItemTouchHelper the move was accepted, so it keeps tracking
                // the drag.
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // 不处理滑动删除
            }
        };

        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerViewImages);
    }

    /**
     * 设置粘贴和清空按钮
     */
    private void setupPasteClearButtons(int pasteBtnId, int clearBtnId, TextInputEditText editText) {
        // Buttons are looked up in the current form, and each lambda captures its own field, so
        // several pairs in one form act on different inputs.
        if (currentInputView == null || editText == null) return;

        ImageView pasteBtn = currentInputView.findViewById(pasteBtnId);
        ImageView clearBtn = currentInputView.findViewById(clearBtnId);

        if (pasteBtn != null) {
            pasteBtn.setOnClickListener(v -> pasteToField(editText));
        }
        if (clearBtn != null) {
            clearBtn.setOnClickListener(v -> clearField(editText));
        }
    }

    /**
     * 设置状态栏
     */
    private void setupStatusBar() {
        // Sets a white status bar with dark icons.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);

        int flags = window.getDecorView().getSystemUiVisibility();
        // ORs the light-bar flag into the existing flags so other UI visibility flags are kept.
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 显示内容类型选择器
     */
    private void showContentTypeSelector() {
        // Builds a bottom sheet with a three-column grid of content types; tapping one switches
        // the form and closes the sheet.
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_content_type_selector, null);
        dialog.setContentView(view);

        RecyclerView rvList = view.findViewById(R.id.rv_content_types);
        ImageButton btnClose = view.findViewById(R.id.btn_close);

        btnClose.setOnClickListener(v -> dialog.dismiss());

        rvList.setLayoutManager(new GridLayoutManager(this, 3));

        // 获取所有类型，排除“图片”“图文”“收款码”
        ContentType[] allTypes = ContentType.values();
        List<ContentType> filteredList = new ArrayList<>();
        for (ContentType type : allTypes) {
            // These three types are left out of the sheet. The rest are shown in enum declaration
            // order.
            if (type == ContentType.IMAGE || type == ContentType.IMAGE_TEXT || type == ContentType.PAYMENT) {
                continue;
            }
            filteredList.add(type);
        }

        ContentType[] filteredTypes = filteredList.toArray(new ContentType[0]);
        ContentTypeAdapter adapter = new ContentTypeAdapter(filteredTypes, type -> {
            // The type is set before switching, because switchToInputType calls updateTypeCard and
            // the card must show the new type.
            currentContentType = type;
            switchToInputType(type);
            updateTypeCard();
            dialog.dismiss();
        });

        rvList.setAdapter(adapter);
        dialog.show();
    }

    /**
     * 显示日期时间选择器
     */
    private void showDateTimePicker(boolean isStartTime) {
        // Starts the picker at the field's current value when it parses with the same pattern the
        // picker writes; otherwise it starts at now.
        Calendar calendar = Calendar.getInstance();

        // 如果已有时间，设置为初始值
        if (isStartTime && etStartTime != null && etStartTime.getText() != null &&
                !TextUtils.isEmpty(etStartTime.getText().toString())) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = sdf.parse(etStartTime.getText().toString());
                if (date != null) {
                    calendar.setTime(date);
                }
            } catch (Exception e) {
                // 解析失败，使用当前时间
            }
        } else if (!isStartTime && etEndTime != null && etEndTime.getText() != null &&
                !TextUtils.isEmpty(etEndTime.getText().toString())) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = sdf.parse(etEndTime.getText().toString());
                if (date != null) {
                    calendar.setTime(date);
                }
            } catch (Exception e) {
                // 解析失败，使用当前时间
            }
        }

        // 日期选择器
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, month, dayOfMonth) -> {
                    Calendar selectedDate = Calendar.getInstance();
                    // Only the date is set here. The hour and minute come from the time picker
                    // that follows, and seconds are then set to zero.
                    selectedDate.set(year, month, dayOfMonth);

                    // 时间选择器
                    TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                            (view1, hourOfDay, minute) -> {
                                selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                selectedDate.set(Calendar.MINUTE, minute);
                                selectedDate.set(Calendar.SECOND, 0);

                                // Written in the same pattern used above to seed the picker, so
                                // reopening it starts at the last choice.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                String formattedTime = sdf.format(selectedDate.getTime());

                                if (isStartTime && etStartTime != null) {
                                    etStartTime.setText(formattedTime);
                                } else if (!isStartTime && etEndTime != null) {
                                    etEndTime.setText(formattedTime);
                                }
                            },
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),
                            true);
                    timePickerDialog.show();
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * 显示图片预览
     */
    private void showImagePreview(int startPosition) {
        // Out-of-range positions return without showing a dialog.
        if (startPosition < 0 || startPosition >= selectedImageUris.size()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View previewView = LayoutInflater.from(this).inflate(R.layout.dialog_image_preview, null);
        ImageView ivFullscreen = previewView.findViewById(R.id.iv_preview);
        TextView tvImageIndex = previewView.findViewById(R.id.tv_image_index);

        Glide.with(this).load(selectedImageUris.get(startPosition)).into(ivFullscreen);
        // Shows a 1-based index, for example position 0 of a one-image list reads "1 / 1".
        tvImageIndex.setText((startPosition + 1) + " / " + selectedImageUris.size());

        builder.setView(previewView);
        // The button has no listener, so it only closes the dialog.
        builder.setPositiveButton("关闭", null);
        builder.show();
    }

    /**
     * 切换输入视图
     */
    private void switchToInputType(ContentType type) {
        // 移除当前视图
        if (currentInputView != null) {
            // Removing the previous form keeps the container at one child.
            containerInput.removeView(currentInputView);
        }

        // 加载新视图
        int layoutId = getInputLayoutId(type);
        // Only a non-zero layout is inflated and bound. getInputLayoutId falls back to the text
        // layout for unlisted types.
        if (layoutId != 0) {
            currentInputView = LayoutInflater.from(this).inflate(layoutId, containerInput, false);
            containerInput.addView(currentInputView);

            // 初始化该类型的输入视图
            initInputViews(type);
        }

        // 更新类型显示
        updateTypeCard();

        // 清空数据
        currentBitmap = null;
        // Emptied on each switch so images from an earlier form are not sent by goToNextStep.
        selectedImageUris.clear();
    }

    /**
     * 获取输入布局ID
     */
    private int getInputLayoutId(ContentType type) {
        // Maps each type to its form layout; any other type uses the text form.
        switch (type) {
            case TEXT: return R.layout.layout_input_text;
            case WIFI: return R.layout.layout_input_wifi;
            case PHONE: return R.layout.layout_input_phone;
            case SMS: return R.layout.layout_input_sms;
            case CALENDAR: return R.layout.layout_input_calendar;
            case URL: return R.layout.layout_input_url;
            case EMAIL: return R.layout.layout_input_email;
            case VCARD: return R.layout.layout_input_vcard;
            case PAYMENT: return R.layout.layout_input_payment;
            case IMAGE: return R.layout.layout_input_image;
            case IMAGE_TEXT: return R.layout.layout_input_image_text;
            default: return R.layout.layout_input_text;
        }
    }

    /**
     * 更新图片UI
     */
    private void updateImageUI() {
        // Does nothing until an image form has bound these views.
        if (layoutAddButton == null || layoutPreview == null) return;

        boolean hasImages = !selectedImageUris.isEmpty();

        // Exactly one of the add button and the preview is visible, depending on whether the list
        // has images.
        layoutAddButton.setVisibility(hasImages ? View.GONE : View.VISIBLE);
        layoutPreview.setVisibility(hasImages ? View.VISIBLE : View.GONE);

        if (hasImages) {
            // 加载第一张图片作为大图
            if (ivPreview != null) {
                Glide.with(this)
                        .load(selectedImageUris.get(0))
                        .centerCrop()
                        .placeholder(R.color.image_placeholder)
                        .into(ivPreview);
            }
            // 更新图片数量文字 "1/1"
            if (tvImageCount != null) {
                // Shows count over cap, for example "1/1".
                tvImageCount.setText(selectedImageUris.size() + "/" + MAX_IMAGES);
            }
            // 更新 RecyclerView 数据
            updateRecyclerViewImages();
            if (recyclerViewImages != null) {
                // The thumbnail grid shows only when images exist beyond the one in the large
                // preview.
                recyclerViewImages.setVisibility(selectedImageUris.size() > 1 ? View.VISIBLE : View.GONE);
            }
        } else {
            if (recyclerViewImages != null) {
                recyclerViewImages.setVisibility(View.GONE);
            }
            updateRecyclerViewImages(); // 清空适配器数据
        }
    }

    /**
     * 更新缩略图RecyclerView
     */
    private void updateRecyclerViewImages() {
        // Does nothing before initImageSelection has created the adapter.
        if (imageAdapter == null) return;

        // 获取除第一张外的所有图片作为缩略图数据
        if (selectedImageUris.size() > 1) {
            // Copies indexes 1 onwards, for example a list of 3 gives thumbnails for indexes 1 and
            // 2, so the adapter does not hold a view into the live list.
            List<Uri> thumbnailList = new ArrayList<>(selectedImageUris.subList(1, selectedImageUris.size()));
            imageAdapter.setUris(thumbnailList);
        } else {
            imageAdapter.setUris(new ArrayList<>());
        }
    }

    /**
     * 更新类型卡片
     */
    private void updateTypeCard() {
        // Looks up the icon by enum ordinal. An ordinal past the end of TYPE_ICONS leaves the
        // previous icon in place.
        tvTypeName.setText(currentContentType.getDisplayName());
        if (currentContentType.ordinal() < TYPE_ICONS.length) {
            ivTypeIcon.setImageResource(TYPE_ICONS[currentContentType.ordinal()]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only acts on successful results of the image pick request that carry data.
        if (requestCode == REQUEST_PICK_IMAGES && resultCode == RESULT_OK && data != null) {
            List<Uri> newUris = new ArrayList<>();

            ClipData clipData = data.getClipData();
            if (clipData != null) {
                // Takes at most the room left, for example three picks with an empty list and a
                // cap of 1 give one URI.
                int count = Math.min(clipData.getItemCount(), MAX_IMAGES - selectedImageUris.size());

                for (int i = 0; i < count; i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    if (uri != null) {
                        newUris.add(uri);
                    }
                }
            } else {
                // A single pick comes back in getData instead of ClipData.
                Uri uri = data.getData();
                if (uri != null) {
                    newUris.add(uri);
                }
            }

            if (!newUris.isEmpty()) {
                selectedImageUris.addAll(newUris);
                if (imageAdapter != null) {
                    // updateImageUI then calls updateRecyclerViewImages, which resets the adapter
                    // to the URIs from index 1 onwards.
                    imageAdapter.setUris(selectedImageUris);
                }
                updateImageUI();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts the executor down only once, even if it was already shut down.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }

    /**
     * 内容类型适配器
     */
    private static class ContentTypeAdapter extends RecyclerView.Adapter<ContentTypeAdapter.TypeViewHolder> {

        /**
         * Holds a fixed list of types to show and the callback that is told which one was tapped.
         */
        private final ContentType[] types;
        private final OnTypeSelectedListener listener;

        interface OnTypeSelectedListener {
            void onTypeSelected(ContentType type);
        }

        ContentTypeAdapter(ContentType[] types, OnTypeSelectedListener listener) {
            this.types = types;
            this.listener = listener;
        }

        @NonNull
        @Override
        public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_content_type, parent, false);
            return new TypeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
            ContentType type = types[position];

            holder.textView.setText(type.getDisplayName());

            // Same ordinal-based icon lookup as updateTypeCard, so the grid and the card show
            // matching icons.
            if (type.ordinal() < TYPE_ICONS.length) {
                holder.imageView.setImageResource(TYPE_ICONS[type.ordinal()]);
            }

            // Each row captures its own type, so a tap reports the type bound at that position.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTypeSelected(type);
                }
            });
        }

        @Override
        public int getItemCount() {
            return types.length;
        }

        /**
         * Keeps the icon and name views found once per inflated row, so binding does not look them
         * up again.
         */
        static class TypeViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView textView;

            TypeViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_icon);
                textView = itemView.findViewById(R.id.tv_name);
            }
        }
    }
}
