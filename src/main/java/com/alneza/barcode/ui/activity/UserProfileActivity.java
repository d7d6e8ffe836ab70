/*
 * Shows the signed-in user's profile. Profile fields are read from the "login_profile"
 * SharedPreferences, formatted with placeholders for missing values, and written into views bound
 * from the layout; the avatar is loaded with Glide and cropped to a circle. Usage counts are
 * queried from BarcodeRepository through a callback that moves the view updates onto the UI
 * thread. Without a login the activity shows a toast and finishes before any view is filled or the
 * query starts.
 */
package com.alneza.barcode.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.alneza.barcode.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import token.TokenManager;

import com.bumptech.glide.request.RequestOptions;

import repository.BarcodeRepository;

/**
 * 个人资料页面
 * 展示用户头像、昵称、手机号、统计信息等
 */
public class UserProfileActivity extends AppCompatActivity {
    
    // Token管理器
    private TokenManager tokenManager;
    // SharedPreferences用于存储用户信息
    private SharedPreferences profilePrefs;
    // Repository用于获取统计信息
    private BarcodeRepository barcodeRepository;
    
    // UI组件
    private ImageView avatarImage;
    /**
     * loadUserInfo writes to this and the other profile text views without null checks, so the
     * layout must provide each of them.
     */
    private TextView userName;
    private TextView userNumber;
    /**
     * Every use of the copy button is null-checked, so the layout may leave it out.
     */
    private ImageView btnCopyUserNumber;
    private TextView mobile;
    private TextView gender;
    private TextView registerTime;
    private TextView lastLoginTime;
    private TextView location;
    
    
    // 头像卡片
    private MaterialCardView avatarCard;
    // 统计信息卡片
    private MaterialCardView statisticsCard;
    
    // 统计信息文本视图
    private TextView tvTotalCount;
    /**
     * All four counters are null-checked before each write in loadStatistics, so any of them may
     * be missing from the layout.
     */
    private TextView tvGenerateCount;
    private TextView tvScanCount;
    private TextView tvTodayCount;
    
    /**
     * 创建活动
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and initViews call findViewById, and
        // initDependencies must run before loadUserInfo, which reads tokenManager, profilePrefs
        // and barcodeRepository.
        setContentView(R.layout.D);
        
        // 初始化工具栏
        initToolbar();
        // 初始化管理器
        initDependencies();
        // 初始化视图
        initViews();
        // 加载用户信息
        loadUserInfo();
    }

    
    /**
     * 初始化工具栏
     * 设置标题和返回按钮
     */
    private void initToolbar() {
        // The toolbar is used without a null check, so the layout must contain it; the navigation
        // listener below is attached even when getSupportActionBar returns null.
        Toolbar toolbar = findViewById(R.id.t9);
        setSupportActionBar(toolbar);
        
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("个人资料");
        }
    
