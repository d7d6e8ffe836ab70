/*
 * Launch screen that gates the app on privacy consent: onCreate reads the stored consent and
 * either continues at once toward SplashAdActivity or shows PrivacyDialog after a short delay.
 * Agreeing stores consent, tells the application object through requireConsent and continues the
 * same way; disagreeing stores refusal, calls finishAffinity and ends the process. The navigated
 * flag limits forward navigation to a single start per instance, and onDestroy drops a dialog post
 * that has not run yet.
 */
package com.alneza.barcode.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alneza.barcode.BarcodeApplication;
import com.alneza.barcode.R;

import privacy.PrivacyConsent;

import v8.PrivacyDialog;

/**
 * 启动页 Activity
 * 1. 检查是否同意隐私政策。
 * 2. 若未同意，显示隐私政策弹窗。
 * 3. 若已同意，跳转到广告页。
 */
public class WelcomeActivity extends AppCompatActivity {

    private static final String TAG = "WelcomeActivity";

    /** 弹窗延迟显示时间（毫秒） */
    private static final long PRIVACY_DIALOG_DELAY_MS = 600L;

    /** 用于延迟执行弹窗显示的 Handler */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** 标记是否已跳转，防止重复跳转 */
    private boolean navigated = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.F);

        boolean agreed = PrivacyConsent.hasAgreed(this);

        // The dialog is posted 600 ms later through the field handler rather than shown at once,
        // which is why showPrivacyDialog rechecks whether the activity is finishing or destroyed
        // and onDestroy clears that handler.
        if (agreed) {
            //已同意隐私政策，直接进行初始化
            startInitData();
        } else {
            // 未同意，延迟显示隐私政策弹窗
            handler.postDelayed(this::showPrivacyDialog, PRIVACY_DIALOG_DELAY_MS);
        }
    }

    /**
     * 显示隐私政策弹窗
     * 若 Activity 正在销毁或已销毁则不显示。
     */
    private void showPrivacyDialog() {
        if (isFinishing() || isDestroyed()) return;
        new PrivacyDialog(this, new PrivacyDialog.PrivacyDialogListener() {
            @Override public void onUserAgreementClick() {
                // 点击「用户协议」：跳转用户协议页面
                Intent intent = new Intent(WelcomeActivity.this, com.alneza.barcode.ui.activity.UserAgreementActivity.class);
                // Both links open their page for a result with a from_dialog extra, using request
                // codes 1002 and 1001; onActivityResult only calls the superclass.
                intent.putExtra("from_dialog", true);
                startActivityForResult(intent, 1002);
            }
            @Override public void onAgree() {
                // 点击「同意」：保存隐私同意状态
                PrivacyConsent.setAgreed(WelcomeActivity.this, true);
                // 通知 Application 用户已同意隐私政策
                BarcodeApplication.getInstance().requireConsent();
                // 开始执行初始化
                startInitData();
            }
            @Override public void onPrivacyPolicyClick() {
                // 点击「隐私政策」：跳转隐私政策页面
                Intent intent = new Intent(WelcomeActivity.this, PrivacyPolicyActivity.class);
                intent.putExtra("from_dialog", true);
                startActivityForResult(intent, 1001);
            }
            @Override
            public void onDisagree() {
                // 点击「不同意」：退出应用并结束进程
                PrivacyConsent.setAgreed(WelcomeActivity.this, false);
                // finishAffinity closes the activities of this task, then killProcess ends this
                // process; System.exit(0) is reached only if control returns from the kill.
                if (!isFinishing()) {
                    finishAffinity();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }).show();
    }


    /**
     * 执行初始化并跳转到广告页
     */
    private void startInitData() {
        // 直接跳转到广告页
        goSplash();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }




    /**
     * 跳转到广告页
     * finish 当前 Activity，关闭过渡动画。
     */
    private void goSplash() {
        // Reached from both the stored-consent path and onAgree; the flag turns any later call
        // into a no-op so only one SplashAdActivity is started.
        if (navigated) return;
        // The flag is set before the 100 ms post, so a second call during the wait is already
        // blocked; the post uses a new Handler rather than the field, so the cleanup in onDestroy
        // does not cancel it.
        navigated = true;
        // 延迟跳转
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent intent = new Intent(WelcomeActivity.this, SplashAdActivity.class);
            startActivity(intent);
            finish();
            // overridePendingTransition(0, 0) right after finish turns off the transition
            // animation for this switch.
            overridePendingTransition(0, 0);
        }, 100);
    }



    /**
     * 跳转到主页面
     * finish 当前 Activity。
     */
    private void goMain() {
        if (navigated) return;
        navigated = true;
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * 执行广告预加载
     */
    private void doStartPreload() {
        com.alneza.ad.preload.PreloadManager manager = com.alneza.ad.preload.PreloadManager.getInstance();

        // 获取屏幕尺寸用于广告预加载
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        manager.startPreload(com.alneza.ad.config.AdConstants.AdType.SPLASH,
                "YOUR_SPLASH_AD_SLOT_ID",
                screenWidth,
                screenHeight,
                1,
                this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a privacy dialog post still waiting when the activity is destroyed; only messages
        // posted through this field's handler are removed.
        handler.removeCallbacksAndMessages(null);
    }
}
