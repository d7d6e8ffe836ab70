// Stand-in for the ad SDK's TTDrawFeedAd (com.bytedance.sdk.openadsdk): a draw ad, the feed
// placeholder with a "×" that reports the dislike callback.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

public class TTDrawFeedAd extends TTFeedAd {
    private TTAdDislike.DislikeInteractionCallback dislike;

    TTDrawFeedAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    /**
     * The activity is ignored here; the real SDK uses it to show its dislike dialog.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike = callback;
    }

    @Override
    boolean closable() {
        return dislike != null;
    }

    @Override
    void onClose(int how) {
        dislike.onShow();
        dislike.onSelected(0, "close", false);
    }
}
