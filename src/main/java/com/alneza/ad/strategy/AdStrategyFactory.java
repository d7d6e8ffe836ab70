/*
 * Keeps a static registry mapping each AdType to one shared strategy instance. The static
 * initializer registers the five built-in strategies when the class is first used.
 * registerStrategy can replace any of them. getStrategy returns null, with a warning, for a null
 * type or one with nothing registered.
 */
package com.alneza.ad.strategy;

import com.alneza.ad.config.AdConstants.AdType;
import com.alneza.ad.util.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告策略工厂
 * 管理和创建不同类型的广告策略
 */
public class AdStrategyFactory {
    
    // 策略映射表
    private static final Map<AdType, IAdStrategy> strategyMap = new ConcurrentHashMap<>();
    
    // 初始化默认策略
    static {
        registerDefaultStrategies();
    }
    
    /**
     * 获取广告策略
     */
    public static IAdStrategy getStrategy(AdType type) {
        // ConcurrentHashMap.get throws on a null key, hence this early return.
        if (type == null) {
            return null;
        }
        
        IAdStrategy strategy = strategyMap.get(type);
        if (strategy == null) {
            LogUtils.w("AdLibrary:Strategy", "未找到策略: " + type);
        }
        
        return strategy;
    }
    
    /**
     * 注册默认策略
     */
    private static void registerDefaultStrategies() {
        registerStrategy(AdType.FEED, new FeedAdStrategy());
        registerStrategy(AdType.REWARD, new RewardAdStrategy());
        registerStrategy(AdType.BANNER, new BannerAdStrategy());
        registerStrategy(AdType.INTERSTITIAL, new InterstitialAdStrategy());
        registerStrategy(AdType.DRAW, new DrawAdStrategy());
    }
    
    /**
     * 注册自定义策略
     */
    public static void registerStrategy(AdType type, IAdStrategy strategy) {
        // ConcurrentHashMap rejects null keys and values, so these are logged and ignored instead
        // of thrown.
        if (type == null || strategy == null) {
            LogUtils.e("AdLibrary:Strategy", "注册策略失败：type或strategy为空");
            return;
        }
        
        // put replaces any earlier entry, and the single instance is then shared by every request
        // of that type.
        strategyMap.put(type, strategy);
        LogUtils.d("AdLibrary:Strategy", "注册策略成功: " + type);
    }
    
    /**
     * 移除策略
     */
    public static void removeStrategy(AdType type) {
        if (type != null) {
            // Once removed, getStrategy returns null, and callers report an unsupported type.
            strategyMap.remove(type);
            LogUtils.d("AdLibrary:Strategy", "移除策略: " + type);
        }
    }
}
