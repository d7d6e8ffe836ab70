/*
 * Loads a full-screen video ad for a request through the ad SDK and, unless the request is a
 * preload, shows it on the same activity as soon as the SDK reports it cached. load first checks
 * that AdSdkManager reports the SDK initialized, then builds the slot from the request's code id
 * and mute flag and registers an anonymous listener, whose results reach the optional IAdCallback
 * only through CallbackHandler.post. show attaches a listener that only logs playback events and
 * then starts playback, and destroy releases the ad's mediation manager.
 */
package com.alneza.ad.strategy;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.alneza.ad.callback.CallbackHandler;
import com.alneza.ad.callback.IAdCallback;
import com.alneza.ad.config.AdConstants;
import com.alneza.ad.manager.AdSdkManager;
import com.alneza.ad.request.AdRequest;
import com.alneza.ad.util.LogUtils;

/**
 * 插屏全屏广告策略
 */
public class InterstitialAdStrategy implements IAdStrategy {
    private static final String TAG = "InterstitialAdStrategy";

    @Override
    public void load(@NonNull AdRequest request, @Nullable IAdCallback callback) {
        LogUtils.i(TAG, "========== 开始加载插屏全屏广告 ==========");

        // The activity is final because the cache listener captures it to show the ad later, and
        // the same activity creates the TTAdNative loader below.
        final Activity activity = request.getActivity();
        String codeId = request.getCodeId();

        LogUtils.d(TAG, "请求参数 - codeId: " + codeId);

        // Without an initialized SDK nothing is requested: the caller gets error code -1 posted
        // through CallbackHandler and no listener is registered.
        if (!AdSdkManager.getInstance().isInitialized()) {
            LogUtils.e(TAG, "SDK未初始化");
            if (callback != null) {
                CallbackHandler.post(() -> callback.onError(-1, "SDK未初始化"));
            }
            return;
        }

        boolean muted = request.getMuted();

        LogUtils.d(TAG, "加载插屏全屏广告 - codeId: " + codeId + ", muted: " + muted);

        // 构建广告位配置（竖屏）
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(muted)
                        .build())
                .build();

        // 加载插屏全屏广告
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.e(TAG, "interstitial full ad load fail, errCode: " + code + ", errMsg: " + message);
                if (callback != null) {
                    CallbackHandler.post(() -> callback.onError(code, message));
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                LogUtils.d(TAG, "interstitial full ad load success");
                if (callback != null) {
                    // The loaded ad is posted to onAdLoad before caching finishes, so callers
                    // receive the ad object here, while automatic display waits for
                    // onFullScreenVideoCached(ad).
                    CallbackHandler.post(() -> callback.onAdLoad(ad));
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                // 不使用这个回调
            }

            // Only this overload drives display; for a normal request it calls show directly from
            // the SDK callback, not through CallbackHandler, and no callback method is invoked for
            // that show.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                LogUtils.d(TAG, "插屏全屏广告缓存成功");
                
                // 如果是预加载请求，不自动展示
                if (request.isPreloadRequest()) {
                    LogUtils.d(TAG, "预加载请求，不自动展示，只加入预加载池");
                } else {
                    // 正常情况：缓存成功后自动展示
                    LogUtils.d(TAG, "正常请求，缓存成功后自动展示");
                    // The container is null because a full-screen ad plays on the activity itself,
                    // and show ignores the container anyway.
                    show(activity, ad, null);
                }
            }
        });
    }

    @Override
    public void show(@NonNull Activity activity, @NonNull Object adObject, @Nullable ViewGroup container) {
        // A null activity or an object of another ad type returns silently, so passing a reward ad
        // here does nothing.
        if (activity == null || !(adObject instanceof TTFullScreenVideoAd)) {
            return;
        }

        // The interaction listener is set before showFullScreenVideoAd so the show event reaches
        // it; its methods only log, so the IAdCallback hears nothing about show, click, skip or
        // close.
        TTFullScreenVideoAd fullScreenVideoAd = (TTFullScreenVideoAd) adObject;

        // 设置广告交互监听
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                LogUtils.d(TAG, "interstitial full ad show");
            }

            @Override
            public void onAdVideoBarClick() {
                LogUtils.d(TAG, "interstitial full ad click");
            }

            @Override
            public void onAdClose() {
                LogUtils.d(TAG, "interstitial full ad close");
            }

            @Override
            public void onVideoComplete() {
                LogUtils.d(TAG, "interstitial full ad video complete");
            }

            @Override
            public void onSkippedVideo() {
                LogUtils.d(TAG, "interstitial full ad skipped");
            }
        });

        // 展示广告
        fullScreenVideoAd.showFullScreenVideoAd(activity);
    }

    @Override
    public void destroy(@Nullable Object adObject) {
        // instanceof is false for null, so a null or foreign object is ignored, and the mediation
        // manager is checked for null before it is destroyed.
        if (adObject instanceof TTFullScreenVideoAd) {
            TTFullScreenVideoAd fullScreenVideoAd = (TTFullScreenVideoAd) adObject;
            if (fullScreenVideoAd.getMediationManager() != null) {
                fullScreenVideoAd.getMediationManager().destroy();
            }
        }
    }

    @NonNull
    @Override
    public AdConstants.AdType getAdType() {
        return AdConstants.AdType.INTERSTITIAL;
    }
}
