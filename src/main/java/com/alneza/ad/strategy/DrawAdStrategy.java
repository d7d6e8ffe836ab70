/*
 * Loads a draw-style video ad through the ad SDK and, unless the request is a preload, renders the
 * first returned ad into the request's container. load checks that AdSdkManager is initialized,
 * builds an AdSlot from the request, and handles the asynchronous result; every result is passed
 * to the IAdCallback through CallbackHandler.post, and a null callback is skipped at each call. On
 * success it posts onAdLoad with the first ad and then hands that ad to renderAndShowDrawAd. That
 * method registers the render listener and the dislike callback before it calls render(). show
 * does nothing, destroy releases a TTDrawFeedAd, and getAdType reports DRAW.
 */
package com.alneza.ad.strategy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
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
 * Draw视频广告策略
 * 模板渲染由SDK完成
 */
public class DrawAdStrategy implements IAdStrategy {

    /**
     * Tag used for every log line written by this strategy.
     */
    private static final String TAG = "DrawAdStrategy";

    /**
     * The request must not be null, because getActivity is called before any check; the callback
     * may be null.
     */
    @Override
    public void load(AdRequest request, IAdCallback callback) {
        LogUtils.i(TAG, "========== 开始加载Draw广告 ==========");
        final Activity activity = request.getActivity();
        String codeId = request.getCodeId();
        LogUtils.d(TAG, "请求参数 - codeId: " + codeId + 
              ", width: " + request.getWidth() + "px, height: " + request.getHeight() + "px" +
              ", adCount: " + request.getAdCount());

        // The check runs before any AdSlot or TTAdNative is created, so an uninitialized SDK gets
        // no request and the caller receives onError with code -1.
        if (!AdSdkManager.getInstance().isInitialized()) {
            LogUtils.e(TAG, "SDK未初始化");
            if (callback != null) {
                CallbackHandler.post(() -> callback.onError(-1, "SDK未初始化"));
            }
            return;
        }

        // 静音配置：优先级 局部设置 > 类型默认 > 全局默认
        boolean isMuted = request.getMuted();
        LogUtils.d(TAG, "加载Draw广告 - codeId: " + codeId + 
              ", width: " + request.getWidth() + "px, height: " + request.getHeight() + "px" +
              ", adCount: " + request.getAdCount() + 
              ", muted: " + isMuted);

        // Width and height are the request's values in pixels and are sent as the accepted image
        // size; the muted flag goes in the nested mediation slot.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(request.getWidth(), request.getHeight())
                .setAdCount(request.getAdCount())
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(isMuted)
                        .build())
                .build();

        // The ad loader is created for the request's activity, and results arrive later through
        // the listener passed to loadDrawFeedAd.
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                LogUtils.d(TAG, "draw ad load success, size: " + (ads != null ? ads.size() : 0));
                
                // A null or empty list is reported as a failure with code -1, not as a successful
                // load.
                if (ads == null || ads.size() <= 0) {
                    if (callback != null) {
                        CallbackHandler.post(() -> callback.onError(-1, "广告列表为空"));
                    }
                    return;
                }

                // Only the first ad is used, even when adCount asks for more; any further entries
                // in the list are ignored here.
                TTDrawFeedAd ad = ads.get(0);

                // 回调广告对象
                if (callback != null) {
                    // onAdLoad is posted before rendering starts, so the caller holds the ad
                    // object, for example to pass to destroy, whether or not it is later shown.
                    CallbackHandler.post(() -> callback.onAdLoad(ad));
                }

