/*
 * Coordinates preloading through a single shared instance. startPreload creates one task per
 * requested ad and, when an Activity is given, runs it at once while fewer than maxConcurrent
 * tasks are loading; otherwise the task is handed to the queue. A finished task puts its ad into
 * the pool and pulls the next waiting task, while a failed one is re-queued after the retry delay
 * as long as the task allows it. Ads leave the pool through getPreloadedAd, which can trigger
 * autoRefill to top the key back up. A background thread drops expired ads every minute, sharing
 * the pool with main-thread callbacks.
 */
package com.alneza.ad.preload;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alneza.ad.config.AdConfig;
import com.alneza.ad.config.AdConstants;
import com.alneza.ad.util.LogUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 预加载管理器
 * 统一管理预加载逻辑，管理预加载队列、执行预加载任务、广告展示后自动补充
 * 支持自动补充机制：当广告展示或获取后，如果预加载池中的广告数量不足阈值，自动触发补充
 * 内置队列管理：自动限制并发数量，超过限制的任务自动加入等待队列，按FIFO顺序执行
 */
public class PreloadManager {

    /**
     * A single background thread that runs the periodic expiry sweep.
     */
    private ScheduledExecutorService scheduler;

    private static PreloadManager instance;

    /**
     * Callers get this object through config(). The pool and queue below copy its values only when
     * built, so later setter calls reach them only through applyConfig.
     */
    private PreloadConfig config = new PreloadConfig();          // 预加载配置，包含自动补充阈值、补充数量等参数
    private PreloadPool pool = new PreloadPool(config.getMaxPoolSize(), config.getExpireTime());   // 预加载广告池，用于缓存已加载的广告
    private PreloadQueue queue = new PreloadQueue(config.getMaxConcurrent());        // 预加载队列，管理预加载任务的队列和并发控制
    // Handler用于主线程延迟任务，如重试任务的延迟执行
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Private, so getInstance is the only way to obtain the manager. The expiry sweep starts as
     * soon as the instance exists.
     */
    private PreloadManager() {
        startCleanupTask();
    }

    /**
     * 执行下一个待执行任务
     * 当有任务完成时，检查等待队列，如果有待执行任务且未达到并发限制，则执行
     * @param activity Activity上下文
     */
    private void executeNextTask(Activity activity) {
        // Executing a task needs an Activity, so without one any waiting task stays where it is.
        if (activity == null) {
            return;
        }
        // Starts work only if something is waiting and a loading slot is free; for example, with
        // maxConcurrent 3 and 3 tasks loading, nothing runs here.
        if (!queue.hasPendingTasks() || queue.getLoadingCount() >= config.getMaxConcurrent()) {
            return;
        }
        PreloadTask nextTask = queue.getNextTask();
        if (nextTask != null) {
            LogUtils.d("AdLibrary:Preload", "执行下一个待执行任务: " + nextTask.getTaskId());
            executeTask(activity, nextTask);
        }
    }

    public static PreloadManager getInstance() {
        // The unlocked check avoids taking the lock once the instance exists. The second check
        // inside the lock stops two threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    private void startCleanupTask() {
        scheduler = Executors.newScheduledThreadPool(1);
        // The first sweep runs after one minute, then every minute. The lambda reads the pool
        // field on each run, so after applyConfig it sweeps the new pool.
        scheduler.scheduleAtFixedRate(() -> {
            pool.cleanExpired();
        }, 1, 1, TimeUnit.MINUTES);
    }

    /**
     * Rebuilds the pool and queue from the current config so new capacity, expiry and concurrency
     * limits apply. The new objects start empty, so cached ads and all loading and waiting task
     * records are dropped.
     */
    public void applyConfig() {
        pool = new PreloadPool(config.getMaxPoolSize(), config.getExpireTime());
        queue = new PreloadQueue(config.getMaxConcurrent());
    }

    public void clear(AdConstants.AdType type, String codeId) {
        pool.clear(type, codeId);
    }

    public void clearAll() {
        pool.clearAll();
    }

    /**
     * Returns the live config object. Setter calls on it affect this manager's own checks at once,
     * but reach the pool and queue only after applyConfig.
     */
    public PreloadConfig config() {
        return config;
    }

