package com.alneza.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.alneza.umeng.UmengSDK;

import java.util.Map;

/**
 * 友盟统计分析（U-Analytics）封装类
 * <p>
 * 功能：
 * - 事件统计（支持带参数和不带参数）
 * - 页面统计（手动埋点）
 * - 用户登录/登出追踪
 * - 场景类型设置
 * <p>
 * 注意事项：
 * - 使用前需要确保 UmengSDK 已初始化
 */
public class UmengAnalytics {

    private static final String TAG = "UmengAnalytics";

    /**
     * 事件 ID 前缀
     * <p>
     * 用于区分不同业务模块的事件，避免事件名冲突
     * 例如：前缀 = "MyApp" 时，事件 "booting" 会变成 "MyApp_booting"
     * <p>
     * 注意：通过 {@link #setEventPrefix(String)} 方法设置
     */
    private static String EVENT_PREFIX = "";

    /**
     * 统计事件
     * <p>
     * 用于统计用户行为事件，如点击、滑动等
     *
     * @param id 事件 ID（例如：booting、home、click_button 等）
     *          会自动添加前缀 {@link #EVENT_PREFIX}
     */
    public static void onEvent(String id) {
        try {
            Context context = UmengSDK.getInstance().getApplicationContext();
            // A null context is the only readiness check. Before initWithPrivacy stores it, events
            // are dropped with a warning and never queued.
            if (context != null) {
                // 构建完整的事件 ID（添加前缀）
                String eventId = buildEventId(id);
                
                // 调用友盟统计接口
                MobclickAgent.onEvent(context, eventId);
                Log.d(TAG, "事件统计: " + eventId);
            } else {
                Log.w(TAG, "SDK 未初始化，无法统计事件: " + id);
            }
        } catch (Exception e) {
            Log.e(TAG, "事件统计失败", e);
        }
    }

    /**
     * 统计事件（带参数）
     * <p>
     * 用于统计带参数的事件，可以记录事件发生时的上下文信息
     * <p>
     * 示例：
     * <pre>
     * Map<String, String> params = new HashMap<>();
     * params.put("action", "click");
     * params.put("button", "submit");
     * UmengAnalytics.onEvent("home", params);
     * // 事件 ID 会变成：前缀_home
     * </pre>
     *
     * @param id     事件 ID（会自动添加前缀 {@link #EVENT_PREFIX}）
     * @param params 事件参数（key-value 格式）
     */
    public static void onEvent(String id, Map<String, String> params) {
        try {
            Context context = UmengSDK.getInstance().getApplicationContext();
            if (context != null) {
                // 构建完整的事件 ID（添加前缀）
                String eventId = buildEventId(id);
                
                // 调用友盟统计接口（带参数）
                MobclickAgent.onEvent(context, eventId, params);
                // String concatenation is used, so a null params map logs as "null".
                Log.d(TAG, "事件统计: " + eventId + ", 参数: " + params);
            } else {
                Log.w(TAG, "SDK 未初始化，无法统计事件: " + id);
            }
        } catch (Exception e) {
            Log.e(TAG, "事件统计失败", e);
        }
    }

    /**
     * 构建完整的事件 ID（添加前缀）
     * <p>
     * 如果设置了事件前缀，会在事件 ID 前添加前缀
     * 格式：前缀_事件ID（例如：MyApp_booting）
     *
     * @param id 原始事件 ID
     * @return 完整的事件 ID（带前缀）
     */
    private static String buildEventId(String id) {
        // 如果前缀为空，直接返回原始 ID
        if (EVENT_PREFIX == null || EVENT_PREFIX.isEmpty()) {
            // A null or empty prefix leaves the id as is. Otherwise the underscore is always
            // inserted: prefix "A_" with id "booting" gives "A__booting", and a null id with
            // prefix "A" gives "A_null".
            return id;
        }
        
        // 添加前缀，格式：前缀_事件ID
        return EVENT_PREFIX + "_" + id;
    }

    /**
     * 获取事件前缀
     *
     * @return 当前事件前缀
     */
    public static String getEventPrefix() {
        // This is never null: it starts empty and the setter maps null to an empty string.
        return EVENT_PREFIX;
    }

    /**
     * 页面统计（结束）
     * <p>
     * 标记页面结束，与 {@link #onPageStart(String)} 成对调用
     * <p>
     * 注意：
     * - 页面名称必须与 onPageStart 中的一致
     *
     * @param name 页面名称（用于标识页面）
     */
    public static void onPageEnd(String name) {
        try {
            // Unlike onEvent, the page and profile calls do not check for a stored context and go
            // straight to MobclickAgent.
            MobclickAgent.onPageEnd(name);
            Log.d(TAG, "页面结束: " + name);
        } catch (Exception e) {
            Log.e(TAG, "页面统计失败", e);
        }
    }

    /**
     * 页面统计（开始）
     * <p>
     * 标记页面开始，与 {@link #onPageEnd(String)} 成对调用
     *
     * @param name 页面名称（例如：MainActivity、HomeFragment 等）
     */
    public static void onPageStart(String name) {
        try {
            MobclickAgent.onPageStart(name);
            Log.d(TAG, "页面开始: " + name);
        } catch (Exception e) {
            Log.e(TAG, "页面统计失败", e);
        }
    }

    /**
     * 用户登录
     * <p>
     * 用于用户登录时记录用户 ID
     *
     * @param userId 用户 ID（唯一标识符）
     */
    public static void onProfileSignIn(String userId) {
        try {
            MobclickAgent.onProfileSignIn(userId);
            Log.d(TAG, "用户登录: " + userId);
        } catch (Exception e) {
            Log.e(TAG, "登录统计失败", e);
        }
    }

    /**
     * 用户登出
     * <p>
     * 用于用户退出登录时调用
     * <p>
     * 注意：与 {@link #onProfileSignIn(String)} 成对调用
     */
    public static void onProfileSignOff() {
        try {
            MobclickAgent.onProfileSignOff();
            Log.d(TAG, "用户登出");
        } catch (Exception e) {
            Log.e(TAG, "登出统计失败", e);
        }
    }

    /**
     * 设置事件前缀
     * <p>
     * 用于区分不同业务模块的事件
     * 例如：设置前缀为 "MyApp" 后，所有事件都会添加前缀
     * @param prefix 事件前缀（如 "MyApp"，不需要包含下划线），null 视为空前缀
     */
    public static void setEventPrefix(String prefix) {
        // Only events sent after this call get the new prefix.
        EVENT_PREFIX = prefix != null ? prefix : "";
        Log.d(TAG, "事件前缀已设置: " + EVENT_PREFIX);
    }
    /**
     * 设置场景类型（游戏/应用）
     * <p>
     * 用于标识应用的类型
     * <p>
     * 注意：应在 SDK 初始化后调用，否则不生效
     *
     * @param type 场景类型（游戏或应用）
     */
    public static void setScenarioType(MobclickAgent.EScenarioType type) {
        try {
            Context context = UmengSDK.getInstance().getApplicationContext();
            // When the SDK has no context yet, the call is skipped without any log and the type is
            // not kept, so it must be set again after initialization.
            if (context != null) {
                MobclickAgent.setScenarioType(context, type);
                Log.d(TAG, "场景类型已设置: " + type);
            }
        } catch (Exception e) {
            Log.e(TAG, "设置场景类型失败", e);
        }
    }
}
