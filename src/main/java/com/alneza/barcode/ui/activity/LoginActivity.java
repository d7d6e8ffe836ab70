/*
 * Runs the sign-in screen. Each login button is blocked until the agreement checkbox is ticked;
 * once past that check it shows a loading overlay, disables both buttons and hands off to the
 * WeChat or QQ login manager. Each manager reports back through a callback that is moved onto the
 * UI thread. The success path stores the token pair and a profile in shared preferences, then
 * opens MainActivity; the failure path shows a toast. The back button, system back, both result
 * handlers and a delayed check in onResume each hide the overlay and re-enable the buttons so the
 * screen can be used again.
 */
package com.alneza.barcode.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.alneza.barcode.R;
import com.alneza.barcode.auth.model.LoginResultVO;
import com.alneza.barcode.feedback.ui.FeedbackActivity;

import app.login.QqLoginManager;
import app.login.WxLoginManager;
import token.TokenManager;

public class LoginActivity extends AppCompatActivity {

    /**
     * Compared in onActivityResult; only results carrying this code are forwarded to the QQ login
     * manager.
     */
    private static final int REQUEST_CODE_QQ_LOGIN = 11101;
    /**
     * Channel tags passed to the result handlers; they end up in the "last_channel" preference and
     * the "loginChannel" extra, and handleLoginFailure shows the WeChat label for WECHAT and the
     * QQ label for anything else.
     */
    private static final String CHANNEL_QQ = "QQ";
    private static final String CHANNEL_WECHAT = "WECHAT";

    private ImageButton btnBack;
    private ImageButton btnFeedback;
    private MaterialButton btnWeChatLogin;
    private MaterialButton btnQQLogin;
    private View loadingOverlay;
    private TextView tvLoadingText;
    private TextView tvAgreement;
    private CheckBox cbAgreement;

    /**
     * Both managers are created in initViews with this activity as their argument.
     */
    private WxLoginManager wxLoginManager;
    private QqLoginManager qqLoginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置沉浸式状态栏
        setupImmersiveStatusBar();

        setContentView(R.layout.p);