    /**
     * 执行所有待执行的预加载任务
     * 遍历等待队列中的任务，不超过并发限制则立即执行，超过限制的重新加入队列
     * @param activity Activity上下文，用于执行预加载
     */
    public void executePendingTasks(Activity activity) {
        if (activity == null) {
            LogUtils.e("AdLibrary:Preload", "执行待执行任务失败: activity为null");
            return;
        }
        if (!queue.hasPendingTasks()) {
            LogUtils.d("AdLibrary:Preload", "没有待执行的预加载任务");
            return;
        }
        LogUtils.d("AdLibrary:Preload", "开始执行所有待执行的预加载任务");
        // The list is a copy, so the waiting queue is emptied here; tasks that cannot run yet are
        // added back below.
        List<PreloadTask> tasks = queue.getAllPendingTasks();
        while (queue.hasPendingTasks()) {
            queue.getNextTask();
        }
        LogUtils.d("AdLibrary:Preload", "待执行任务数量: " + tasks.size() + ", 当前正在执行: " + queue.getLoadingCount() + ", 最大并发: " + config.getMaxConcurrent());
        // The loading count is re-read for each task because every executeTask raises it. For
        // example, with maxConcurrent 3, one task loading and five waiting, two run now and three
        // go back through addTask.
        for (PreloadTask task : tasks) {
            if (queue.getLoadingCount() < config.getMaxConcurrent()) {
                executeTask(activity, task);
            } else {
                queue.addTask(task);
            }
        }
    }

    /**
     * 执行单个预加载任务
     * 任务完成时，调用queue.onTaskComplete()通知队列，队列会自动检查并启动等待中的任务
     * @param activity Activity上下文
     * @param task 预加载任务
     */
    public void executeTask(Activity activity, PreloadTask task) {
        if (activity == null || task == null) {
            LogUtils.e("AdLibrary:Preload", "执行任务失败: activity或task为null");
            return;
        }
        // Recording the task as loading before execute starts means concurrency checks made while
        // it runs already count it.
        queue.markTaskLoading(task);
        LogUtils.d("AdLibrary:Preload", "执行预加载任务: " + task.getTaskId());
        task.execute(activity, new PreloadTask.PreloadCallback() {
            @Override
            public void onFail(int code, String message) {
                // Frees the slot first; onTaskComplete may also move the head of the waiting queue
                // into the loading map.
                queue.onTaskComplete(task.getTaskId());
                // The retry state lives on the task object, so the count carries over when that
                // same object is queued again.
                if (task.shouldRetry()) {
                    task.incrementRetry();
                    // After retryInterval milliseconds on the main thread, the task is handed back
                    // to the queue, and executeNextTask then tries to run waiting work with the
                    // original Activity.
                    mainHandler.postDelayed(() -> {
                        queue.addTask(task);
                        executeNextTask(activity);
                    }, config.getRetryInterval());
                    LogUtils.d("AdLibrary:Preload", "预加载失败，准备重试: " + task.getTaskId());
                } else {
                    LogUtils.e("AdLibrary:Preload", "预加载失败，已达最大重试次数: " + task.getTaskId());
                    executeNextTask(activity);
                }
            }

            @Override
            public void onSuccess(Object ad) {
                // The ad is pooled before the slot is freed, so the count logged below already
                // includes it. A full pool evicts its oldest item to make room.
                pool.add(task.getType(), task.getCodeId(), ad);
                queue.onTaskComplete(task.getTaskId());
                LogUtils.i("AdLibrary:Preload", "预加载成功并加入池: " + task.getTaskId() + ", 池中数量: " + pool.getAvailableCount(task.getType(), task.getCodeId()));
                executeNextTask(activity);
            }
        });
    }

    /**
     * 获取池中可用广告数量
     * 返回指定广告类型和代码位的预加载池中当前可用的广告数量
     * @param type 广告类型
     * @param codeId 广告代码位ID
     * @return 可用广告数量
     */
    public int getAvailableCount(AdConstants.AdType type, String codeId) {
        return pool.getAvailableCount(type, codeId);
    }

