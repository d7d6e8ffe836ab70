/*
 * Describes one preload job for a single ad type and slot. The constructor records the slot
 * parameters, a creation time and a timestamped task ID. execute looks up the strategy for the
 * type, builds a one-ad AdRequest flagged as a preload request, and forwards the strategy's load
 * result to a PreloadCallback. The retry counter changes only through incrementRetry, and
 * shouldRetry compares it with a fixed limit; neither method runs execute itself.
 */
package com.alneza.ad.preload;

import android.app.Activity;

import com.alneza.ad.callback.IAdCallback;
import com.alneza.ad.config.AdConstants.AdType;
import com.alneza.ad.request.AdRequest;
import com.alneza.ad.strategy.AdStrategyFactory;
import com.alneza.ad.strategy.IAdStrategy;
import com.alneza.ad.util.LogUtils;

/**
 * 预加载任务
 */
public class PreloadTask {
    
    private String taskId;                      // 任务ID
    private AdType type;                        // 广告类型
    private String codeId;                      // 广告位ID
    private int width;                          // 宽度
    private int height;                         // 高度
    private boolean muted;                      // 是否静音
    private long createTime;                    // 创建时间
    
    private int retryCount = 0;                 // 重试次数
    /**
     * There is no setter, so the limit is always 3: shouldRetry is true after 0, 1 or 2 increments
     * and false from the third on.
     */
    private int maxRetry = 3;                   // 最大重试次数
    
    /**
     * 构造函数
     */
    public PreloadTask(AdType type, String codeId, int width, int height, boolean muted) {
        // The ID is built from the parameters, not the fields, so it does not depend on assignment
        // order; a null type throws NullPointerException in type.name().
        this.taskId = generateTaskId(type, codeId);
        this.type = type;
        this.codeId = codeId;
        this.width = width;
        this.height = height;
        this.muted = muted;
        this.createTime = System.currentTimeMillis();
    }
    
    /**
     * 生成任务ID
     */
    private String generateTaskId(AdType type, String codeId) {
        // For BANNER with codeId "123" this gives "BANNER_123_" followed by the current millis, so
        // two tasks for the same type and slot created in the same millisecond get equal IDs.
        return type.name() + "_" + codeId + "_" + System.currentTimeMillis();
    }
    
    /**
     * 执行预加载
     */
    public void execute(Activity activity, PreloadCallback callback) {
        LogUtils.d("AdLibrary:Preload", "执行预加载任务: " + taskId);
        
        // 获取对应类型的广告策略
        IAdStrategy strategy = AdStrategyFactory.getStrategy(type);
        // An unsupported type is reported synchronously on the caller's thread as onFail(-1),
        // without reaching any strategy.
        if (strategy == null) {
            LogUtils.e("AdLibrary:Preload", "未找到策略: " + type);
            if (callback != null) {
                callback.onFail(-1, "不支持的广告类型");
            }
            return;
        }
        
        LogUtils.d("AdLibrary:Preload", "创建预加载请求 - type: " + type + 
                ", codeId: " + codeId + ", width: " + width + ", height: " + height + ", muted: " + muted);
        
        // 创建预加载请求
        AdRequest request = new AdRequest(type);
        request.setActivity(activity);
        request.setCodeId(codeId);
        request.setWidth(width);
        request.setHeight(height);
        // setMuted also marks the value as explicit, so the request's getMuted returns it instead
        // of the AdConfig default for the type.
        request.setMuted(muted);
        request.setAdCount(1);
        // This flag makes BannerAdStrategy deliver the loaded ad only through the callback and
        // skip showing it.
        request.setPreloadRequest(true);
        
        LogUtils.d("AdLibrary:Preload", "开始执行策略加载...");
        
        // 执行加载
        strategy.load(request, new com.alneza.ad.callback.IAdCallback() {
            @Override
            public void onAdLoad(Object ad) {
                LogUtils.i("AdLibrary:Preload", "预加载成功: " + taskId);
                if (callback != null) {
                    callback.onSuccess(ad);
                }
            }
            
            @Override
            public void onError(int errCode, String errMsg) {
                LogUtils.e("AdLibrary:Preload", "预加载失败: " + taskId + ", errCode: " + errCode + ", errMsg: " + errMsg);
                if (callback != null) {
                    callback.onFail(errCode, errMsg);
                }
            }
        });
    }
    
    /**
     * 增加重试次数
     */
    public void incrementRetry() {
        // No upper bound is enforced here; the count keeps growing past maxRetry.
        retryCount++;
    }
    
    /**
     * 是否应该重试
     */
    public boolean shouldRetry() {
        return retryCount < maxRetry;
    }
    
    // ========== Getters ==========
    
    public String getTaskId() {
        return taskId;
    }
    
    public AdType getType() {
        return type;
    }
    
    public String getCodeId() {
        return codeId;
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
    
    public boolean isMuted() {
        return muted;
    }
    
    public long getCreateTime() {
        return createTime;
    }
    
    public int getRetryCount() {
        return retryCount;
    }
    
    /**
     * 预加载回调接口
     */
    public interface PreloadCallback {
        void onSuccess(Object ad);
        void onFail(int errCode, String errMsg);
    }
}
