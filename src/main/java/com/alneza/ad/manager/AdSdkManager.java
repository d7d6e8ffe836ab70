/*
 * Sets up the TTAdSdk in a singleton, in two stages. The setters store configuration. init checks
 * appId and appName and calls TTAdSdk.init once. start then calls TTAdSdk.start and reports the
 * result through StartCallback. Calls must go setters, then init, then start; setters called after
 * a successful init have no effect, because init returns early. Each init also builds a privacy
 * controller that supplies a locally stored device ID and refuses Android ID, location and
 * phone-state access.
 */
package com.alneza.ad.manager;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.alneza.ad.util.LogUtils;

/**
 * 广告SDK管理类
 * 支持参数可配置
 */
public class AdSdkManager {
    private static final String TAG = "AdSdkManager";
    private static AdSdkManager instance;
    /**
     * Set only by init, after TTAdSdk.init has been called, and never reset, so the SDK setup runs
     * at most once per process.
     */
    private boolean isInitialized = false;
    /**
     * Set only inside the start success callback, so it stays false after a failed start and a
     * later start call tries again.
     */
    private boolean isStarted = false;

    // 配置参数（可配置）
    private String appId;
    private String appName;
    private boolean useMediation = true;
    private boolean debug = false;
    private int themeStatus = 0;
    private boolean supportMultiProcess = false;


    private AdSdkManager() {
    }

    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the privacy controller handed to the SDK. It allows Wi-Fi state and external writes,
     * refuses Android ID, location, phone state and alist, and gets the OAID from OaidManager.
     */
    private TTCustomController getTTCustomController(Context context) {
        return new TTCustomController() {
            @Override
            public boolean isCanUseWifiState() {
                return true;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return true;
            }

            @Override
            public boolean isCanUseAndroidId() {
                // 不允许SDK主动使用AndroidId
                return false;
            }

            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            // Each call reads the ID through OaidManager, or creates and stores a random UUID on
            // first use, using the context passed to init.
            @Override
            public String getDevOaid() {
                // 向SDK提供本地保存的OAID
                return OaidManager.getOaid(context);
            }

            @Override
            public boolean isCanUsePhoneState() {
                // 不允许SDK主动使用手机硬件参数，如：imei
                return false;
            }

            @Override
            public boolean alist() {
                return false;
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        // 限制个性化广告投放
                        return true;
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        // true：不禁止程序化广告
                        return true;
                    }

                };
            }
        };

    }


    /**
     * 初始化SDK（使用配置好的参数）
     *
     * @param context 上下文
     */
    public void init(Context context) {
        LogUtils.i(TAG, "========== SDK 开始初始化 ==========");

        // This is checked before validation, so a second init after success only logs a warning. A
        // failed validation leaves isInitialized false, so init can run again once the missing
        // value is set.
        if (isInitialized) {
            LogUtils.w(TAG, "SDK已经初始化过了");
            return;
        }

        // 验证必须参数
        if (appId == null || appId.isEmpty()) {
            LogUtils.e(TAG, "AppId不能为空");
            return;
        }
        if (appName == null || appName.isEmpty()) {
            LogUtils.e(TAG, "AppName不能为空");
            return;
        }

        LogUtils.d(TAG, "初始化参数 - AppId: " + appId +
                ", AppName: " + appName +
                ", Debug: " + debug +
                ", UseMediation: " + useMediation +
                ", ThemeStatus: " + themeStatus +
                ", SupportMultiProcess: " + supportMultiProcess);

        // 初始化SDK
        TTAdSdk.init(context.getApplicationContext(),
                new TTAdConfig.Builder()
                        .appId(appId)
                        .appName(appName)
                        .useMediation(useMediation)
                        .debug(debug)
                        .themeStatus(themeStatus)
                        .supportMultiProcess(supportMultiProcess)
                        .customController(getTTCustomController(context))
                        .build());

        // Set right after TTAdSdk.init returns. isInitialized() also requires the SDK to return a
        // non-null ad manager.
        isInitialized = true;
        LogUtils.i(TAG, "SDK初始化完成，等待启动...");
    }

    /**
     * 检查SDK是否已经初始化
     */
    public boolean isInitialized() {
        // Both conditions must hold: init has run here, and the SDK returns an ad manager.
        return isInitialized && TTAdSdk.getAdManager() != null;
    }

    /**
     * 检查SDK是否已经启动
     */
    public boolean isStarted() {
        // Both conditions must hold: this class saw a successful start, and TTAdSdk.isSdkReady()
        // returns true.
        return isStarted && TTAdSdk.isSdkReady();
    }

    /**
     * 设置AppId（初始化前必须调用）
     */
    public AdSdkManager setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * 设置AppName（初始化前必须调用）
     */
    public AdSdkManager setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    /**
     * 设置是否使用中介（默认true）
     */
    public AdSdkManager setUseMediation(boolean useMediation) {
        this.useMediation = useMediation;
        return this;
    }

    /**
     * 设置是否开启调试模式（默认false）
     */
    public AdSdkManager setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * 设置主题（默认0）
     */
    public AdSdkManager setThemeStatus(int themeStatus) {
        this.themeStatus = themeStatus;
        return this;
    }

    /**
     * 设置是否支持多进程（默认false）
     */
    public AdSdkManager setSupportMultiProcess(boolean supportMultiProcess) {
        this.supportMultiProcess = supportMultiProcess;
        return this;
    }


    /**
     * 启动SDK
     *
     * @param callback 启动回调
     */
    public void start(final StartCallback callback) {
        LogUtils.d(TAG, "========== SDK 开始启动 ==========");

        // Calling start before init reports code -1 to the callback and does not touch the SDK.
        if (!isInitialized) {
            LogUtils.e(TAG, "SDK未初始化，请先调用init()");
            if (callback != null) {
                callback.onFail(-1, "SDK未初始化");
            }
            return;
        }

        // A repeated start after success reports success at once without calling TTAdSdk.start
        // again. The flag changes only in the success callback, so a start issued while an earlier
        // one is still pending is not stopped here.
        if (isStarted) {
            LogUtils.w(TAG, "SDK已经启动过了");
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        LogUtils.d(TAG, "调用TTAdSdk.start()...");

        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                // The flag is set before the callback is notified, so code inside onSuccess
                // already sees the started flag set.
                isStarted = true;
                LogUtils.i(TAG, "========== SDK 启动成功 ==========");
                LogUtils.d(TAG, "SDK启动成功");

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void fail(int code, String msg) {
                LogUtils.e(TAG, "========== SDK 启动失败 ==========");
                LogUtils.e(TAG, "SDK启动失败: code=" + code + ", msg=" + msg);

                // A failure leaves isStarted false and passes the SDK's code and msg on unchanged.
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    /**
     * SDK启动回调接口
     */
    public interface StartCallback {
        /**
         * start checks the callback for null before each use, so passing null is accepted and
         * simply skips notification.
         */
        void onSuccess();

        void onFail(int code, String msg);
    }

}
