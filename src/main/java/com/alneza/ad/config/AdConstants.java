/*
 * Groups the library's shared constants: the ad type enum, which keys the per-type mute settings,
 * the default values, and the log tags.
 */
package com.alneza.ad.config;

/**
 * 常量定义
 */
public class AdConstants {

    /**
     * 广告类型枚举
     */
    public enum AdType {
        FEED,           // 信息流
        REWARD,         // 激励视频
        BANNER,         // Banner
        INTERSTITIAL,   // 插屏广告
        DRAW,           // 沉浸式视频
        SPLASH          // 开屏广告
    }

    /**
     * 默认配置
     */
    public static class Default {
        public static final boolean DEFAULT_MUTED = true;
        /**
         * 5 * 60 * 1000 = 300000 milliseconds. The int product is widened to long and fits well
         * within int range.
         */
        public static final long DEFAULT_PRELOAD_EXPIRE_TIME = 5 * 60 * 1000; // 5分钟
        public static final int DEFAULT_MAX_CONCURRENT_PRELOAD = 3;
        public static final int DEFAULT_PRELOAD_POOL_SIZE = 5;
        public static final int DEFAULT_REFILL_THRESHOLD = 2;
    }

    /**
     * 日志标签
     */
    public static class LogTag {
        /**
         * Each sub-tag adds a suffix to this base tag, so filtering logs on this prefix collects
         * them all.
         */
        public static final String TAG = "AdLibrary";
        public static final String TAG_PRELOAD = "AdLibrary:Preload";
        public static final String TAG_STRATEGY = "AdLibrary:Strategy";
        public static final String TAG_CALLBACK = "AdLibrary:Callback";
    }
}
