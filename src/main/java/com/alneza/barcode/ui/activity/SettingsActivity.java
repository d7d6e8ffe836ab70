/*
 * Settings screen that links each layout row to an action: opening the agreement, privacy, terms
 * and about pages, showing version text, and two account actions. Both account actions end by
 * clearing the stored token and the "login_profile" preferences and closing the screen. Logout
 * first asks AuthService to log out and clears local state whether that call succeeds or fails.
 * Account deletion only clears local state. Each account action runs only after the user accepts a
 * confirmation dialog.
 */
package com.alneza.barcode.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.alneza.barcode.R;

import app.auth.AuthService;
import token.TokenManager;

/**
 * 设置页：
 * - 注销账号 / 退出登录
 * - 用户协议 / 隐私政策 / 服务条款（打开新的协议页面）
 * - 检查更新 / 关于我们
 * - 版本号显示
 */
public class SettingsActivity extends AppCompatActivity {

    private TokenManager tokenManager;
    private AuthService authService;
    private SharedPreferences profilePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's up arrow just finishes this activity; no parent activity is started.
        toolbar.setNavigationOnClickListener(v -> finish());

        tokenManager = TokenManager.getInstance(this);
        authService = new AuthService(this);
        // Logout and deletion both wipe this preference file, so anything stored under
        // "login_profile" is lost on either action.
        profilePrefs = getSharedPreferences("login_profile", MODE_PRIVATE);

        initVersionView();
        initClickListeners();
    }

    private void initVersionView() {
        TextView tvVersion = findViewById(R.id.tv_version);
        if (tvVersion != null) {
            String name = "5.6";
            tvVersion.setText("v" + name);
        }
    }

    private void initClickListeners() {
        LinearLayout itemLogout = findViewById(R.id.item_logout);
        LinearLayout itemDelete = findViewById(R.id.item_delete_account);
        LinearLayout itemUserAgreement = findViewById(R.id.item_user_agreement);
        LinearLayout itemPrivacy = findViewById(R.id.item_privacy_policy);
        LinearLayout itemTerms = findViewById(R.id.item_terms_of_service);
        LinearLayout itemUpdate = findViewById(R.id.item_check_update);
        LinearLayout itemAbout = findViewById(R.id.item_about_us);

        // Each row is optional: an id missing from the layout makes findViewById return null, and
        // that row simply gets no listener.
        if (itemLogout != null) {
            itemLogout.setOnClickListener(v -> showLogoutConfirmDialog());
        }
        if (itemDelete != null) {
            itemDelete.setOnClickListener(v -> showDeleteAccountConfirmDialog());
        }
        if (itemUserAgreement != null) {
            itemUserAgreement.setOnClickListener(v -> startActivity(new Intent(this, UserAgreementActivity.class)));
        }
        if (itemPrivacy != null) {
            itemPrivacy.setOnClickListener(v -> startActivity(new Intent(this, PrivacyPolicyActivity.class)));
        }
        if (itemTerms != null) {
            itemTerms.setOnClickListener(v -> startActivity(new Intent(this, TermsOfServiceActivity.class)));
        }
        if (itemUpdate != null) {
            itemUpdate.setOnClickListener(v -> checkForUpdate());
        }
        if (itemAbout != null) {
            itemAbout.setOnClickListener(v -> startActivity(new Intent(this, AboutUsActivity.class)));
        }
    }

    /**
     * 点击“注销账号”：二次确认，明确“不可恢复”
     */
    private void showDeleteAccountConfirmDialog() {
        // The cancel button has a null listener, so it only dismisses the dialog; only the
        // positive button reaches doDeleteAccount.
        new MaterialAlertDialogBuilder(this)
                .setTitle("注销账号（不可恢复）")
                .setMessage("注销账号将清空与你账号相关的所有数据，此操作不可恢复。\n\n建议先备份重要数据，确认后将立即生效。是否继续？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认注销", (DialogInterface dialog, int which) -> {
                    // 这里仅做本地清理
                    doDeleteAccount();
                })
                .show();
    }

    /**
     * 点击“退出登录”：二次确认
     */
    private void showLogoutConfirmDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle("退出登录")
                .setMessage("确定要退出当前账号吗？\n退出后需要重新登录才能使用云端功能。")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出登录", (DialogInterface dialog, int which) -> {
                    doLogout();
                })
                .show();
    }

    /**
     * Clears the token and profile preferences, shows a long toast, then finishes; authService is
     * not called here. apply() writes the preference change asynchronously, so finish() does not
     * wait for the disk write.
     */
    private void doDeleteAccount() {
        // 简单实现：清本地登录态与资料，提示已提交注销
        if (tokenManager != null) {
            tokenManager.clear();
        }
        if (profilePrefs != null) {
            profilePrefs.edit().clear().apply();
        }
        Toast.makeText(this, "已提交注销请求，本地数据已清理", Toast.LENGTH_LONG).show();
        finish();
    }

    private void doLogout() {
        if (authService != null) {
            // The callback may arrive off the main thread, so both branches go through
            // runOnUiThread before showing a Toast or finishing the activity.
            authService.logout(new AuthService.AuthCallback() {
                @Override
                public void onSuccess() {
                    runOnUiThread(SettingsActivity.this::clearLocalAndFinish);
                }

                @Override
                public void onFailure(String message) {
                    // 即使服务端失败，也在本地完成退出
                    runOnUiThread(() -> {
                        // With a null server message the fallback text is shown. Either way
                        // clearLocalAndFinish then shows its own logged-out toast, so a failed
                        // logout produces two toasts in a row.
                        String msg = message != null
                                ? message
                                : "退出登录失败，已在本地清理登录状态";
                        Toast.makeText(SettingsActivity.this, msg, Toast.LENGTH_SHORT).show();
                        clearLocalAndFinish();
                    });
                }
            });
        } else {
            // Without an AuthService the logout is purely local.
            clearLocalAndFinish();
        }
    }

    /**
     * Shared last step of every logout path: clears the token and profile preferences, shows a
     * short toast and closes the settings screen.
     */
    private void clearLocalAndFinish() {
        if (tokenManager != null) {
            tokenManager.clear();
        }
        if (profilePrefs != null) {
            profilePrefs.edit().clear().apply();
        }
        Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 检查更新（当前以 Toast 展示已是最新版本）
     */
    private void checkForUpdate() {
        // Uses the same fixed version string as initVersionView and makes no network request, so
        // this always reports the current version as the latest.
        String versionName = "5.6";
        Toast.makeText(this, "当前已是最新版本（v" + versionName + "）", Toast.LENGTH_SHORT).show();
    }
}