        // 设置返回按钮点击事件
        toolbar.setNavigationOnClickListener(v -> finish());
    }
    
    /**
     * 初始化依赖项
     * 获取Token管理器和SharedPreferences实例
     */
    private void initDependencies(){
        tokenManager = TokenManager.getInstance(this);
        // Every key read in loadUserInfo comes from this file; a missing key yields the default
        // given at each read.
        profilePrefs = getSharedPreferences("login_profile", MODE_PRIVATE);
        // A new repository is made per activity instance and is used only by loadStatistics.
        barcodeRepository = new BarcodeRepository(this);
    }

    
    /**
     * 初始化视图组件
     * 绑定布局中的视图元素
     */
    private void initViews() {
        avatarImage = findViewById(R.id.g);
        userName = findViewById(R.id.zc);
        userNumber = findViewById(R.id.Ac);
        btnCopyUserNumber = findViewById(R.id.c0);
        mobile = findViewById(R.id.o7);
        gender = findViewById(R.id.C5);
        registerTime = findViewById(R.id.n8);
        lastLoginTime = findViewById(R.id.h6);
        location = findViewById(R.id.T6);
        avatarCard = findViewById(R.id.f);
        // statisticsCard gets its click listener without a null check, unlike avatarCard and
        // btnCopyUserNumber, so it must be in the layout.
        statisticsCard = findViewById(R.id.a9);
        
        // 初始化统计信息文本视图
        tvTotalCount = findViewById(R.id.kc);
        tvGenerateCount = findViewById(R.id.Qa);
        tvScanCount = findViewById(R.id.Gb);
        tvTodayCount = findViewById(R.id.gc);
        
        // 头像卡片点击事件
        if (avatarCard != null) {
            avatarCard.setOnClickListener(v -> {
                Toast.makeText(this, "头像预览功能即将推出", Toast.LENGTH_SHORT).show();
            });
        }

        // 复制用户编号按钮点击事件
        if (btnCopyUserNumber != null) {
            btnCopyUserNumber.setOnClickListener(v -> copyUserNumber());
        }

        // 统计卡片进入使用统计页
        statisticsCard.setOnClickListener(v -> startActivity(new Intent(this, AnalyticsActivity.class)));
    }
    
    /**
     * 加载用户信息
     * 从SharedPreferences读取保存的用户信息并显示
     */
    private void loadUserInfo() {
        // 检查登录状态
        boolean isLoggedIn = (tokenManager != null && tokenManager.isLoggedIn());
        // Returning right after finish keeps the rest of the method, including the avatar load and
        // the statistics query, from running for a logged-out user.
        if(!isLoggedIn){
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 从SharedPreferences读取用户信息
        String nickname = profilePrefs != null ? profilePrefs.getString("nickname", "未命名用户") : "未命名用户";
        // Each read falls back to an empty string when the key is missing, and the display code
        // below treats empty as not set and substitutes a placeholder.
        String avatarUrl = profilePrefs != null ? profilePrefs.getString("avatar", "") : "";
        String userNumberText = profilePrefs != null ? profilePrefs.getString("user_number", "") : "";
        String mobileNumber = profilePrefs != null ? profilePrefs.getString("mobile", "") : "";
        String genderValue = profilePrefs != null ? profilePrefs.getString("gender", "") : "";
        String registerTimeValue = profilePrefs != null ? profilePrefs.getString("register_time", "") : "";
        String lastLoginTimeValue = profilePrefs != null ? profilePrefs.getString("last_login_time", "") : "";
        String country = profilePrefs != null ? profilePrefs.getString("country", "") : "";
        String province = profilePrefs != null ? profilePrefs.getString("province", "") : "";
        String city = profilePrefs != null ? profilePrefs.getString("city", "") : "";

        // 设置昵称
        userName.setText(nickname);

        // 设置用户编号
        if (!TextUtils.isEmpty(userNumberText)) {
            // The copy button is shown only for a real number; copyUserNumber separately rejects
            // the "--" placeholder, so copying stays blocked even if the button is visible.
            userNumber.setText(userNumberText);
            // 显示复制按钮
            if (btnCopyUserNumber != null) {
                btnCopyUserNumber.setVisibility(View.VISIBLE);
            }
        } else {
            userNumber.setText("--");
            // 隐藏复制按钮
            if (btnCopyUserNumber != null) {
                btnCopyUserNumber.setVisibility(View.GONE);
            }
        }

        // 设置手机号（显示部分）
        if (!TextUtils.isEmpty(mobileNumber)) {
            String displayMobile = maskMobile(mobileNumber);
            mobile.setText("手机号：" + displayMobile);
        } else {
            mobile.setText("手机号：未绑定");
        }

        // 设置性别
        if (!TextUtils.isEmpty(genderValue)) {
            // Values other than 1 and 2, including unparsable text, are shown as unknown.
            String genderText = getGenderText(genderValue);
            gender.setText("性别：" + genderText);
        } else {
            gender.setText("性别：未知");
        }

        // 设置注册时间
        if (!TextUtils.isEmpty(registerTimeValue)) {
            // formatDate keeps only the date part when the stored value matches its timestamp
            // pattern, otherwise the value is shown as stored.
            registerTime.setText("注册时间：" + formatDate(registerTimeValue));
        } else {
            registerTime.setText("注册时间：--");
        }

        // 设置最近登录时间
        if (!TextUtils.isEmpty(lastLoginTimeValue)) {
            lastLoginTime.setText("最近登录：" + formatDate(lastLoginTimeValue));
        } else {
            lastLoginTime.setText("最近登录：--");
        }

        // 设置地区（组合国家、省份、城市）
        StringBuilder locationBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(country)) {
            locationBuilder.append(country);
        }
        if (!TextUtils.isEmpty(province)) {
            // Separators go only between non-empty parts: country and city with no province give
            // "country / city", and a single part gets no separator.
            if (locationBuilder.length() > 0) {
                locationBuilder.append(" / ");
            }
            locationBuilder.append(province);
        }
        if (!TextUtils.isEmpty(city)) {
            if (locationBuilder.length() > 0) {
                locationBuilder.append(" / ");
            }
            locationBuilder.append(city);
        }
        // With all three parts empty the builder stays empty and the unknown text is shown.
        if (locationBuilder.length() > 0) {
            location.setText("地区：" + locationBuilder.toString());
        } else {
            location.setText("地区：未知");
        }

        // 加载头像
        loadAvatar(avatarUrl);

        // 加载统计信息
        loadStatistics();
    }
    
    /**
     * 加载头像
     * 使用Glide加载头像图片，如果没有头像显示默认头像
     * @param avatarUrl 头像URL
     */
    private void loadAvatar(String avatarUrl) {
        // The same drawable serves as placeholder and error image, so a slow or failed load still
        // shows the default avatar, and circleCrop rounds whichever image ends up displayed.
        RequestOptions options = new RequestOptions()
            .placeholder(R.drawable.D)
            .error(R.drawable.D)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
    .circleCrop();
        
        // An empty URL skips the network and loads the default drawable through the same options,
        // so it gets the same circular crop.
        if (!TextUtils.isEmpty(avatarUrl)) {
            // 处理完整的头像URL
            String fullAvatarUrl = buildFullAvatarUrl(avatarUrl);
            // Glide.with(this) ties the request to this activity's lifecycle.
            Glide.with(this)
                .load(fullAvatarUrl)
                    .apply(options)
                    .into(avatarImage);
        } else {
            // 使用默认头像
            Glide.with(this)
                    .load(R.drawable.D)
                    .apply(options)
                    .into(avatarImage);
        }
    }
    
    /**
     * 构建完整的头像URL
     * @param avatarUrl 原始头像URL
     * @return 完整的URL地址
     */
    private String buildFullAvatarUrl(String avatarUrl) {
        // Null or empty input is returned unchanged; loadAvatar only calls this with non-empty
        // text.
        if (TextUtils.isEmpty(avatarUrl)) {
            return avatarUrl;
        }
        
        // 如果已经是完整URL，直接返回
        if (avatarUrl.startsWith("http://") || avatarUrl.startsWith("https://")) {
            // QQ/微信头像的HTTP地址转换为HTTPS
            if (avatarUrl.startsWith("http://")) {
                if (avatarUrl.contains("qlogo.cn") || avatarUrl.contains("thirdqq.qlogo.cn") || avatarUrl.contains("wx.qlogo.cn")) {
                    avatarUrl = avatarUrl.replace("http://", "https://");
                }
            }
            return avatarUrl;
        }
        
        // 如果是相对路径，拼接服务器域名
        String baseUrl = "http://app-server.example";
        // The base loses a trailing slash and the path gains a leading one so exactly one slash
        // joins them: "img/a.png" and "/img/a.png" both end as the base followed by "/img/a.png".
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        if (!avatarUrl.startsWith("/")) {
            avatarUrl = "/" + avatarUrl;
        }
        return baseUrl + avatarUrl;
    }
    
    /**
     * 加载统计信息
     * 异步统计各类条码数量
     */
    private void loadStatistics() {
        // Without a repository no query runs and the counters keep their layout text.
        if (barcodeRepository == null) return;
        barcodeRepository.queryStatistics(new BarcodeRepository.BarcodeQueryCallback() {
            @Override
            public void onResult(Object result) {
                // The cast requires the repository to deliver a StatisticsResult or null for this
                // query.
                postResult((BarcodeRepository.StatisticsResult) result);
            }

            public void postResult(final BarcodeRepository.StatisticsResult statistics) {
                // Views are touched only inside runOnUiThread, so the repository may deliver the
                // callback on any thread.
                runOnUiThread(() -> updateViews(statistics));
            }

            private void updateViews(BarcodeRepository.StatisticsResult statistics) {
                // A null result sets every counter to zero rather than leaving the layout's text.
                if (statistics == null) {
                    if (tvTotalCount != null) tvTotalCount.setText("0");
                    if (tvGenerateCount != null) tvGenerateCount.setText("0");
                    if (tvScanCount != null) tvScanCount.setText("0");
                    if (tvTodayCount != null) tvTodayCount.setText("0");
                    return;
                }
                if (tvTotalCount != null) tvTotalCount.setText(String.valueOf(statistics.totalCount));
                if (tvGenerateCount != null) tvGenerateCount.setText(String.valueOf(statistics.generateCount));
                if (tvScanCount != null) tvScanCount.setText(String.valueOf(statistics.scanCount));
                if (tvTodayCount != null) tvTodayCount.setText(String.valueOf(statistics.todayCount));
            }
        });
    }
    
    /**
     * 手机号脱敏处理
     * 将中间4位替换为****
     * @param mobile 手机号
     * @return 脱敏后的手机号
     */
    private String maskMobile(String mobile) {
        // Input of 11 or more characters keeps indexes 0 to 2, gets four asterisks in place of
        // indexes 3 to 6, and keeps everything from index 7; for 11 digits that leaves the first 3
        // and last 4, while shorter values are shown as stored.
        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }
    
    /**
     * 获取性别文本
     * @param genderValue 性别值（1=男，2=女）
     * @return 性别文本
     */
    private String getGenderText(String genderValue) {
        if (TextUtils.isEmpty(genderValue)) {
            return "未知";
        }
        try {
            // Parsing as a long means "01" also counts as 1, but surrounding spaces make parseLong
            // throw, which ends in unknown.
            long genderNum = Long.parseLong(genderValue);
            if (genderNum == 1L) {
                return "男";
            } else if (genderNum == 2L) {
                return "女";
            }
        } catch (NumberFormatException e) {
            // 解析失败，返回未知
        }
        return "未知";
    }
    
    /**
     * 格式化日期时间
     * @param dateTimeString 日期时间字符串（格式：yyyy-MM-dd HH:mm:ss）
     * @return 格式化后的日期（格式：yyyy-MM-dd）
     */
    private String formatDate(String dateTimeString) {
        if (TextUtils.isEmpty(dateTimeString)) {
            return "--";
        }
        try {
            // 如果已经是 yyyy-MM-dd 格式，直接返回
            if (dateTimeString.length() == 10 && dateTimeString.contains("-")) {
                return dateTimeString;
            }
            // 尝试解析完整的日期时间
            java.text.SimpleDateFormat inputFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
            java.text.SimpleDateFormat outputFormat = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
            java.util.Date date = inputFormat.parse(dateTimeString);
            return outputFormat.format(date);
        } catch (Exception e) {
            // 解析失败，返回原字符串
            return dateTimeString;
        }
    }

    /**
     * 复制用户编号到剪贴板
     */
    private void copyUserNumber() {
        // Reads the displayed text rather than preferences, so it copies exactly what loadUserInfo
        // showed.
        String copyText = userNumber.getText().toString();
        if (!TextUtils.isEmpty(copyText) && !"--".equals(copyText)) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("用户编号", copyText);
            // The label passed to newPlainText only describes the clip; the copied content is
            // copyText.
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "用户编号已复制", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "用户编号为空", Toast.LENGTH_SHORT).show();
        }
    }
}