        // initViews must run first because adaptStatusBar, initClickListeners and
        // setupAgreementText all read the fields it fills.
        initViews();
        adaptStatusBar();
        initClickListeners();
        setupAgreementText();
    }

    private void initViews() {
        btnBack = findViewById(R.id.w);
        btnFeedback = findViewById(R.id.C0);
        btnWeChatLogin = findViewById(R.id.f3);
        btnQQLogin = findViewById(R.id.R1);
        loadingOverlay = findViewById(R.id.S6);
        tvLoadingText = findViewById(R.id.bb);
        tvAgreement = findViewById(R.id.z9);
        cbAgreement = findViewById(R.id.W3);

        wxLoginManager = new WxLoginManager(this);
        qqLoginManager = new QqLoginManager(this);
    }

    private void initClickListeners() {
        // Resets the overlay and buttons before finishing, the same as onBackPressed, so a pending
        // login does not leave the UI disabled.
        btnBack.setOnClickListener(v -> {
            // 隐藏加载动画并恢复按钮状态
            hideLoading();
            setLoginButtonsEnabled(true);

            // 返回到上一个页面
            finish();
        });

        btnFeedback.setOnClickListener(v -> {
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        });

        // 微信登录（添加协议检查）
        btnWeChatLogin.setOnClickListener(v -> {
            // Both login buttons share this gate; an unticked or missing checkbox stops the login
            // before any loading state is shown.
            if (!isAgreementChecked()) {
                Toast.makeText(this, "请先阅读并同意用户协议与隐私政策", Toast.LENGTH_SHORT).show();
                return;
            }
            loginWithWeChat();
        });

        // QQ登录（添加协议检查）
        btnQQLogin.setOnClickListener(v -> {
            if (!isAgreementChecked()) {
                Toast.makeText(this, "请先阅读并同意用户协议与隐私政策", Toast.LENGTH_SHORT).show();
                return;
            }
            loginWithQQ();
        });
    }

    /**
     * The window lays content under the status bar (see setupImmersiveStatusBar), so both top
     * buttons are pushed down by its height plus 16 raw pixels, not dp; for example a 66 px bar
     * gives a top margin of 82 px.
     */
    private void adaptStatusBar() {
        // 获取状态栏高度
        int statusBarHeight = getStatusBarHeight();

        // 调整返回按钮位置
        if (statusBarHeight > 0 && btnBack != null) {
            // The cast requires the parent layout to give these buttons margin-capable params;
            // setLayoutParams is called again so the changed margin takes effect.
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) btnBack.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = statusBarHeight + 16; // 状态栏高度 + 16px边距
                btnBack.setLayoutParams(layoutParams);
            }
        }

        // 调整反馈按钮位置
        if (statusBarHeight > 0 && btnFeedback != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) btnFeedback.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = statusBarHeight + 16; // 状态栏高度 + 16px边距
                btnFeedback.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Makes the status bar transparent and lets the layout extend beneath it. The flags are OR'ed
     * into the current visibility, so any flags already set are kept.
     */
    private void setupImmersiveStatusBar() {
        Window window = getWindow();

        // 清除系统默认的状态栏半透明效果
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 设置透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // 设置系统栏可见样式
        int flags = window.getDecorView().getSystemUiVisibility();

        // 状态栏使用深色图标
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Reads the platform's status_bar_height dimension. If the resource is absent or resolves to
     * zero, it falls back to 24 dp in pixels, e.g. 24 × 2.75 density = 66 px.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // 如果获取不到，使用默认值
        if (statusBarHeight == 0) {
            statusBarHeight = (int) (24 * getResources().getDisplayMetrics().density);
        }

        return statusBarHeight;
    }

    /**
     * Shows the overlay and disables both buttons before calling the manager, so a second tap
     * cannot start another login while one is pending. Both callbacks go through runOnUiThread
     * before touching views.
     */
    private void loginWithWeChat() {
        // 显示加载动画
        showLoading("正在调用微信登录...");

        // 禁用按钮
        setLoginButtonsEnabled(false);

        // 调用微信登录
        wxLoginManager.login(new WxLoginManager.WxLoginCallback() {
            @Override
            public void onSuccess(LoginResultVO loginResult) {
                runOnUiThread(() -> handleLoginSuccess(loginResult, CHANNEL_WECHAT));
            }

            @Override
            public void onFailure(String errorMsg) {
                runOnUiThread(() -> handleLoginFailure(CHANNEL_WECHAT, errorMsg));
            }
        });
    }

    /**
     * Same flow as loginWithWeChat but through the QQ manager, which also receives activity
     * results forwarded by onActivityResult.
     */
    private void loginWithQQ() {
        // 显示加载动画
        showLoading("正在调用QQ登录...");

        // 禁用按钮
        setLoginButtonsEnabled(false);

        // 调用QQ登录
        qqLoginManager.login(new QqLoginManager.QqLoginCallback() {
            @Override
            public void onSuccess(LoginResultVO loginResult) {
                runOnUiThread(() -> handleLoginSuccess(loginResult, CHANNEL_QQ));
            }

            @Override
            public void onFailure(String errorMsg) {
                runOnUiThread(() -> handleLoginFailure(CHANNEL_QQ, errorMsg));
            }
        });
    }

    /**
     * The UI is restored first, so the overlay is gone even though the activity then finishes. A
     * null result skips both storage steps but still shows the toast and navigates with a null
     * extra.
     */
    private void handleLoginSuccess(LoginResultVO loginResult, String channel) {
        // 隐藏加载动画
        hideLoading();

        // 恢复按钮状态
        setLoginButtonsEnabled(true);

        // 保存登录 Token（如果后端返回了 Token）
        if (loginResult != null && loginResult.getTokenPair() != null) {
            TokenManager.getInstance(this).saveTokenPair(loginResult.getTokenPair());
        }

        // 保存用户信息到SharedPreferences
        if (loginResult != null) {
            cacheUserProfile(loginResult, channel);
        }

        // 显示成功提示
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();

        // 跳转到首页
        navigateToHome(loginResult, channel);
    }

    /**
     * Builds a toast such as "微信登录失败：" followed by the manager's message; with a null message only
     * "微信登录失败" is shown. The buttons are re-enabled so the user can retry.
     */
    private void handleLoginFailure(String channel, String errorMsg) {
        // 隐藏加载动画
        hideLoading();

        // 恢复按钮状态
        setLoginButtonsEnabled(true);

        // 根据渠道显示错误
        String channelName = CHANNEL_WECHAT.equals(channel) ? "微信" : "QQ";
        String toastMsg = channelName + "登录失败";
        if (errorMsg != null) {
            toastMsg += "：" + errorMsg;
        }

        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes into the private "login_profile" preferences. user_number is written only when
     * present, so an earlier value is kept, while a null nickname or avatar passed to putString
     * removes that key. apply() updates memory at once and writes to disk in the background.
     */
    private void cacheUserProfile(LoginResultVO loginResult, String channel) {
        android.content.SharedPreferences sp = getSharedPreferences("login_profile", MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sp.edit();

        if (loginResult.getUserNumber() != null) {
            editor.putString("user_number", loginResult.getUserNumber());
        }
        editor.putString("nickname", loginResult.getNickname());
        editor.putString("avatar", loginResult.getAvatar());

        // 保存登录渠道
        editor.putString("last_channel", channel);

        editor.apply();
    }

    /**
     * Hands the result back two ways. setResult gives a caller that started this screen for a
     * result RESULT_OK with the login data, and MainActivity is started with the same extras.
     * setResult must precede finish() for the caller to receive it. CLEAR_TOP drops any activities
     * above an existing MainActivity in its task.
     */
    private void navigateToHome(LoginResultVO loginResult, String channel) {
        // 通过 setResult 返回数据给来源 Activity
        Intent result = new Intent();
        result.putExtra("loginResult", loginResult);
        result.putExtra("loginChannel", channel);
        setResult(RESULT_OK, result);

        // 同时启动 MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("loginResult", loginResult);
        intent.putExtra("loginChannel", channel);

        // 设置启动标志，在新任务中启动并清除其上的 Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish(); // 结束当前 Activity
    }

    /**
     * A null message leaves the previous loading text in place.
     */
    private void showLoading(String message) {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.VISIBLE);
        }
        if (tvLoadingText != null && message != null) {
            tvLoadingText.setText(message);
        }
    }

    private void hideLoading() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Null-safe helper used by the click, callback, back and resume paths to toggle both buttons
     * together.
     */
    private void setLoginButtonsEnabled(boolean enabled) {
        if (btnWeChatLogin != null) {
            btnWeChatLogin.setEnabled(enabled);
        }

        if (btnQQLogin != null) {
            btnQQLogin.setEnabled(enabled);
        }
    }

    /**
     * 设置协议文本的点击事件
     */
    private void setupAgreementText() {
        // The span offsets below are fixed indices into this literal, so editing the sentence
        // means updating them too.
        SpannableString spannableString = new SpannableString("登录即表示同意《用户协议》和《隐私政策》");

        // 设置"用户协议"的点击事件
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openUserAgreement();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Both spans draw in the same blue without underline; updateDrawState runs on
                // every draw, so the styling persists.
                ds.setColor(Color.parseColor("#007AFF")); // 蓝色高亮
                ds.setUnderlineText(false); // 不显示下划线
            }
        };

        // 设置"隐私政策"的点击事件
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openPrivacyPolicy();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#007AFF")); // 蓝色高亮
                ds.setUnderlineText(false); // 不显示下划线
            }
        };

        // 找到"《用户协议》"的位置（第7到第13个字符）
        int userAgreementStart = 7;
        // The first bracket sits at index 7 and each bracketed title is 6 characters long, so the
        // spans cover 7–13 and 14–20, where 20 is the full length of the sentence. Index 13, the
        // character between the two titles, stays unclickable.
        int userAgreementEnd = 7 + "《用户协议》".length();

        // 找到"《隐私政策》"的位置
        int privacyPolicyStart = 14;
        int privacyPolicyEnd = 14 + "《隐私政策》".length();

        spannableString.setSpan(userAgreementSpan, userAgreementStart, userAgreementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacyPolicySpan, privacyPolicyStart, privacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvAgreement.setText(spannableString);
        // Without LinkMovementMethod the TextView would not dispatch taps to the ClickableSpans.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 打开用户协议页面
     */
    private void openUserAgreement() {
        Intent intent = new Intent(this, UserAgreementActivity.class);
        startActivity(intent);
    }

    /**
     * 打开隐私政策页面
     */
    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    /**
     * 检查协议是否已勾选
     */
    private boolean isAgreementChecked() {
        // A missing checkbox counts as unchecked, which blocks both logins.
        return cbAgreement != null && cbAgreement.isChecked();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理 QQ 登录回调
        if (requestCode == REQUEST_CODE_QQ_LOGIN) {
            // Only QQ's request code is forwarded; other results are handled solely by the
            // superclass.
            qqLoginManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // 隐藏加载动画并恢复按钮状态
        hideLoading();
        // System back resets the overlay and buttons before the default finish, the same as the
        // on-screen back button.
        setLoginButtonsEnabled(true);

        // 调用父类方法，执行默认的返回操作
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // If the overlay is still up when the screen resumes, for example when the user comes back
        // before any login callback arrived, it is cleared after 500 ms. Visibility is re-checked
        // inside the runnable, so a callback that already handled the result within that window is
        // not overridden. A callback arriving later still runs its handler normally.
        super.onResume();

        // 在返回时，确保加载动画已隐藏
        // 这处理从后台返回或Activity重新可见的情况
        if (loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE) {
            // 延迟后若仍在加载，则隐藏加载动画并恢复按钮
            loadingOverlay.postDelayed(() -> {
                if (loadingOverlay != null && loadingOverlay.getVisibility() == View.VISIBLE) {
                    hideLoading();
                    setLoginButtonsEnabled(true);
                }
            }, 500); // 500ms延迟
        }
    }
}