    /**
     * 获取预加载好的广告对象
     * 从预加载池中获取广告，如果获取成功且启用了自动补充，会检查并触发补充
     * @param type 广告类型
     * @param codeId 广告代码位ID
     * @return 广告对象，如果没有可用广告返回null
     */
    public Object getPreloadedAd(AdConstants.AdType type, String codeId) {
        LogUtils.d("AdLibrary:Preload", "尝试获取预加载广告: type=" + type + ", codeId=" + codeId);
        LogUtils.d("AdLibrary:Preload", "预加载池中可用数量: " + pool.getAvailableCount(type, codeId));
        // Refill is attempted only after a successful take, and it passes no Activity, so its new
        // tasks go to queue.addTask instead of being executed here.
        Object ad = pool.get(type, codeId);
        if (ad != null) {
            LogUtils.i("AdLibrary:Preload", "从预加载池获取广告成功: " + type + ", " + codeId);
            // 如果启用了自动补充功能，检查并触发补充
            if (config.isAutoRefill()) {
                LogUtils.d("AdLibrary:Preload", "触发自动补充机制");
                autoRefill(type, codeId);
            }
        } else {
            LogUtils.d("AdLibrary:Preload", "预加载池中没有广告: " + type + ", " + codeId);
        }
        return ad;
    }

    /**
     * 广告使用后的自动补充机制（无Activity参数版本）
     * 标记广告已使用时调用，如果启用了自动补充且广告数量不足，会触发补充
     * 此方法会创建新的预加载任务并加入队列，但如果当前没有Activity，任务会加入等待队列
     * @param ad 已使用的广告对象
     * @param type 广告类型
     * @param codeId 广告代码位ID
     */
    public void markAdUsed(Object ad, AdConstants.AdType type, String codeId) {
        // Delegates with a null Activity, so any refill tasks are only handed to the queue.
        markAdUsed(ad, type, codeId, null);
    }

    /**
     * 标记广告已使用，触发自动补充机制
     * 当使用预加载广告后，检查池中可用数量，如果低于阈值则自动补充
     * @param ad 已使用的广告对象
     * @param type 广告类型
     * @param codeId 广告代码位ID
     * @param activity Activity上下文，如果有则立即执行，否则加入等待队列
     */
    public void markAdUsed(Object ad, AdConstants.AdType type, String codeId, Activity activity) {
        if (!config.isAutoRefill()) {
            return;
        }
        autoRefill(type, codeId, activity);
    }

    /**
     * 开始预加载（无Activity参数版本）
     * 使用默认宽高(0,0)加载指定数量的广告
     * 此版本适用于没有Activity上下文的场景，任务会加入等待队列
     * @param type 广告类型
     * @param codeId 广告代码位ID
     * @param count 需要预加载的广告数量
     */
    public void startPreload(AdConstants.AdType type, String codeId, int count) {
        startPreload(type, codeId, 0, 0, count, null);
    }

    /**
     * 开始预加载（带宽高、无Activity参数版本）
     * 任务会加入队列，不立即执行
     * @param type 广告类型
     * @param codeId 广告代码位ID
     * @param width 期望宽度
     * @param height 期望高度
     * @param count 需要预加载的广告数量
     */
    public void startPreload(AdConstants.AdType type, String codeId, int width, int height, int count) {
        startPreload(type, codeId, width, height, count, null);
    }

    /**
     * 自动补充机制（带Activity参数版本）
     * 检查预加载池中当前可用广告数量，如果低于阈值，自动触发补充到最大容量
     * 补充的广告数量 = maxPoolSize - currentCount
     * @param type 广告类型
     * @param codeId 广告代码位ID
     * @param activity Activity上下文，用于创建预加载任务
     */
    public void autoRefill(AdConstants.AdType type, String codeId, Activity activity) {
        // Only ads already in the pool are counted, not tasks still loading or waiting. With the
        // defaults (maxPoolSize 5, threshold 2), a valid count of 1 requests 5 - 1 = 4 new tasks,
        // while a count of 2 requests none.
        int currentCount = pool.getAvailableCount(type, codeId);
        int threshold = config.getRefillThreshold();
        LogUtils.d("AdLibrary:Preload", "检查自动补充 - 当前数量: " + currentCount + ", 阈值: " + threshold);
        if (currentCount < threshold) {
            int targetCount = config.getMaxPoolSize();
            int needCount = targetCount - currentCount;
            LogUtils.i("AdLibrary:Preload", "触发自动补充: type=" + type + ", codeId=" + codeId + ", 当前数量=" + currentCount + ", 目标数量=" + targetCount + ", 需要补充=" + needCount);
            startPreload(type, codeId, 0, 0, needCount, activity);
        } else {
            LogUtils.d("AdLibrary:Preload", "当前数量充足，无需补充");
        }
    }

