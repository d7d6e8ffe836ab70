/*
 * Holds the parameters of one ad request, passed from the builder or a preload task into a
 * strategy's load. Only the type is fixed at construction; every other field is filled through
 * setters and read back by strategies. Muted is the one derived value: getMuted falls back to the
 * per-type AdConfig setting until setMuted is called.
 */
package com.alneza.ad.request;

import android.app.Activity;
import android.view.ViewGroup;

import com.alneza.ad.callback.IAdCallback;
import com.alneza.ad.config.AdConfig;
import com.alneza.ad.config.AdConstants.AdType;

/**
 * 广告请求对象
 * 包含所有广告请求的参数信息
 */
public class AdRequest {
    
    // 广告类型
    private AdType type;
    
    // Activity上下文
    private Activity activity;
    
    // 代码位ID（AdSlotId）
    private String codeId;
    
    // 广告请求数量
    private int adCount = 1;
    
    // 广告容器
    private ViewGroup container;
    
    // 广告宽度
    private int width;
    
    // 广告高度
    private int height;
    
    // 是否静音 true:静音 false:非静音
    private boolean muted;
    
    // 标记是否已经设置过muted
    private boolean mutedSet = false;
    
    // 是否使用预加载的广告
    private boolean usePreload = false;
    /**
     * Set by PreloadTask, not by callers; it differs from usePreload, which asks to consume a
     * pooled ad rather than fill the pool.
     */
    private boolean isPreloadRequest = false;  // 是否是预加载请求
    
    // 广告回调监听器
    private IAdCallback listener;
    
    // 奖励名称
    private String rewardName;
    
    // 奖励数量
    private int rewardAmount;
    
    /**
     * The type has no setter, so it stays fixed for the life of the request.
     */
    public AdRequest(AdType type) {
        this.type = type;
    }
    
    // Getters and Setters
    
    public AdType getType() {
        return type;
    }
    
    public Activity getActivity() {
        return activity;
    }
    
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    public String getCodeId() {
        return codeId;
    }
    
    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }
    
    public int getAdCount() {
        return adCount;
    }
    
    /**
     * No range check is made, so zero or negative counts reach the strategy as given.
     */
    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }
    
    public ViewGroup getContainer() {
        return container;
    }
    
    public void setContainer(ViewGroup container) {
        this.container = container;
    }
    
    public int getWidth() {
        return width;
    }
    
    public void setWidth(int width) {
        this.width = width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public void setHeight(int height) {
        this.height = height;
    }
    
    /**
     * Without setMuted, a BANNER request returns AdConfig's BANNER setting on every call, so a
     * config change between calls is seen. After setMuted(false) it returns false even if the
     * config says true.
     */
    public boolean getMuted() {
        // 如果没有手动设置过，就从配置中读取
        if (!mutedSet) {
            return AdConfig.getInstance().getTypeMuted(type);
        }
        return muted;
    }
    
    public void setMuted(boolean muted) {
        this.muted = muted;
        // The flag is what lets an explicit false win over the config; the boolean alone cannot
        // tell "not set" from false.
        this.mutedSet = true;
    }
    
    /**
     * 是否已设置muted
     */
    public boolean hasMutedSet() {
        return mutedSet;
    }
    
    public boolean isUsePreload() {
        return usePreload;
    }
    
    public void setUsePreload(boolean usePreload) {
        this.usePreload = usePreload;
    }
    
    public boolean isPreloadRequest() {
        return isPreloadRequest;
    }
    
    public void setPreloadRequest(boolean preloadRequest) {
        isPreloadRequest = preloadRequest;
    }
    
    public IAdCallback getListener() {
        return listener;
    }
    
    public void setListener(IAdCallback listener) {
        this.listener = listener;
    }
    
    public String getRewardName() {
        return rewardName;
    }
    
    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }
    
    public int getRewardAmount() {
        return rewardAmount;
    }
    
    public void setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }
}
