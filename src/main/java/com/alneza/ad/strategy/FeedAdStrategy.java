/*
 * Loads an information-feed ad through the ad SDK and, unless the request is a preload, renders
 * the first returned ad into the request's container. load checks that AdSdkManager is
 * initialized, builds an AdSlot from the request's code id, pixel size, ad count and muted flag,
 * and handles the asynchronous result. Every result is passed to the IAdCallback through
 * CallbackHandler.post, and a null callback is skipped. On success it posts onAdLoad with the
 * first ad, then renderAndShowFeedAd registers a render listener and calls render(). When
 * rendering succeeds, the ad view is attached to the container and resized once layout is done.
 * show does nothing, destroy releases a TTFeedAd, and getAdType reports FEED.
 */
package com.alneza.ad.strategy;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.alneza.ad.callback.CallbackHandler;
import com.alneza.ad.callback.IAdCallback;
import com.alneza.ad.config.AdConstants;
import com.alneza.ad.manager.AdSdkManager;
import com.alneza.ad.request.AdRequest;
import com.alneza.ad.util.LogUtils;

import java.util.List;

/**
 * 信息流广告策略
 * 模板渲染由SDK完成
 */
public class FeedAdStrategy implements IAdStrategy {

    /**
     * Tag used for every log line written by this strategy.
     */
    private static final String TAG = "FeedAdStrategy";

    /**
     * The request must not be null, because getActivity is called before any check; the callback
     * may be null.
     */
    @Override
    public void load(AdRequest request, IAdCallback callback) {
        LogUtils.i(TAG, "========== 开始加载信息流广告 ==========");
        final Activity activity = request.getActivity();
        String codeId = request.getCodeId();
        LogUtils.d(TAG, "请求参数 - codeId: " + codeId + 
              ", width: " + request.getWidth() + "px, height: " + request.getHeight() + "px" +
              ", adCount: " + request.getAdCount());

        // Nothing is requested while the SDK is uninitialized; the caller receives onError with
        // code -1 instead.
        if (!AdSdkManager.getInstance().isInitialized()) {
            LogUtils.e(TAG, "SDK未初始化");
            if (callback != null) {
                CallbackHandler.post(() -> callback.onError(-1, "SDK未初始化"));
            }
            return;
        }

        // 静音配置：优先级 局部设置 > 类型默认 > 全局默认
        boolean isMuted = request.getMuted();
        LogUtils.d(TAG, "静音配置: " + isMuted + " (优先级: 局部设置 > 类型默认 > 全局默认)");

        LogUtils.d(TAG, "开始构建AdSlot并加载广告...");
        // 构建AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(request.getWidth(), request.getHeight())
                .setAdCount(request.getAdCount())
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(isMuted)
                        .build())
                .build();

