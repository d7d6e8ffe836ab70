// Stand-in for the ad SDK's TTRewardVideoAd (com.bytedance.sdk.openadsdk): a reward video whose show
// covers the activity with the "AD" placeholder; its "×" removes it and reports the video
// complete, the reward (the slot's name and amount) and then the close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class TTRewardVideoAd extends PlaceholderAd.Video<TTRewardVideoAd.RewardAdInteractionListener> {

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
    void reward() {
        // Always reports a verified reward with the slot's name and amount here; the real ad's
        // verification can fail with an error code.
        listener.onRewardVerify(true, slot.mediation.getRewardAmount(), slot.mediation.getRewardName(), 0, null);
        listener.onRewardArrived(true, 0, new Bundle());
    }

    public interface RewardAdInteractionListener extends PlaceholderAd.VideoListener {
        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }
}
