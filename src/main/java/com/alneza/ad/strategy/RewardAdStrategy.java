/*
 * Loads a rewarded video ad for a request through the ad SDK, attaching a reward name and amount
 * to the mediation slot, and shows it on the same activity once the SDK reports it cached unless
 * the request is a preload. load checks SDK initialization, normalizes the reward fields, builds
 * the slot and registers an anonymous listener whose results reach the optional IAdCallback
 * through CallbackHandler.post. show attaches a listener that only logs playback and reward events
 * before starting playback, and destroy releases the ad's mediation manager.
 */
package com.alneza.ad.strategy;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.alneza.ad.callback.CallbackHandler;
import com.alneza.ad.callback.IAdCallback;
import com.alneza.ad.config.AdConstants;
import com.alneza.ad.manager.AdSdkManager;
import com.alneza.ad.request.AdRequest;
import com.alneza.ad.util.LogUtils;

/**
 * 激励广告策略
 */
public class RewardAdStrategy implements IAdStrategy {
    private static final String TAG = "RewardAdStrategy";

    @Override
    public void load(@NonNull AdRequest request, @Nullable IAdCallback callback) {
        LogUtils.i(TAG, "========== 开始加载激励广告 ==========");

        // Kept final because the cache listener captures it to show the ad later; it also creates
        // the TTAdNative loader below.
        final Activity activity = request.getActivity();
        String codeId = request.getCodeId();

        LogUtils.d(TAG, "请求参数 - codeId: " + codeId);

        // An uninitialized SDK ends the call with error -1 posted to the callback, and no ad is
        // requested.
        if (!AdSdkManager.getInstance().isInitialized()) {
            LogUtils.e(TAG, "SDK未初始化");
            if (callback != null) {
                CallbackHandler.post(() -> callback.onError(-1, "SDK未初始化"));
            }
            return;
        }

        boolean muted = request.getMuted();
        // A null reward name falls back to the fixed default label, so the mediation slot always
        // receives a name.
        String rewardName = request.getRewardName() != null ? request.getRewardName() : "奖励";
        // Only positive amounts are kept: 3 stays 3, while 0 or -5 becomes 1, so the slot never
        // carries a non-positive reward amount.
        int rewardAmount = request.getRewardAmount() > 0 ? request.getRewardAmount() : 1;

        LogUtils.d(TAG, "加载激励广告 - codeId: " + codeId + ", muted: " + muted 
                + ", rewardName: " + rewardName + ", rewardAmount: " + rewardAmount);

        // 构建广告位配置（竖屏）
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(muted)
                        .setRewardName(rewardName)
                        .setRewardAmount(rewardAmount)
                        .build())
                .build();

        // 加载激励广告
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The listener runs after load returns, using the request, activity and callback captured
        // from this call.
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.e(TAG, "reward ad load fail, errCode: " + code + ", errMsg: " + message);
                if (callback != null) {
                    CallbackHandler.post(() -> callback.onError(code, message));
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogUtils.i(TAG, "激励广告加载成功");
                if (callback != null) {
                    // The loaded ad is posted to onAdLoad before caching completes; automatic
                    // display waits for onRewardVideoCached(ad).
                    CallbackHandler.post(() -> callback.onAdLoad(ad));
                }
            }

            @Override
            public void onRewardVideoCached() {
                // 不使用这个回调
            }

            // Only this overload decides display: a preload request stops at logging, while a
            // normal one calls show directly from the SDK callback, without CallbackHandler and
            // without notifying the callback.
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                LogUtils.i(TAG, "激励广告缓存成功");
                
                // 如果是预加载请求，不自动展示
                if (request.isPreloadRequest()) {
                    LogUtils.d(TAG, "预加载请求，不自动展示，只加入预加载池");
                } else {
                    // 正常情况：缓存成功后自动展示
                    LogUtils.d(TAG, "正常请求，缓存成功后自动展示");
                    // The container is null because the rewarded video plays full screen on the
                    // activity, and show ignores it.
                    show(activity, ad, null);
                }
            }
        });
    }

    @Override
    public void show(@NonNull Activity activity, @NonNull Object adObject, @Nullable ViewGroup container) {
        // A null activity or an object that is not a reward ad returns silently.
        if (activity == null || !(adObject instanceof TTRewardVideoAd)) {
            return;
        }

        // The listener is set before showRewardVideoAd so playback events reach it; its methods
        // only log, so the IAdCallback learns nothing about show, close or reward.
        TTRewardVideoAd rewardVideoAd = (TTRewardVideoAd) adObject;

        // 设置广告交互监听
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                LogUtils.d(TAG, "reward ad show");
            }

            @Override
            public void onAdVideoBarClick() {
                LogUtils.d(TAG, "reward ad click");
            }

            @Override
            public void onAdClose() {
                LogUtils.d(TAG, "reward ad close");
            }

            @Override
            public void onVideoComplete() {
                LogUtils.d(TAG, "reward ad video complete");
            }

            @Override
            public void onVideoError() {
                LogUtils.e(TAG, "reward ad video error");
            }

            // Reward verification results arrive here but are not used; only onRewardArrived logs
            // the reward outcome.
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                LogUtils.d(TAG, "reward arrived - isValid: " + isRewardValid + ", type: " + rewardType);
            }

            @Override
            public void onSkippedVideo() {
                LogUtils.d(TAG, "reward ad skipped");
            }
        });

        // 展示广告
        rewardVideoAd.showRewardVideoAd(activity);
    }

    @Override
    public void destroy(@Nullable Object adObject) {
        // A null or foreign object fails instanceof and is ignored, and a missing mediation
        // manager is skipped rather than destroyed.
        if (adObject instanceof TTRewardVideoAd) {
            TTRewardVideoAd rewardVideoAd = (TTRewardVideoAd) adObject;
            if (rewardVideoAd.getMediationManager() != null) {
                rewardVideoAd.getMediationManager().destroy();
            }
        }
    }

    @NonNull
    @Override
    public AdConstants.AdType getAdType() {
        return AdConstants.AdType.REWARD;
    }
}
