// Stand-in for the ad SDK's TTFullScreenVideoAd (com.bytedance.sdk.openadsdk): an interstitial whose
// show covers the activity with the "AD" placeholder; its "×" removes it and reports the video
// complete and the close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

public class TTFullScreenVideoAd extends PlaceholderAd.Video<TTFullScreenVideoAd.FullScreenVideoAdInteractionListener> {

    TTFullScreenVideoAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        showFullScreen(activity);
    }

    public interface FullScreenVideoAdInteractionListener extends PlaceholderAd.VideoListener {
        void onSkippedVideo();
    }
}
