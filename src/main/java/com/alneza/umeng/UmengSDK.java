package com.alneza.umeng;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.alneza.umeng.apm.UmengAPM;
import com.alneza.umeng.config.PrivacyConfig;

/**
 * 友盟 SDK 统一接口
 * <p>
 * 功能：
 * - 管理 SDK 生命周期
 * - 提供统一的初始化入口
 * - 支持隐私合规流程
 * <p>
 * 使用方式：
 * <pre>
 * UmengSDK.getInstance().initWithPrivacy(context, appKey, channel, callback);
 * </pre>
 */
public class UmengSDK {

    private static final String TAG = "UmengSDK";

    // 单例实例（双重检查锁定）
    private static volatile UmengSDK instance;

    // 应用上下文（Application Context）
    private Context applicationContext;

    // SDK 是否已初始化
    private boolean isInitialized = false;

    /**
     * 初始化回调接口
     * <p>
     * 用于通知初始化结果
     */
    public interface InitCallback {
        /**
         * 初始化成功
         */
        void onSuccess();

        /**
         * 初始化失败
         *
         * @param code    错误码
         * @param message 错误消息
         */
        void onFail(int code, String message);
    }

    /**
     * 私有构造函数，确保单例
     */
    private UmengSDK() {
        // 防止外部实例化
    }

    /**
     * 获取单例实例（双重检查锁定）
     *
     * @return UmengSDK 单例实例
     */
    public static UmengSDK getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances. The field is volatile so a
        // thread never sees a half-built object.
        if (instance == null) {
            synchronized (UmengSDK.class) {
                if (instance == null) {
                    instance = new UmengSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 获取应用上下文
     *
     * @return Application Context，可能为 null
     */
    public Context getApplicationContext() {
        // This is null until initWithPrivacy reaches step 2. It is stored before UMConfigure.init,
        // so if init then throws, this is non-null while isInitialized() stays false.
        return applicationContext;
    }

    /**
     * 初始化 SDK（带隐私合规流程）
     * <p>
     * 初始化流程：
     * 1. 提交隐私合规授权结果
     * 2. 根据配置 {@link PrivacyConfig} 设置：
     * - 页面采集模式
     * - 日志开关
     * 3. 使用 UMConfigure.init() 初始化 SDK
     * 4. 如果需要，自动初始化 U-APM
     * <p>
     * 注意事项：
     * - Context 会自动转换为 Application Context，防止内存泄漏
     * - 可以多次调用（幂等性），已初始化的实例会跳过
     *
     * @param context 上下文（可以是 Application 或 Activity Context）
     * @param appKey  友盟 AppKey
     * @param channel 渠道标识
     * @param callback 初始化回调（可选）
     */
    public void initWithPrivacy(Context context, String appKey, String channel, InitCallback callback) {
        // 防止重复初始化（幂等性保证）
        if (isInitialized) {
            // A repeat call reports success without using its own appKey or channel. The values
            // from the first successful call stay in effect.
            Log.w(TAG, "SDK 已经初始化，跳过重复初始化");
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // Any exception before the flag is set leaves isInitialized false. A later call then runs
        // the whole sequence again, including the consent submission.
        try {
            // 1. 提交隐私合规授权
            // 传入 true 表示用户已同意隐私政策
            UMConfigure.submitPolicyGrantResult(context, true);

            // 2. 保存 Application Context 引用（防止 Activity 内存泄漏）
            applicationContext = context.getApplicationContext();

            // 3. 配置页面采集模式
            // 根据 PrivacyConfig 配置决定：
            // - ENABLE_AUTO_PAGE = true: 自动页面采集（无需手动调用 onPageStart/onPageEnd）
            // - ENABLE_AUTO_PAGE = false: 手动页面采集（需要手动调用统计方法）
            if (PrivacyConfig.ENABLE_AUTO_PAGE) {
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                Log.d(TAG, "页面采集模式: 自动");
            } else {
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
                Log.d(TAG, "页面采集模式: 手动");
            }

            // 4. 配置日志开关
            // 调试模式下开启日志，便于排查问题；生产环境关闭日志
            if (PrivacyConfig.ENABLE_LOG) {
                UMConfigure.setLogEnabled(true);
                Log.d(TAG, "日志已开启（仅用于调试）");
            } else {
                UMConfigure.setLogEnabled(false);
                Log.d(TAG, "日志已关闭（生产环境）");
            }

            // 5. 初始化 SDK
            // UMConfigure.DEVICE_TYPE_PHONE: 设备类型为手机
            // null: 最后一个参数不传
            UMConfigure.init(
                    applicationContext,
                    appKey,
                    channel,
                    UMConfigure.DEVICE_TYPE_PHONE,
                    null
            );

            // This must stay before the APM step, because UmengAPM.init returns early unless
            // isInitialized() is true.
            isInitialized = true;
            Log.d(TAG, "友盟 SDK 初始化成功 - AppKey: " + appKey + ", Channel: " + channel);

            // 6. 初始化 U-APM（可选，根据配置决定是否自动初始化）
            // U-APM 初始化后可以监听崩溃、ANR 等异常
            if (PrivacyConfig.ENABLE_APM) {
                // This is caught separately so an APM failure neither undoes the SDK
                // initialization nor turns the callback into onFail.
                try {
                    UmengAPM.init(applicationContext, appKey, channel);
                    Log.d(TAG, "U-APM 已自动初始化");
                } catch (Exception apmException) {
                    Log.e(TAG, "U-APM 自动初始化失败", apmException);
                }
            }

            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            // Every failure maps to code -1, and the message can be null when the exception
            // carries none.
            Log.e(TAG, "友盟 SDK 初始化失败", e);
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        }
    }

    /**
     * 检查 SDK 是否已初始化
     *
     * @return true 表示已初始化，false 表示未初始化
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * 预初始化（可选）
     *
     * @param context 上下文
     * @param appKey  友盟 AppKey
     * @param channel 渠道
     */
    public void preInit(Context context, String appKey, String channel) {
        UMConfigure.preInit(context, appKey, channel);
    }
}