                // 如果是预加载请求，不自动渲染和展示
                // 预加载广告只负责加入预加载池，等待后续获取
                if (request.isPreloadRequest()) {
                    LogUtils.d(TAG, "预加载请求，不自动渲染和展示，只加入预加载池");
                } else {
                    // 正常请求：自动展示广告
                    renderAndShowDrawAd(activity, ad, request.getContainer(), callback);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Load errors pass the SDK's code and message through unchanged.
                LogUtils.e(TAG, "draw ad load fail, errCode: " + code + ", errMsg: " + message);
                if (callback != null) {
                    CallbackHandler.post(() -> callback.onError(code, message));
                }
            }
        });
    }

    /**
     * This is a no-op, because a non-preload load already renders the ad; calling show for a
     * preloaded ad puts nothing on screen.
     */
    @Override
    public void show(Activity activity, Object adObject, ViewGroup container) {
        // Draw广告在load时已经处理展示
    }

    /**
     * 渲染并展示Draw广告
     */
    private void renderAndShowDrawAd(Activity activity, TTDrawFeedAd ad, 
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
                    LogUtils.d(TAG, "express draw ad render success");
                    
                    // If the container is null the view is never attached, but onAdShow is still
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
                            
                            // 强制contentView填满container
                            final ViewGroup containerRef = container;
                            // The posted task runs after the current layout pass. For a 1080×1920
                            // container it replaces the MATCH_PARENT (-1) values with a fixed 1080
                            // and 1920.
                            containerRef.post(() -> {
                                int containerWidth = containerRef.getWidth();
                                int containerHeight = containerRef.getHeight();
                                // If the container still measures zero, nothing changes and the
                                // view keeps its MATCH_PARENT params.
                                if (containerWidth > 0 && containerHeight > 0) {
                                    // The container may have converted the params passed to
                                    // addView, so only the base type is used here.
                                    ViewGroup.LayoutParams lp = contentView.getLayoutParams();
                                    if (lp != null) {
                                        lp.width = containerWidth;
                                        lp.height = containerHeight;
                                        contentView.setLayoutParams(lp);
                                        contentView.requestLayout();
                                    }
                                }
                            });
                        }
                    }

                    // onAdShow is posted when rendering succeeds, and the SDK's own onAdShow below
                    // posts it too, so the caller may receive it more than once.
                    if (callback != null) {
                        CallbackHandler.post(callback::onAdShow);
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    // Render failure reaches the caller as onError with the SDK's code and
                    // message, after onAdLoad has already been posted.
                    LogUtils.e(TAG, "express draw ad render fail, errCode: " + code + ", errMsg: " + msg);
                    if (callback != null) {
                        CallbackHandler.post(() -> callback.onError(code, msg));
                    }
                }

                @Override
                public void onAdClick() {
                    LogUtils.d(TAG, "express draw ad click");
                    if (callback != null) {
                        // Clicks are forwarded with no extra handling.
                        CallbackHandler.post(callback::onAdClick);
                    }
                }

                @Override
                public void onAdShow() {
                    LogUtils.d(TAG, "express draw ad show");
                    if (callback != null) {
                        CallbackHandler.post(callback::onAdShow);
                    }
                }
            });

            // 设置Dislike回调（通过TTAdDislike监听关闭）
            ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                    // Showing the dislike dialog only logs.
                    LogUtils.d(TAG, "draw ad dislike show");
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    LogUtils.d(TAG, "draw ad dislike selected");
                    // 用户选择不感兴趣后清空容器
                    if (container != null) {
                        // Choosing a dislike reason clears every view in the container, not only
                        // the ad view; the ad object itself stays until destroy is called.
                        container.removeAllViews();
                    }
                }

                @Override
                public void onCancel() {
                    // Cancelling the dialog leaves the ad on screen.
                    LogUtils.d(TAG, "draw ad dislike cancel");
                }
            });

            // 触发渲染
            ad.render();
        } else {
            // 自渲染：需要开发者手动构建UI
            LogUtils.d(TAG, "native draw ad, need manual render");
        }
    }

    @Override
    public void destroy(Object adObject) {
        // Null or objects of any other type fail the instanceof test and are ignored.
        if (adObject instanceof TTDrawFeedAd) {
            ((TTDrawFeedAd) adObject).destroy();
        }
    }

    @Override
    public AdConstants.AdType getAdType() {
        // Identifies this strategy as the DRAW ad type.
        return AdConstants.AdType.DRAW;
    }
}
