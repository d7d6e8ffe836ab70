/*
 * Starts the app process: once AppGuard.check passes, it loads the app configuration, sets the API
 * retry count to 1, registers a token callback that shows a login toast, and starts Umeng
 * analytics and the ad SDK only when privacy consent is recorded. If the check fails, onCreate
 * returns before any of that and schedules the process to be killed 20 seconds later.
 * requireConsent is public so it can be called again once the user consents, while
 * requireInitAdLibrary starts only the ad SDK.
 */
package com.alneza.barcode;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.alneza.ad.AdLibrary;
import com.alneza.ad.config.AdConstants;
import com.alneza.ad.manager.AdSdkManager;
import com.alneza.ad.preload.PreloadManager;
import com.alneza.barcode.auth.api.ApiExecutor;
import com.alneza.umeng.UmengSDK;
import com.alneza.umeng.apm.UmengAPM;
import com.alneza.umeng.config.PrivacyConfig;

import app.barcode.util.ChannelUtils;

import app.config.AppConfigManager;

import token.TokenManager;

import privacy.PrivacyConsent;

import guard.AppGuard;

/**
 * 条码生成助手 Application类
 * 集成第三方SDK（广告、友盟统计）
 */
public class BarcodeApplication extends Application {

    private static final String TAG = "BarcodeApplication";

    /**
     * Set in onCreate before the guard check, so getInstance returns this object even in a process
     * waiting to be killed, and null only before onCreate has run.
     */
    private static BarcodeApplication instance;

    public static BarcodeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // On a failed check the early return skips initConfig, so configuration, the token
        // callback and every SDK stay uninitialized for the 20 000 ms before killProcess, with
        // System.exit as a second termination step.
        if (!AppGuard.check(this)) {
            // 校验未通过，延迟结束进程
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }, 20000);
            return;
        }
        initConfig();
    }

    /**
     * 加载应用配置、设置Token回调并初始化第三方SDK
     */
    private void initConfig() {
        // 1. 加载应用基础配置
        try {
            // A load failure is only logged, not rethrown, so the retry setting, token callback
            // and SDK steps below still run.
            AppConfigManager.getInstance(this).loadConfig();
            Log.i(TAG, "应用配置加载完成");
        } catch (Exception e) {
            Log.e(TAG, "应用配置加载失败", e);
        }

        // 2. 设置API请求重试配置
        ApiExecutor.setMaxRetries(1);

        // 3. 设置Token失效回调
        TokenManager.getInstance(this).setTokenCallback(new TokenManager.TokenCallback() {
            @Override
            public void onTokenInvalid() {
                Log.w(TAG, "Token已清空或失效，跳转登录页");
                postLoginPrompt();
            }

            @Override
            public void onRefreshFailed() {
                Log.w(TAG, "刷新Token失败，跳转登录页");
                postLoginPrompt();
            }

            // Posting to the main looper means the toast is shown on the UI thread, whichever
            // thread TokenManager calls onTokenInvalid or onRefreshFailed from.
            private void postLoginPrompt() {
                new Handler(Looper.getMainLooper()).post(this::showLoginPrompt);
            }

            private void showLoginPrompt() {
                Toast.makeText(BarcodeApplication.this.getApplicationContext(), "您当前未登录，请先登录后再进行此操作。", Toast.LENGTH_LONG).show();
            }
        });
        // 4. 初始化第三方SDK
        Log.w(TAG, "准备开始初始化第三方SDK");
        // Called last, so Umeng and the ad SDK start only after the config and the token callback
        // are in place, and only if consent already exists.
        requireConsent();
    }

    /**
     * 初始化广告预加载策略
     */
    private void initPreload() {
        // 初始化广告预加载策略并应用默认配置
        PreloadManager preloadManager = PreloadManager.getInstance();
        // Pool of up to 5 ads, expiry 5 * 60 * 1000 = 300 000 ms (five minutes), auto refill with
        // threshold 2, and at most 2 concurrent loads.
        preloadManager
            .config()
            .setMaxPoolSize(5)
            .setExpireTime(5 * 60 * 1000L)
            .setAutoRefill(true)
            .setRefillThreshold(2)
            .setMaxConcurrent(2);
        // Runs after the whole chain, so it sees all five values set above.
        preloadManager.applyConfig();
    }

    /**
     * 已获得用户同意时初始化第三方SDK
     */
    public void requireConsent() {
        if (PrivacyConsent.hasConsent(this)) {
            initUmeng();
            initAdLibrary();
        }
    }

    /**
     * Skips the PrivacyConsent check that requireConsent makes, so a caller must make sure consent
     * exists before calling it.
     */
    public void requireInitAdLibrary(){
        initAdLibrary();
    }

    /**
     * The channel read here is also captured by the success callback, so analytics and APM report
     * the same channel.
     */
    private void initUmeng() {
        // 获取渠道号
        String channel = ChannelUtils.getChannelName(this);
        // 预初始化
        UmengSDK.getInstance().preInit(this, "YOUR_UMENG_APP_KEY", channel);

        // 通用初始化
        UmengSDK.getInstance().initWithPrivacy(this, "YOUR_UMENG_APP_KEY", channel, new UmengSDK.InitCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Umeng init success");
                // APM starts only after Umeng reports success, and only when
                // PrivacyConfig.ENABLE_APM is true.
                if (PrivacyConfig.ENABLE_APM) {
                    // 初始化APM
                    UmengAPM.init(getApplicationContext(), "YOUR_UMENG_APP_KEY", channel);
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                Log.e(TAG, "Umeng init fail: " + message);
            }
        });
    }

    /**
     * 初始化广告SDK
     */
    private void initAdLibrary() {
        // Debug off, muted by default and each of the five ad types muted explicitly; the empty
        // start callback means a failed SDK start is not acted on here.
        AdLibrary.with(this)
                .appId("YOUR_AD_APP_ID")
                .appName("条形码生成助手")
                .debug(false)
                .defaultMuted(true)
                .typeMuted(AdConstants.AdType.REWARD, true)
                .typeMuted(AdConstants.AdType.INTERSTITIAL, true)
                .typeMuted(AdConstants.AdType.FEED, true)
                .typeMuted(AdConstants.AdType.BANNER, true)
                .typeMuted(AdConstants.AdType.DRAW, true)
                .setStartCallback(new AdSdkManager.StartCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail(int code, String message) {
                    }
                })
                .init();
    }
}