    /**
     * 自动补充机制（无Activity参数版本）
     * 检查预加载池中当前可用广告数量，如果低于阈值，自动触发补充
     * 此版本使用null作为Activity参数，任务会加入等待队列
     * @param type 广告类型
     * @param codeId 广告代码位ID
     */
    private void autoRefill(AdConstants.AdType type, String codeId) {
        autoRefill(type, codeId, null);
    }

    /**
     * 开始预加载（带Activity参数版本，用于执行预加载）
     * 创建预加载任务，如果广告数量不大于0或参数无效则不执行预加载
     * 有Activity上下文时，未达到并发限制的任务立即执行，其余加入等待队列
     * 后续任务会通过执行下一个任务的逻辑继续执行
     * @param type 广告类型
     * @param codeId 广告代码位ID
     * @param width 期望宽度
     * @param height 期望高度
     * @param count 需要预加载的广告数量
     * @param activity Activity上下文，用于创建和执行预加载任务
     */
    public void startPreload(AdConstants.AdType type, String codeId, int width, int height, int count, Activity activity) {
        LogUtils.i("AdLibrary:Preload", "========== 开始预加载 ==========");
        LogUtils.d("AdLibrary:Preload", "预加载参数 - type: " + type + ", codeId: " + codeId + ", width: " + width + ", height: " + height + ", count: " + count + ", activity: " + (activity != null ? "provided" : "null"));
        if (type == null || codeId == null || codeId.isEmpty() || count <= 0) {
            LogUtils.e("AdLibrary:Preload", "预加载参数无效");
            return;
        }

        AdConfig adConfig = AdConfig.getInstance();
        // Muting is read once per call from the shared AdConfig and passed into every task created
        // below.
        boolean isMuted = adConfig.getTypeMuted(type);
        LogUtils.d("AdLibrary:Preload", "静音配置: " + isMuted);

        LogUtils.d("AdLibrary:Preload", "开始预加载: type=" + type + ", codeId=" + codeId + ", count=" + count);
        // Each iteration creates its own task and re-checks the loading count. With maxConcurrent
        // 3, nothing loading, an Activity and a count of 5, three tasks execute now and two wait.
        for (int i = 0; i < count; i++) {
            PreloadTask task = new PreloadTask(type, codeId, width, height, isMuted);
            LogUtils.d("AdLibrary:Preload", "创建预加载任务 " + (i + 1) + "/" + count + ": " + task.getTaskId());
            if (activity != null) {
                if (queue.getLoadingCount() < config.getMaxConcurrent()) {
                    executeTask(activity, task);
                } else {
                    queue.addTask(task);
                    LogUtils.d("AdLibrary:Preload", "达到并发限制，任务加入等待队列: " + task.getTaskId());
                }
            } else {
                // Without an Activity the task goes to addTask, which records it as loading if a
                // slot is free or puts it in the waiting queue otherwise.
                queue.addTask(task);
            }
        }
    }

    /**
     * 开始预加载（无宽高参数版本，用于执行预加载）
     * 使用默认宽高(0,0)创建预加载任务
     * 有Activity上下文时，未达到并发限制的任务立即执行，其余加入等待队列
     * 后续任务会通过执行下一个任务的逻辑继续执行
     * @param type 广告类型
     * @param codeId 广告代码位ID
     * @param count 需要预加载的广告数量
     * @param activity Activity上下文，用于创建和执行预加载任务
     */
    public void startPreload(AdConstants.AdType type, String codeId, int count, Activity activity) {
        startPreload(type, codeId, 0, 0, count, activity);
    }
}
