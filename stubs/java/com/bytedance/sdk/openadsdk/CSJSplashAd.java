// Stand-in for the ad SDK's CSJSplashAd (com.bytedance.sdk.openadsdk): a splash that fills its
// container with the "AD" placeholder and closes after COUNTDOWN_MS (close type 2), on its "×"
// (type 1) or after a click (type 3).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.ViewGroup;

public class CSJSplashAd extends PlaceholderAd {
    static final long COUNTDOWN_MS = 3000;
    private SplashAdListener listener;

    CSJSplashAd(Context context, AdSlot slot) {
        super(context, slot);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void showSplashView(ViewGroup container) {
        container.addView(view(container.getContext(), true), new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    void onShow() {
        if (listener != null) listener.onSplashAdShow(this);
        post(() -> close(2), COUNTDOWN_MS);
    }

    @Override
    void onClick() {
        if (listener != null) listener.onSplashAdClick(this);
        close(3);
    }

    @Override
    void onClose(int how) {
        if (listener != null) listener.onSplashAdClose(this, how);
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
