package com.alneza.umeng.apm;

import android.content.Context;
import android.util.Log;

import com.umeng.umcrash.UMCrash;
import com.alneza.umeng.UmengSDK;

/**
 * 友盟异常监控（U-APM）封装类
 * <p>
 * 功能：
 * - 独立初始化 U-APM 模块（监听异常捕获）
 * - 上报自定义错误信息
 * - 上报异常堆栈
 * <p>
 * 注意事项：
 * - U-APM 依赖 UmengSDK 已初始化
 * - 必须在 UmengSDK 初始化后才能初始化 U-APM
 */
public class UmengAPM {

    private static final String TAG = "UmengAPM";

    // 标记 U-APM 是否已初始化
    private static boolean isInitialized = false;

    /**
     * 初始化 U-APM（独立初始化流程）
     * <p>
     * 初始化流程：
     * 1. 检查是否已初始化（幂等性）
     * 2. 检查 UmengSDK 是否已初始化
     * 3. 使用 UMCrash.init() 初始化 U-APM
     * <p>
     * 注意事项：
     * - 必须在 UmengSDK 初始化后才能初始化 U-APM
     * - 可以多次调用（幂等性），已初始化的实例会跳过
     * - 如果 context 为 null，会自动使用 UmengSDK 中的上下文
     *
     * @param context 上下文（可选，传入 null 则使用 UmengSDK 中的上下文）
     * @param appKey  友盟 AppKey（应与 UmengSDK 使用相同的 AppKey）
     * @param channel 渠道标识（应与 UmengSDK 使用相同的渠道标识）
     */
    public static void init(Context context, String appKey, String channel) {
        // 防止重复初始化（幂等性保证）
        if (isInitialized) {
            // Later calls return here even with a different appKey or channel, and nothing resets
            // the flag.
            Log.w(TAG, "U-APM 已经初始化，跳过重复初始化");
            return;
        }

        try {
            // 检查 UmengSDK 是否已初始化
            if (!UmengSDK.getInstance().isInitialized()) {
                // This returns without setting the flag, so calling again after the SDK is
                // initialized can still succeed.
                Log.e(TAG, "U-APM 初始化失败：友盟统计 SDK 未初始化，请先初始化统计 SDK");
                return;
            }

            // 获取应用上下文
            Context appContext;
            // A passed context wins over the stored one and is reduced to its application context.
            if (context != null) {
                // 使用传入的上下文
                appContext = context.getApplicationContext();
            } else {
                // 使用 UmengSDK 中保存的上下文
                appContext = UmengSDK.getInstance().getApplicationContext();
            }

            if (appContext != null) {
                // 初始化 U-APM（友盟 Crash SDK）
                UMCrash.init(appContext, appKey, channel);
                // The flag is set only after UMCrash.init returns normally. If it throws, the flag
                // stays false and init may be retried.
                isInitialized = true;
                Log.d(TAG, "U-APM 初始化成功（UMCrash）");
            } else {
                Log.e(TAG, "U-APM 初始化失败：无法获取 ApplicationContext");
            }
        } catch (Exception e) {
            Log.e(TAG, "U-APM 初始化失败", e);
        }
    }

    /**
     * 上报自定义错误信息
     * <p>
     * 用于上报业务逻辑中的错误，非异常类型
     * <p>
     * 示例：
     * <pre>
     * UmengAPM.reportError("用户支付失败：金额超过限制");
     * </pre>
     * <p>
     * 注意：
     * - U-APM 必须已初始化，否则不会上报
     *
     * @param errorMessage 错误消息
     */
    public static void reportError(String errorMessage) {
        // Reports made before init are dropped, not queued.
        if (!isInitialized) {
            Log.w(TAG, "U-APM 未初始化，无法上报错误");
            return;
        }

        try {
            Context context = UmengSDK.getInstance().getApplicationContext();
            // The context is only checked, never passed to UMCrash. A null context drops the
            // report without a log.
            if (context != null) {
                UMCrash.generateCustomLog(errorMessage, "custom");
                Log.d(TAG, "上报自定义错误: " + errorMessage);
            }
        } catch (Exception e) {
            Log.e(TAG, "上报错误失败", e);
        }
    }

    /**
     * 上报异常
     * <p>
     * 用于上报 try-catch 中捕获的异常
     * <p>
     * 示例：
     * <pre>
     * try {
     *     // 业务代码
     * } catch (Exception e) {
     *     UmengAPM.reportError(e);
     * }
     * </pre>
     * <p>
     * 注意：
     * - U-APM 必须已初始化，否则不会上报
     * - 上报内容为异常堆栈
     *
     * @param throwable 异常对象
     */
    public static void reportError(Throwable throwable) {
        if (!isInitialized) {
            Log.w(TAG, "U-APM 未初始化，无法上报异常");
            return;
        }

        try {
            Context context = UmengSDK.getInstance().getApplicationContext();
            if (context != null) {
                // A null throwable is still reported, as the text "null".
                String cause = throwable != null ? Log.getStackTraceString(throwable) : "null";
                // 上报异常堆栈
                UMCrash.generateCustomLog(cause, "custom");
                Log.d(TAG, "上报异常: " + (throwable != null ? throwable.getMessage() : "null"));
            }
        } catch (Exception e) {
            Log.e(TAG, "上报异常失败", e);
        }
    }

    /**
     * 检查 U-APM 是否已初始化
     *
     * @return true 表示已初始化，false 表示未初始化
     */
    public static boolean isInitialized() {
        return isInitialized;
    }
}
