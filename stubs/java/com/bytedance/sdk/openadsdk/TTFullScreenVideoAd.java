// Stand-in for the ad SDK's TTFullScreenVideoAd (com.bytedance.sdk.openadsdk): an interstitial whose
// show covers the activity with the "AD" placeholder; its "×" removes it and reports the video
// complete and the close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

public class TTFullScreenVideoAd extends PlaceholderAd {
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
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
        listener.onAdClose();
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
