// Stand-in for the ad SDK's TTNativeExpressAd (com.bytedance.sdk.openadsdk): a banner whose view is
// the "AD" placeholder; show, click and the "×" (dislike) are reported.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class TTNativeExpressAd extends PlaceholderAd {
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;

    TTNativeExpressAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislike = callback;
    }

    /**
     * There is no render step here: the view comes back at once and onRenderSuccess is never
     * called, while the real express ad is rendered first.
     */
    public View getExpressAdView() {
        return view(context, dislike != null);
    }

    public void destroy() {
        release();
    }

    @Override
    void onShow() {
        if (listener != null) listener.onAdShow(view, 0);
    }

    @Override
    void onClick() {
        if (listener != null) listener.onAdClicked(view, 0);
    }

    @Override
    void onClose(int how) {
        dislike.onShow();
        dislike.onSelected(0, "close", false);
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
