/*
 * Provides one shared, chainable entry point for the ad library. Setter calls pass their values to
 * the AdConfig and AdSdkManager singletons and return the same instance, so calls can be chained.
 * init() logs the collected values, then calls init and start on the SDK manager and passes the
 * start result to an optional caller callback. Static helpers report SDK state and create an
 * AdRequestBuilder for one ad type without needing an instance. Configuration calls belong before
 * init().
 */
package com.alneza.ad;

import android.content.Context;

import com.alneza.ad.config.AdConfig;
import com.alneza.ad.config.AdConstants;
import com.alneza.ad.manager.AdSdkManager;
import com.alneza.ad.preload.PreloadManager;
import com.alneza.ad.request.AdRequestBuilder;
import com.alneza.ad.util.LogUtils;

/**
 * 广告库入口类
 * 提供链式调用方式进行SDK初始化和广告加载
 * <p>
 * 使用示例：
 * AdLibrary.with(context)
 *     .appId("your_app_id")
 *     .appName("your_app_name")
 *     .debug(true)
 *     .init();
 */
public class AdLibrary {

    private static final String TAG = "AdLibrary";

    /**
     * Created lazily by with(); once it exists, later calls to with() return it and ignore their
     * context argument.
     */
    private static AdLibrary instance;

    private Context context;
    private AdConfig config;
    private AdSdkManager sdkManager;
    private PreloadManager preloadManager;

    // 链式调用参数
    private String appId;
    /**
     * appId and appName are kept here only for the log line in init(); the values that reach the
     * SDK are the ones the setters pass to the manager.
     */
    private String appName;

    /**
     * Read only when the start result arrives, so a callback set after init() but before that
     * moment is still used.
     */
    private AdSdkManager.StartCallback startCallback;

    private AdLibrary(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by the singleton.
        this.context = context.getApplicationContext();
        this.config = AdConfig.getInstance();
        this.sdkManager = AdSdkManager.getInstance();
        this.preloadManager = PreloadManager.getInstance();
    }

    /**
     * 获取预加载管理器
     */
    public static PreloadManager getPreloadManager() {
        return PreloadManager.getInstance();
    }

    /**
     * 检查AdLibrary是否已初始化
     */
    public static boolean isInitialized() {
        return AdSdkManager.getInstance().isInitialized();
    }

    /**
     * 检查SDK是否已启动
     */
    public static boolean isReady() {
        return AdSdkManager.getInstance().isStarted();
    }

    /**
     * 开始构建横幅广告
     */
    public static AdRequestBuilder loadBannerAd() {
        // Each load method returns a new builder for one ad type; SDK readiness is not checked
        // here.
        return new AdRequestBuilder(AdConstants.AdType.BANNER);
    }

    /**
     * 开始构建Draw广告
     */
    public static AdRequestBuilder loadDrawAd() {
        return new AdRequestBuilder(AdConstants.AdType.DRAW);
    }

    /**
     * 开始构建信息流广告
     */
    public static AdRequestBuilder loadFeedAd() {
        return new AdRequestBuilder(AdConstants.AdType.FEED);
    }

    /**
     * 开始构建插屏广告
     */
    public static AdRequestBuilder loadInterstitialAd() {
        return new AdRequestBuilder(AdConstants.AdType.INTERSTITIAL);
    }

    /**
     * 开始构建激励广告
     */
    public static AdRequestBuilder loadRewardAd() {
        return new AdRequestBuilder(AdConstants.AdType.REWARD);
    }

    /**
     * 获取AdLibrary实例（单例）
     */
    public static AdLibrary with(Context context) {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed the first check from each creating one.
        if (instance == null) {
            synchronized (AdLibrary.class) {
                if (instance == null) {
                    instance = new AdLibrary(context);
                }
            }
        }
        return instance;
    }

    /**
     * 设置默认静音状态
     *
     * @param muted 是否默认静音
     */
    public AdLibrary defaultMuted(boolean muted) {
        config.setDefaultMuted(muted);
        return this;
    }

    /**
     * 设置应用ID
     */
    public AdLibrary appId(String appId) {
        this.appId = appId;
        sdkManager.setAppId(appId);
        return this;
    }

    /**
     * 设置应用名称
     */
    public AdLibrary appName(String appName) {
        this.appName = appName;
        sdkManager.setAppName(appName);
        return this;
    }

    /**
     * 设置调试模式
     */
    public AdLibrary debug(boolean debug) {
        sdkManager.setDebug(debug);
        // The config flag set here is the Debug value that init() prints in its log.
        config.setDebugEnabled(debug);
        return this;
    }

    /**
     * 设置启动回调
     */
    public AdLibrary setStartCallback(AdSdkManager.StartCallback callback) {
        this.startCallback = callback;
        return this;
    }

    /**
     * 设置广告类型静音状态
     *
     * @param adType 广告类型
     * @param muted  是否静音
     */
    public AdLibrary typeMuted(AdConstants.AdType adType, boolean muted) {
        config.setTypeMuted(adType, muted);
        return this;
    }

    /**
     * 初始化广告库
     */
    public void init() {
        LogUtils.i(TAG, "========== AdLibrary 开始初始化 ==========");
        LogUtils.d(TAG, "初始化参数 - AppId: " + (appId != null ? appId : "null") + ", AppName: " + (appName != null ? appName : "null") + ", Debug模式: " + config.isDebugEnabled());

        // 初始化SDK
        sdkManager.init(context);

        // 启动SDK
        sdkManager.start(new AdSdkManager.StartCallback() {
            // Wraps the caller's callback so success and failure are always logged first; with no
            // callback set, the result is only logged.
            @Override
            public void onSuccess() {
                LogUtils.i(TAG, "========== AdLibrary 初始化成功 ==========");
                LogUtils.d(TAG, "AdLibrary初始化成功");
                if (startCallback != null) {
                    startCallback.onSuccess();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtils.e(TAG, "========== AdLibrary 初始化失败 ==========");
                LogUtils.e(TAG, "AdLibrary初始化失败: code=" + code + ", msg=" + msg);
                if (startCallback != null) {
                    // The SDK's code and message are passed through unchanged.
                    startCallback.onFail(code, msg);
                }
            }
        });
    }
}
