/*
 * Runs callbacks on the Android main thread. post runs the task at once when the caller is already
 * on the main looper, and otherwise queues it on one shared main-looper Handler. postDelayed
 * always queues the task. On every path an Exception thrown by the task is logged under the
 * callback tag instead of being passed up.
 */
package com.alneza.ad.callback;

import android.os.Handler;
import android.os.Looper;

import com.alneza.ad.config.AdConstants;
import com.alneza.ad.util.LogUtils;

/**
 * 回调处理工具
 * 统一管理回调的线程切换
 */
public class CallbackHandler {

    private static final Handler mainHandler = new Handler(android.os.Looper.getMainLooper());

    /**
     * 在主线程执行回调
     *
     * @param runnable 回调逻辑
     */
    public static void post(Runnable runnable) {
        // When called from the main thread, the task runs synchronously before post returns, ahead
        // of any work already queued on mainHandler.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            // 已经在主线程，直接执行
            try {
                runnable.run();
            } catch (Exception e) {
                LogUtils.e(AdConstants.LogTag.TAG_CALLBACK, "回调执行异常", e);
            }
        } else {
            // 切换到主线程
            mainHandler.post(() -> {
                try {
                    runnable.run();
                } catch (Exception e) {
                    LogUtils.e(AdConstants.LogTag.TAG_CALLBACK, "回调执行异常", e);
                }
            });
        }
    }

    /**
     * 在主线程延迟执行回调
     *
     * @param runnable     回调逻辑
     * @param delayMillis 延迟时间(毫秒)
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        // This always queues, even on the main thread, so a delay of 0 still runs after the main
        // thread finishes its current work.
        mainHandler.postDelayed(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                LogUtils.e(AdConstants.LogTag.TAG_CALLBACK, "回调执行异常", e);
            }
        }, delayMillis);
    }
}
