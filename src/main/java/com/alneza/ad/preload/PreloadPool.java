/*
 * Caches loaded ad objects in one FIFO queue per ad type and code id, stamping each with the time
 * it was added. Items expire after expireTime milliseconds: get drops expired items,
 * getAvailableCount ignores them, and cleanExpired removes them from every queue. Capacity is
 * enforced only in add, by dropping the oldest item before inserting a new one.
 */
package com.alneza.ad.preload;

import com.alneza.ad.config.AdConstants;
import com.alneza.ad.util.LogUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 预加载广告池管理器
 * 用于管理预加载好的广告对象池，支持按广告类型和代码位分类缓存
 * 使用ConcurrentHashMap和ConcurrentLinkedQueue实现线程安全的对象池
 * 每个广告类型+代码位组合对应一个独立的对象池队列
 */
public class PreloadPool {

    /**
     * The defaults match PreloadConfig; the manager passes its config values through the
     * two-argument constructor.
     */
    private int maxPoolSize = 5;
    private long expireTime = 5 * 60 * 1000;

    /**
     * Pairs an ad with its insertion time so expiry can be judged without touching the ad itself.
     */
    private static class PreloadAdItem {
        private final Object ad;
        private final long timestamp;

        public PreloadAdItem(Object ad, long timestamp) {
            this.ad = ad;
            this.timestamp = timestamp;
        }

        public Object getAd() {
            return ad;
        }

        public boolean isValid(long expireTime) {
            // An item's age must be strictly below expireTime: with 300000 ms, an item 299999 ms
            // old is valid and one 300000 ms old is not.
            return (System.currentTimeMillis() - timestamp) < expireTime;
        }
    }

    public PreloadPool() {
    }

    public PreloadPool(int maxPoolSize, long expireTime) {
        this.maxPoolSize = maxPoolSize;
        this.expireTime = expireTime;
    }

    private String generateKey(AdConstants.AdType type, String codeId) {
        // The key is the enum constant's name, an underscore and the code id. A null type makes
        // name() throw.
        return type.name() + "_" + codeId;
    }

    /**
     * 添加预加载好的广告到池中
     * @param type 广告类型
     * @param codeId 广告代码位ID
     * @param ad 广告对象
     */
    public void add(AdConstants.AdType type, String codeId, Object ad) {
        if (ad == null) {
            return;
        }
        String key = generateKey(type, codeId);
        // computeIfAbsent creates the per-key queue atomically on the first add for that key.
        ConcurrentLinkedQueue<PreloadAdItem> queue = poolMap.computeIfAbsent(key, k -> new ConcurrentLinkedQueue<>());
        // The size check counts expired items too, so a pool holding stale ads still evicts. With
        // capacity 5 and 5 items, the oldest is polled and the new item keeps the size at 5.
        if (queue.size() >= maxPoolSize) {
            PreloadAdItem removed = queue.poll();
            if (removed != null) {
                LogUtils.d("AdLibrary:Preload", "池已满，移除最旧广告: " + key);
            }
        }
        queue.offer(new PreloadAdItem(ad, System.currentTimeMillis()));
        LogUtils.d("AdLibrary:Preload", "添加广告到池: " + key + ", 当前数量: " + queue.size());
    }

    /**
     * 清理所有过期的广告
     */
    public void cleanExpired() {
        for (ConcurrentLinkedQueue<PreloadAdItem> queue : poolMap.values()) {
            // This runs on the manager's scheduler thread; the concurrent queue lets removeIf
            // proceed while main-thread calls add or poll.
            queue.removeIf(item -> !item.isValid(expireTime));
        }
    }

    /**
     * 清理指定广告类型和代码位的预加载池
     * @param type 广告类型
     * @param codeId 广告代码位ID
     */
    public void clear(AdConstants.AdType type, String codeId) {
        String key = generateKey(type, codeId);
        // Removes the key's whole queue; the next add for this key starts a fresh one.
        poolMap.remove(key);
        LogUtils.d("AdLibrary:Preload", "清理广告池: " + key);
    }

    /**
     * 清理所有预加载池
     */
    public void clearAll() {
        poolMap.clear();
        LogUtils.d("AdLibrary:Preload", "清理所有广告池");
    }

    /**
     * 从池中获取一个预加载好的广告
     * @param type 广告类型
     * @param codeId 广告代码位ID
     * @return 广告对象，如果没有可用广告返回null
     */
    public Object get(AdConstants.AdType type, String codeId) {
        String key = generateKey(type, codeId);
        ConcurrentLinkedQueue<PreloadAdItem> queue = poolMap.get(key);
        if (queue == null || queue.isEmpty()) {
            return null;
        }
        PreloadAdItem item;
        // Expired items met along the way are polled and dropped, so one call can shrink the queue
        // by more than one item. Null is returned if every item was stale.
        while ((item = queue.poll()) != null) {
            if (item.isValid(expireTime)) {
                LogUtils.d("AdLibrary:Preload", "从池中获取广告: " + key);
                return item.getAd();
            }
        }
        return null;
    }

    /**
     * 获取池中可用广告数量
     * @param type 广告类型
     * @param codeId 广告代码位ID
     * @return 可用广告数量
     */
    public int getAvailableCount(AdConstants.AdType type, String codeId) {
        String key = generateKey(type, codeId);
        ConcurrentLinkedQueue<PreloadAdItem> queue = poolMap.get(key);
        if (queue == null) {
            return 0;
        }
        int count = 0;
        // Counts without removing anything, so expired items stay until get or cleanExpired
        // reaches them.
        for (PreloadAdItem item : queue) {
            if (item.isValid(expireTime)) {
                count++;
            }
        }
        return count;
    }

    private final ConcurrentHashMap<String, ConcurrentLinkedQueue<PreloadAdItem>> poolMap = new ConcurrentHashMap<>();
}
