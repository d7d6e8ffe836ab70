/*
 * Holds the preload tuning values that the manager reads: pool capacity, ad lifetime, refill
 * threshold, concurrency limit and retry delay. Each setter returns the same instance, so calls
 * can be chained.
 */
package com.alneza.ad.preload;

/**
 * 预加载配置类
 * 用于配置预加载功能的各项参数
 */
public class PreloadConfig {

    /**
     * Sets the capacity of each key's pool. It is also the count that auto-refill tops a key back
     * up to.
     */
    private int maxPoolSize = 5;
    /**
     * Ad lifetime in milliseconds, 5 * 60 * 1000 = 300000, compared against the age of each pooled
     * item.
     */
    private long expireTime = 5 * 60 * 1000;
    private boolean autoRefill = true;
    /**
     * Refill starts only when the valid count for a key is strictly below this value, so with 2 it
     * triggers at a count of 1 or 0.
     */
    private int refillThreshold = 2;
    private int maxConcurrent = 3;
    private int maxRetry = 3;
    /**
     * Delay in milliseconds before a failed task is queued again on the main thread.
     */
    private long retryInterval = 2000;
    private boolean preloadOnWifiOnly = false;

    public long getExpireTime() {
        return expireTime;
    }

    public int getMaxConcurrent() {
        return maxConcurrent;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getRefillThreshold() {
        return refillThreshold;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public boolean isAutoRefill() {
        return autoRefill;
    }

    public boolean isPreloadOnWifiOnly() {
        return preloadOnWifiOnly;
    }

    public PreloadConfig setAutoRefill(boolean autoRefill) {
        this.autoRefill = autoRefill;
        return this;
    }

    public PreloadConfig setExpireTime(long expireTime) {
        this.expireTime = expireTime;
        return this;
    }

    public PreloadConfig setMaxConcurrent(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
        return this;
    }

    /**
     * The pool and queue copy this value when they are built, so a change reaches them only after
     * PreloadManager.applyConfig.
     */
    public PreloadConfig setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
        return this;
    }

    public PreloadConfig setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
        return this;
    }

    public PreloadConfig setPreloadOnWifiOnly(boolean preloadOnWifiOnly) {
        this.preloadOnWifiOnly = preloadOnWifiOnly;
        return this;
    }

    public PreloadConfig setRefillThreshold(int refillThreshold) {
        this.refillThreshold = refillThreshold;
        return this;
    }

    public PreloadConfig setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
        return this;
    }
}
