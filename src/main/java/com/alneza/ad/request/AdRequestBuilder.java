/*
 * Gives a fluent way to fill one AdRequest; load() then validates it and dispatches it. load
 * requires an activity and a non-empty codeId. When usePreload is set, it first asks
 * PreloadManager's pool: a hit goes to the listener, is marked used, and is shown through the
 * type's strategy with no network load. A miss, or usePreload false, looks up the strategy and
 * calls its load with the request's listener.
 */
package com.alneza.ad.request;

import android.app.Activity;
import android.view.ViewGroup;

import com.alneza.ad.callback.CallbackHandler;
import com.alneza.ad.callback.IAdCallback;
import com.alneza.ad.config.AdConstants.AdType;
import com.alneza.ad.preload.PreloadManager;
import com.alneza.ad.strategy.AdStrategyFactory;
import com.alneza.ad.strategy.IAdStrategy;
import com.alneza.ad.util.LogUtils;

/**
 * 广告请求构建器
 * 使用Builder模式构建AdRequest对象
 */
public class AdRequestBuilder {
    
    /**
     * Each setter mutates this single instance, and load hands the same object to the strategy.
     */
    private AdRequest request;
    
    public AdRequestBuilder(AdType type) {
        this.request = new AdRequest(type);
    }
    
    /**
     * 设置Activity上下文（必须设置）
     */
    public AdRequestBuilder activity(Activity activity) {
        request.setActivity(activity);
        return this;
    }
    
    /**
     * 设置代码位ID（必须设置）
     */
    public AdRequestBuilder codeId(String codeId) {
        request.setCodeId(codeId);
        return this;
    }
    
    /**
     * 设置广告请求数量
     */
    public AdRequestBuilder count(int count) {
        request.setAdCount(count);
        return this;
    }
    
    /**
     * 设置广告容器
     */
    public AdRequestBuilder container(ViewGroup container) {
        request.setContainer(container);
        return this;
    }
    
    /**
     * 设置广告尺寸
     * @param width 宽度
     * @param height 高度
     */
    public AdRequestBuilder size(int width, int height) {
        request.setWidth(width);
        request.setHeight(height);
        return this;
    }

    /**
     * 设置静音
     * 注意：如果不调用此方法，将使用AdConfig中该类型的配置值
     */
    public AdRequestBuilder muted(boolean muted) {
        request.setMuted(muted);
        return this;
    }
    
    /**
     * 设置是否使用预加载的广告
     * 设为true时，会优先从预加载池获取广告
     * 默认值为false
     */
    public AdRequestBuilder usePreload(boolean usePreload) {
        request.setUsePreload(usePreload);
        return this;
    }
    
    /**
     * 设置广告加载回调
     */
    public AdRequestBuilder listener(IAdCallback listener) {
        request.setListener(listener);
        return this;
    }
    
    /**
     * 设置奖励信息
     */
    public AdRequestBuilder reward(String name, int amount) {
        request.setRewardName(name);
        request.setRewardAmount(amount);
        return this;
    }
    
    /**
     * 构建并执行广告加载
     */
    public void load() {
        LogUtils.d("AdRequestBuilder", "========== 开始加载广告 ==========");
        // Building this log line calls getMuted, which reads AdConfig when muted() was never
        // called.
        LogUtils.d("AdRequestBuilder", "广告类型: " + request.getType() + 
                ", CodeId: " + request.getCodeId() + 
                ", 使用预加载: " + request.isUsePreload() +
                ", 静音: " + request.getMuted());
        
        // 验证必须参数
        if (request.getActivity() == null) {
            // Missing parameters surface as an exception to the caller, not as a listener error;
            // this happens before any pool or network access.
            LogUtils.e("AdRequestBuilder", "Activity不能为空");
            throw new IllegalStateException("Activity不能为空，请调用activity()方法设置");
        }
        
        // An empty string is rejected the same way as null.
        if (request.getCodeId() == null || request.getCodeId().isEmpty()) {
            LogUtils.e("AdRequestBuilder", "CodeId不能为空");
            throw new IllegalStateException("CodeId不能为空，请调用codeId()方法设置");
        }
        
        // 如果设置了使用预加载，尝试从预加载池获取
        if (request.isUsePreload()) {
            LogUtils.d("AdRequestBuilder", "尝试从预加载池获取广告...");
            PreloadManager preloadManager = PreloadManager.getInstance();
            Object preloadedAd = preloadManager.getPreloadedAd(request.getType(), request.getCodeId());
            
            // A pool hit skips the strategy's load, so the strategy's show puts the ad in the
            // container, as BannerAdStrategy does on the normal path.
            if (preloadedAd != null) {
                LogUtils.i("AdRequestBuilder", "从预加载池获取到广告，直接返回");
                // 直接通过回调返回预加载的广告
                if (request.getListener() != null) {
                    // The pooled ad is queued through CallbackHandler rather than delivered
                    // directly.
                    CallbackHandler.post(() -> request.getListener().onAdLoad(preloadedAd));
                }
                // 标记为已使用
                preloadManager.markAdUsed(
                    preloadedAd,
                    request.getType(),
                    request.getCodeId(),
                    request.getActivity()
                );
                // show receives the request's container; BannerAdStrategy.show does nothing when
                // the container is null, so a pooled banner requested without container() reaches
                // the listener but is not displayed.
                IAdStrategy pooledStrategy = AdStrategyFactory.getStrategy(request.getType());
                if (pooledStrategy != null) {
                    pooledStrategy.show(request.getActivity(), preloadedAd, request.getContainer());
                }
                // Returning here keeps a pool hit from also starting a network load for the same
                // request.
                return;
            } else {
                LogUtils.d("AdRequestBuilder", "预加载池中没有广告，从网络加载");
            }
        }
        
        // 否则进行正常的请求
        LogUtils.d("AdRequestBuilder", "获取广告策略: " + request.getType());
        IAdStrategy strategy = AdStrategyFactory.getStrategy(request.getType());
        if (strategy == null) {
            String errorMsg = "不支持的广告类型: " + request.getType();
            LogUtils.e("AdRequestBuilder", "未找到策略: " + request.getType());
            if (request.getListener() != null) {
                // Unlike the validation failures above, an unsupported type goes to the listener
                // as onError(-1), called directly and not posted, and nothing is thrown.
                request.getListener().onError(-1, errorMsg);
            }
            return;
        }

        LogUtils.d("AdRequestBuilder", "开始执行策略加载...");
        // The listener may be null; BannerAdStrategy null-checks it before each use.
        strategy.load(request, request.getListener());
    }
}
