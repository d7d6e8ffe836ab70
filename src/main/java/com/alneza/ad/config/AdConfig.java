/*
 * Holds process-wide ad settings in a lazily created singleton: a default mute flag, a mute flag
 * for each ad type, and a debug-logging flag. Each setter returns the same instance, so calls can
 * be chained. setDefaultMuted overwrites every type's flag, so per-type overrides must be set
 * after it.
 */
package com.alneza.ad.config;

import android.util.Log;

import com.alneza.ad.config.AdConstants.AdType;
import com.alneza.ad.config.AdConstants.Default;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告配置管理（单例）
 */
public class AdConfig {

    private static AdConfig instance;

    // 默认配置
    private boolean defaultMuted = Default.DEFAULT_MUTED;
    private final Map<AdType, Boolean> typeMutedMap = new HashMap<>();
    private boolean debugEnabled = false;


    /**
     * Starting values for each type: FEED, BANNER and DRAW are muted, while REWARD, INTERSTITIAL
     * and SPLASH play sound. These values do not depend on DEFAULT_MUTED.
     */
    private AdConfig() {
        // 初始化默认配置
        typeMutedMap.put(AdType.FEED, true);
        typeMutedMap.put(AdType.REWARD, false);
        typeMutedMap.put(AdType.BANNER, true);
        typeMutedMap.put(AdType.INTERSTITIAL, false);
        typeMutedMap.put(AdType.DRAW, true);
        typeMutedMap.put(AdType.SPLASH, false);
    }

    public static AdConfig getInstance() {
        if (instance == null) {
            synchronized (AdConfig.class) {
                if (instance == null) {
                    instance = new AdConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 获取默认静音配置
     */
    public boolean getDefaultMuted() {
        return defaultMuted;
    }

    /**
     * 设置默认静音配置
     */
    public AdConfig setDefaultMuted(boolean defaultMuted) {
        this.defaultMuted = defaultMuted;
        // Example: calling setTypeMuted(REWARD, true) and then setDefaultMuted(false) leaves
        // REWARD unmuted, because replaceAll resets every entry to the new default.
        typeMutedMap.replaceAll((type, muted) -> defaultMuted);
        return this;
    }

    /**
     * 获取指定广告类型的静音配置
     */
    public boolean getTypeMuted(AdType adType) {
        Boolean muted = typeMutedMap.get(adType);
        // All enum values are mapped in the constructor, so this fallback is reached only for a
        // null type; setDefaultMuted sets every mapped type, and setTypeMuted afterwards overrides
        // one.
        return muted != null ? muted : defaultMuted;
    }

    /**
     * 设置指定广告类型的静音配置
     */
    public AdConfig setTypeMuted(AdType adType, boolean muted) {
        typeMutedMap.put(adType, muted);
        return this;
    }

    /**
     * 是否开启日志
     */
    public boolean isDebugEnabled() {
        // Logs the current flag at verbose level on every call, even when debug logging is off.
        Log.v(AdConstants.LogTag.TAG,"是否开启日志："+debugEnabled);
        return debugEnabled;
    }

    /**
     * 设置是否开启日志
     */
    public AdConfig setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        return this;
    }

}
