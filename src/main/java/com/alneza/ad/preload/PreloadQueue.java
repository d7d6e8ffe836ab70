/*
 * Tracks preload tasks in two places: a map of loading tasks keyed by task id, whose size serves
 * as the concurrency count, and a FIFO waiting queue. Entering the map only records a task as
 * loading; actually running it is left to the caller. onTaskComplete frees a slot and moves the
 * head of the waiting queue into the map.
 */
package com.alneza.ad.preload;

import com.alneza.ad.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 预加载队列管理器
 * 用于管理预加载任务的等待队列和加载中任务映射，控制并发加载数量
 * 当加载中任务数量达到最大并发数时，新任务会被加入等待队列
 * 当有任务完成时，会自动从等待队列中取出下一个任务开始加载
 */
public class PreloadQueue {

    private int maxConcurrent = 3;

    /**
     * 将任务加入队列，如果当前加载中数量未达上限则立即开始加载，否则加入等待队列
     * @param task 预加载任务
     */
    public void addTask(PreloadTask task) {
        if (task == null) {
            return;
        }
        // A free slot means the task is recorded as loading straight away; with maxConcurrent 3
        // and 3 tasks loading, it waits instead.
        if (loadingMap.size() < maxConcurrent) {
            startLoad(task);
        } else {
            waitingQueue.offer(task);
            LogUtils.d("AdLibrary:Preload", "任务加入等待队列: " + task.getTaskId() + ", 等待队列大小: " + waitingQueue.size());
        }
    }

    /**
     * 获取所有待执行任务列表
     * 返回等待队列中所有任务的副本
     * @return 待执行任务列表
     */
    public List<PreloadTask> getAllPendingTasks() {
        List<PreloadTask> tasks = new ArrayList<>();
        // This list is a snapshot: later changes to the waiting queue do not affect it, and
        // removing an item from it does not dequeue the task.
        tasks.addAll(waitingQueue);
        return tasks;
    }

    public int getLoadingCount() {
        return loadingMap.size();
    }

    public PreloadTask getNextTask() {
        return waitingQueue.poll();
    }

    public int getWaitingCount() {
        return waitingQueue.size();
    }

    public boolean hasPendingTasks() {
        return !waitingQueue.isEmpty();
    }

    /**
     * 手动标记任务为加载中
     * 用于外部手动启动任务时标记状态，如果任务不在加载中映射中则添加
     * @param task 预加载任务
     */
    public void markTaskLoading(PreloadTask task) {
        if (task == null) {
            return;
        }
        // Keyed by task id, so a task already recorded, for example by startLoad, is left as it is
        // and not logged again.
        if (!loadingMap.containsKey(task.getTaskId())) {
            loadingMap.put(task.getTaskId(), task);
            LogUtils.d("AdLibrary:Preload", "手动标记任务为加载中: " + task.getTaskId() + ", 当前加载中: " + loadingMap.size());
        }
    }

    /**
     * 任务完成回调，将任务从加载中映射中移除，并从等待队列中取出下一个任务开始加载
     * @param taskId 任务ID
     */
    public void onTaskComplete(String taskId) {
        // Removing an unknown id does nothing, but the head of the waiting queue is still moved to
        // loading below.
        PreloadTask task = loadingMap.remove(taskId);
        if (task != null) {
            LogUtils.d("AdLibrary:Preload", "任务完成: " + taskId + ", 当前加载中: " + loadingMap.size());
        }
        PreloadTask nextTask = waitingQueue.poll();
        if (nextTask != null) {
            startLoad(nextTask);
        }
    }

    public PreloadQueue() {
    }

    public PreloadQueue(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
    }

    /**
     * Only records the task in the loading map; it does not start any loading work itself.
     */
    private void startLoad(PreloadTask task) {
        loadingMap.put(task.getTaskId(), task);
        LogUtils.d("AdLibrary:Preload", "开始加载任务: " + task.getTaskId() + ", 当前加载中: " + loadingMap.size());
    }

    private final ConcurrentLinkedQueue<PreloadTask> waitingQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentHashMap<String, PreloadTask> loadingMap = new ConcurrentHashMap<>();
}