        // The ad loader is created for the request's activity, and loadFeedAd reports back later
        // through the listener.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load errors pass the SDK's code and message through unchanged.
                LogUtils.e(TAG, "feed ad load fail, errCode: " + code + ", errMsg: " + message);
                if (callback != null) {
                    CallbackHandler.post(() -> callback.onError(code, message));
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                LogUtils.i(TAG, "信息流广告加载成功, size: " + (ads != null ? ads.size() : 0));
                
                // A null or empty list counts as a failure with code -1, not as a successful load.
                if (ads == null || ads.size() <= 0) {
                    LogUtils.e(TAG, "广告列表为空");
                    if (callback != null) {
                        CallbackHandler.post(() -> callback.onError(-1, "广告列表为空"));
                    }
                    return;
                }

                // Only the first ad is used, even when adCount asks for more; any further entries
                // in the list are ignored here.
                TTFeedAd ad = ads.get(0);

                // 回调广告对象
                if (callback != null) {
                    // Posting onAdLoad before rendering gives the caller the ad object, for
                    // example to pass to destroy, whether or not it is later shown.
                    CallbackHandler.post(() -> callback.onAdLoad(ad));
                }

                // 如果是预加载请求，不自动渲染和展示
                // 预加载广告只负责加入预加载池，等待后续获取
                if (request.isPreloadRequest()) {
                    LogUtils.d(TAG, "预加载请求，不自动渲染和展示，只加入预加载池");
                } else {
                    // 正常请求：自动展示广告
                    LogUtils.d(TAG, "正常请求，获取到广告对象，开始渲染和展示");
                    renderAndShowFeedAd(activity, ad, request.getContainer(), callback);
                }
            }
        });
    }

    /**
     * This is a no-op, because a non-preload load already renders the ad; a preloaded ad is not
     * shown by calling this.
     */
    @Override
    public void show(Activity activity, Object adObject, ViewGroup container) {
        // 信息流广告在load时已经处理展示
    }

    /**
     * 渲染并展示信息流广告
     */
    private void renderAndShowFeedAd(Activity activity, TTFeedAd ad, 
                                     ViewGroup container, IAdCallback callback) {
        // These early returns, like the null mediation manager below, exit silently, so the caller
        // gets no callback after onAdLoad.
        if (ad == null || activity == null) {
            return;
        }

        MediationNativeManager mediationManager = ad.getMediationManager();
        if (mediationManager == null) {
            return;
        }

        // Only express (template) ads are rendered; self-rendered ads just log, and no further
        // callback fires.
        if (mediationManager.isExpress()) {
            // 模板渲染：由SDK自动处理渲染
            ad.setExpressRenderListener(new MediationExpressRenderListener() {
                @Override
                public void onRenderSuccess(View view, float width, float height, boolean isRenderSuccess) {
                    LogUtils.d(TAG, "express feed ad render success");
                    
                    // With a null container the view is never attached, but onAdShow is still
                    // posted below.
                    if (ad != null && container != null) {
                        View contentView = ad.getAdView();
                        if (contentView != null) {
                            // 先移除父容器（如果存在）
                            if (contentView.getParent() != null) {
                                ((ViewGroup) contentView.getParent()).removeView(contentView);
                            }
                            
                            // 清空容器并添加新的广告View
                            container.removeAllViews();
                            // 设置FrameLayout的LayoutParams让contentView填满container
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            // The view was detached from any earlier parent first, because addView
                            // throws IllegalStateException when a View already has a parent.
                            container.addView(contentView, layoutParams);
                            
                            // 强制contentView填满container（延迟执行，等待container尺寸确定）
                            final ViewGroup containerRef = container;
                            // This runs after the container's layout pass, when its width and
                            // height are known. The params are read as plain ViewGroup params,
                            // whatever type the container converted them to on addView.
                            containerRef.post(() -> {
                                int containerWidth = containerRef.getWidth();
                                int containerHeight = containerRef.getHeight();
                                // For a 1080×600 container the view's MATCH_PARENT params become a
                                // fixed 1080 by 600 pixels.
                                if (containerWidth > 0 && containerHeight > 0) {
                                    ViewGroup.LayoutParams lp = contentView.getLayoutParams();
                                    if (lp != null) {
                                        lp.width = containerWidth;
                                        lp.height = containerHeight;
                                        contentView.setLayoutParams(lp);
                                        contentView.requestLayout();
                                    }
                                    LogUtils.d(TAG, "设置广告View尺寸 - width: " + containerWidth + ", height: " + containerHeight);
                                } else {
                                    // 如果container还没有尺寸，使用屏幕尺寸
                                    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                                    // The fallback uses the full screen width and 300dp of height;
                                    // on a 1080-pixel-wide screen with density 3.0 that gives 1080
                                    // by 900 pixels.
                                    int screenWidth = metrics.widthPixels;
                                    int screenHeight = (int) (300 * metrics.density); // 默认300dp
                                    ViewGroup.LayoutParams lp = contentView.getLayoutParams();
                                    if (lp != null) {
                                        lp.width = screenWidth;
                                        lp.height = screenHeight;
                                        contentView.setLayoutParams(lp);
                                        contentView.requestLayout();
                                    }
                                    LogUtils.d(TAG, "使用屏幕尺寸设置广告View - width: " + screenWidth + ", height: " + screenHeight);
                                }
                            });
                        }
                    }

                    // onAdShow is posted when rendering succeeds, and the SDK's onAdShow below
                    // posts it too, so the caller may receive it more than once.
                    if (callback != null) {
                        CallbackHandler.post(callback::onAdShow);
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    // Render failure reaches the caller as onError after onAdLoad has already been
                    // posted.
                    LogUtils.e(TAG, "express feed ad render fail, errCode: " + code + ", errMsg: " + msg);
                    if (callback != null) {
                        CallbackHandler.post(() -> callback.onError(code, msg));
                    }
                }

                @Override
                public void onAdClick() {
                    LogUtils.d(TAG, "express feed ad click");
                    if (callback != null) {
                        // Clicks are forwarded with no extra handling.
                        CallbackHandler.post(callback::onAdClick);
                    }
                }

                @Override
                public void onAdShow() {
                    LogUtils.d(TAG, "express feed ad show");
                    if (callback != null) {
                        CallbackHandler.post(callback::onAdShow);
                    }
                }
            });

            // 触发渲染
            ad.render();
        } else {
            // 自渲染：需要开发者手动构建UI
            LogUtils.d(TAG, "native feed ad, need manual render");
        }
    }

    @Override
    public void destroy(Object adObject) {
        // Null or objects of any other type fail the instanceof test and are ignored.
        if (adObject instanceof TTFeedAd) {
            ((TTFeedAd) adObject).destroy();
        }
    }

    @Override
    public AdConstants.AdType getAdType() {
        // Identifies this strategy as the FEED ad type.
        return AdConstants.AdType.FEED;
    }
}
