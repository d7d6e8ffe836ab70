/*
 * Loads and displays banner express ads through TTAdSdk. load checks that AdSdkManager is
 * initialized, builds an AdSlot from the codeId and size, and requests banner express ads. The
 * first returned ad is posted to the callback and, unless the request is a preload request, passed
 * straight to show. show attaches interaction and dislike listeners and puts the ad's view in the
 * container, replacing its children; destroy releases the ad. Every result on the load path is
 * posted through CallbackHandler.
 */
package com.alneza.ad.strategy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.alneza.ad.callback.CallbackHandler;
import com.alneza.ad.callback.IAdCallback;
import com.alneza.ad.config.AdConstants.AdType;
import com.alneza.ad.manager.AdSdkManager;
import com.alneza.ad.request.AdRequest;
import com.alneza.ad.util.LogUtils;

import java.util.List;

/**
 * Banner广告策略
 */
public class BannerAdStrategy implements IAdStrategy {
    
    private static final String TAG = "BannerAdStrategy";
    
    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }
    
    @Override
    public void load(AdRequest request, IAdCallback callback) {
        LogUtils.i(TAG, "========== 开始加载Banner广告 ==========");
        
        // The activity is not checked here; the builder rejects null, but PreloadTask passes on
        // whatever it was given.
        Activity activity = request.getActivity();
        String codeId = request.getCodeId();
        
        LogUtils.d(TAG, "请求参数 - codeId: " + codeId + 
                ", width: " + request.getWidth() + "px, height: " + request.getHeight() + "px");
        
        // 检查SDK初始化状态
        if (!AdSdkManager.getInstance().isInitialized()) {
            LogUtils.e(TAG, "SDK未初始化");
            if (callback != null) {
                CallbackHandler.post(() -> callback.onError(-1, "SDK未初始化"));
            }
            return;
        }
        
        // 获取静音配置
        boolean muted = request.getMuted();
        LogUtils.d(TAG, "加载Banner广告 - codeId: " + codeId + 
                ", width: " + request.getWidth() + "px, height: " + request.getHeight() + "px, muted: " + muted);
        
        // 创建广告位
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(request.getWidth(), request.getHeight())
                .setMediationAdSlot(
                    new MediationAdSlot.Builder()
                            .setMediationNativeToBannerListener(null)
                            .build()
                )
                .build();
        
        // 加载Banner广告
        TTAdSdk.getAdManager()
                .createAdNative(activity)
                .loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        // SDK error codes and messages are passed to the callback unchanged.
                        LogUtils.e(TAG, "banner ad load fail, errCode: " + errCode + ", errMsg: " + errMsg);
                        
                        if (callback != null) {
                            CallbackHandler.post(() -> callback.onError(errCode, errMsg));
                        }
                    }
                    
                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        LogUtils.d(TAG, "banner ad load success, size: " + (ads != null ? ads.size() : 0));
                        
                        // Only the first ad is used: if three ads come back, only ads.get(0) is
                        // delivered and shown.
                        if (ads != null && ads.size() > 0) {
                            TTNativeExpressAd ad = ads.get(0);
                            
                            // 1. 无论是否预加载，都回调广告
                            if (callback != null) {
                                // The ad is posted before show, so the callback receives it
                                // whether or not it is displayed.
                                CallbackHandler.post(() -> callback.onAdLoad(ad));
                            }
                            
                            // 2. 如果是预加载请求，不自动展示
                            if (request.isPreloadRequest()) {
                                LogUtils.d(TAG, "预加载请求，不自动展示，只加入预加载池");
                                return;
                            }
                            
                            // 3. 非预加载请求，自动展示广告
                            show(activity, ad, request.getContainer());
                        } else {
                            // A null or empty list becomes error -1, so the callback always gets
                            // either an ad or an error.
                            if (callback != null) {
                                CallbackHandler.post(() -> callback.onError(-1, "广告列表为空"));
                            }
                        }
                    }
                });
    }
    
    @Override
    public void show(Activity activity, Object ad, ViewGroup container) {
        // Any invalid argument, including an ad of another type, returns without logging or
        // calling back.
        if (activity == null || !(ad instanceof TTNativeExpressAd) || container == null) {
            return;
        }
        
        TTNativeExpressAd bannerAd = (TTNativeExpressAd) ad;
        
        // 设置广告交互监听器
        bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                LogUtils.d(TAG, "banner ad clicked");
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtils.d(TAG, "banner ad show");
            }

            @Override
            public void onRenderFail(View view, String msg, int errCode) {
                LogUtils.e(TAG, "banner ad render fail, errCode: " + errCode + ", errMsg: " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogUtils.d(TAG, "banner ad render success");
            }
        });
        
        // 设置不喜欢回调
        bannerAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onCancel() {
                LogUtils.d(TAG, "banner ad dislike cancel");
            }
            
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                LogUtils.d(TAG, "banner ad dislike selected");
                // Selecting a dislike reason clears the whole container, including any views other
                // than the banner.
                container.removeAllViews();
            }
            
            @Override
            public void onShow() {
                LogUtils.d(TAG, "banner ad dislike show");
            }
        });
        
        // 获取广告视图并添加到容器
        View adView = bannerAd.getExpressAdView();
        if (adView != null) {
            // Clearing first means repeated show calls on the same container leave only the latest
            // banner.
            container.removeAllViews();
            container.addView(adView);
            LogUtils.d(TAG, "banner ad view added to container");
        } else {
            // A null view is only logged; the load callback has already been told the load
            // succeeded.
            LogUtils.e(TAG, "banner view is null");
        }
    }
    
    @Override
    public void destroy(Object ad) {
        // Objects of any other type are ignored.
        if (ad instanceof TTNativeExpressAd) {
            ((TTNativeExpressAd) ad).destroy();
        }
    }
}
