// Stand-in for the ad SDK's TTFeedAd (com.bytedance.sdk.openadsdk): a feed ad rendered as the "AD"
// placeholder; render() reports success on the main looper, show and click are reported.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;

public class TTFeedAd extends PlaceholderAd {
    private MediationExpressRenderListener listener;

    TTFeedAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    /** A feed ad has no close. */
    boolean closable() {
        return false;
    }

    public void setExpressRenderListener(MediationExpressRenderListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return view(context, closable());
    }

    /**
     * Always reports success at the slot's size here; the real ad can report a render failure
     * instead.
     */
    public void render() {
        View v = getAdView();
        post(() -> {
            if (!released && listener != null) listener.onRenderSuccess(v, slot.width, slot.height, true);
        }, 0);
    }

    public void destroy() {
        release();
    }

    @Override
    void onShow() {
        if (listener != null) listener.onAdShow();
    }

    @Override
    void onClick() {
        if (listener != null) listener.onAdClick();
    }

    @Override
    void onClose(int how) {
    }
}
