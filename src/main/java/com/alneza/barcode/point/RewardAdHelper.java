/*
 * Loads a rewarded video through the ad SDK, plays it and reports the outcome to a RewardCallback.
 * showRewardAd first checks the activity and the SDK manager, then requests a slot for one reward
 * named points. Whichever load callback fires first passes the ad to handleRewardAd, which
 * attaches an interaction listener and then shows the ad. The listener records whether a valid
 * reward arrived: a valid reward triggers onReward, and closing after it triggers onAdClose. An
 * error, an invalid reward, or a skip or close without a reward triggers onFailure. The caller's
 * adCode is passed unchanged to every callback.
 */
package com.alneza.barcode.point;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * 激励广告帮助类，集中处理广告加载、播放与奖励回调逻辑
 */
public class RewardAdHelper {

    /**
     * Every method receives the adCode given to showRewardAd, so the caller can match an outcome
     * to its request.
     */
    public interface RewardCallback {
        /** 奖励发放成功回调 */
        void onReward(@Nullable String adCode);

        /** 已获得奖励的广告关闭时回调；未获得奖励时改为回调 onFailure */
        void onAdClose();

        void onFailure(@Nullable String message, @Nullable String adCode);
    }

    /**
     * The listener is set before showRewardVideoAd so that it receives every playback event. A
     * null ad produces a single onFailure and nothing is shown.
     */
    private void handleRewardAd(@NonNull Activity activity,
                                @Nullable TTRewardVideoAd rewardVideoAd,
                                @Nullable String adCode,
                                @Nullable RewardCallback callback) {
        if (rewardVideoAd == null) {
            android.util.Log.w("RewardAdHelper", "handleAd: rewardAd is null");
            if (callback != null) {
                callback.onFailure("广告加载异常", adCode);
            }
            return;
        }
        
        // 使用数组来跟踪奖励状态，从而避免变量捕获问题
        final boolean[] hasRewarded = {false};
        // The one-element array is effectively final, so the anonymous listener can flip its
        // value. It belongs to this one ad's listener only.
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                android.util.Log.d("RewardAdHelper", "onAdShow, adId=" + adCode);
            }

            @Override
            public void onAdVideoBarClick() {
                android.util.Log.d("RewardAdHelper", "onAdVideoBarClick, adId=" + adCode);
            }

            @Override
            public void onAdClose() {
                android.util.Log.d("RewardAdHelper", "onAdClose, adId=" + adCode + ", hasRewarded=" + hasRewarded[0]);
                // 对于回调逻辑：
                // 1. 如果没有获得有效奖励，并且回调不为空，则调用失败回调
                // 2. 如果获得了有效奖励，则直接调用 onAdClose 回调
                if (!hasRewarded[0]) {
                    if (callback != null) {
                        callback.onFailure("广告未完成播放", adCode);
                    }
                }
                // hasRewarded cannot change between the two checks, so at most one of onFailure
                // and onAdClose fires when the ad closes.
                if (hasRewarded[0]) {
                    if (callback != null) {
                        callback.onAdClose();
                    }
                }
            }

            @Override
            public void onVideoComplete() {
                android.util.Log.d("RewardAdHelper", "onVideoComplete, adId=" + adCode);
            }

            @Override
            public void onVideoError() {
                android.util.Log.w("RewardAdHelper", "onVideoError, adId=" + adCode);
                // A playback error reports failure whether or not a reward has already arrived.
                if (callback != null) {
                    callback.onFailure("广告播放失败", adCode);
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                // This only logs; the reward decision comes from onRewardArrived.
                android.util.Log.d("RewardAdHelper", "onRewardVerify, rewardVerify=" + rewardVerify);
            }

            @Override
            public void onSkippedVideo() {
                android.util.Log.d("RewardAdHelper", "onSkippedVideo, adId=" + adCode + ", hasRewarded=" + hasRewarded[0]);
                // 如果跳过视频且还没获得奖励，调用失败回调
                if (!hasRewarded[0] && callback != null) {
                    // A skip after a valid reward reports nothing, so the earlier onReward stands.
                    callback.onFailure("广告被跳过", adCode);
                }
            }

            @Override
            public void onRewardArrived(boolean isValid, int rewardType, Bundle extraInfo) {
                android.util.Log.d("RewardAdHelper", "onRewardArrived, adId=" + adCode + ", isValid=" + isValid);
                if (callback != null) {
                    // The flag is set only when a callback exists. With a null callback it stays
                    // false, but close and skip then have no one to report to either.
                    if (isValid) {
                        // 获得有效奖励，设置状态并调用成功回调
                        hasRewarded[0] = true;
                        callback.onReward(adCode);
                    } else {
                        // 无有效奖励，调用失败回调
                        callback.onFailure("未获得奖励", adCode);
                    }
                }
            }
        });
        rewardVideoAd.showRewardVideoAd(activity);
    }

    public void showRewardAd(@Nullable Activity activity,
                              @NonNull String codeId,
                              @Nullable String adCode,
                              @Nullable RewardCallback callback) {
        // With no activity nothing is loaded, and only the callback hears about it.
        if (activity == null) {
            if (callback != null) {
                callback.onFailure("页面已关闭", adCode);
            }
            return;
        }
        
        TTAdManager adManager = TTAdSdk.getAdManager();
        // The user gets a toast and the caller gets onFailure, with different texts.
        if (adManager == null) {
            Toast.makeText(activity, "广告SDK未初始化", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onFailure("SDK未初始化", adCode);
            }
            return;
        }
        
        android.util.Log.d("RewardAdHelper", "show reward ad (direct), codeId=" + codeId + ", adId=" + adCode);
        // The native loader gets the application context, while showing the ad later uses the
        // activity itself.
        TTAdNative adNative = adManager.createAdNative(activity.getApplicationContext());
        // codeId selects the ad placement, and the reward name and amount of 1 are passed to the
        // SDK with the request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setRewardName("积分")
                .setRewardAmount(1)
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // The SDK may report the same ad through both the load and the cached callback.
            private boolean handled;

            @Override
            public void onError(int code, String message) {
                android.util.Log.e("RewardAdHelper", "onError, code=" + code + ", msg=" + message + ", adId=" + adCode);
                if (callback != null) {
                    // String concatenation turns a null SDK message into the text "null" after the
                    // prefix.
                    callback.onFailure("激励广告加载失败: " + message, adCode);
                }
            }

            // This no-argument cached variant does nothing; the overload that receives the ad
            // handles caching.
            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(@Nullable TTRewardVideoAd rewardVideoAd) {
                android.util.Log.d("RewardAdHelper", "onRewardVideoAdLoad, adId=" + adCode);
                // handled lives in this listener instance, so each showRewardAd call gets its own
                // guard. Whichever of the load and cached callbacks fires first shows the ad, and
                // the other returns, so the ad is shown once.
                if (handled) {
                    return;
                }
                handled = true;
                handleRewardAd(activity, rewardVideoAd, adCode, callback);
            }

            @Override
            public void onRewardVideoCached(@Nullable TTRewardVideoAd rewardVideoAd) {
                android.util.Log.d("RewardAdHelper", "onRewardVideoCached, adId=" + adCode);
                if (handled) {
                    return;
                }
                handled = true;
                handleRewardAd(activity, rewardVideoAd, adCode, callback);
            }
        });
    }
}
