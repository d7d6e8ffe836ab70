// Stand-in for the ad SDK's TTRewardVideoAd (com.bytedance.sdk.openadsdk): a reward video whose show
// covers the activity with the "AD" placeholder; its "×" removes it and reports the video
// complete, the reward (the slot's name and amount) and then the close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class TTRewardVideoAd extends PlaceholderAd {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        showFullScreen(activity);
    }

    @Override
    void onShow() {
        if (listener != null) listener.onAdShow();
    }

    @Override
    void onClick() {
        if (listener != null) listener.onAdVideoBarClick();
    }

    @Override
    void onClose(int how) {
        removeView();
        if (listener == null) return;
        listener.onVideoComplete();
        listener.onRewardVerify(true, slot.rewardAmount(), slot.rewardName(), 0, null);
        listener.onRewardArrived(true, 0, new Bundle());
        listener.onAdClose();
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }
}
