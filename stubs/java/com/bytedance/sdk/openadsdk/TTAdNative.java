// Stand-in for the ad SDK's loader TTAdNative (com.bytedance.sdk.openadsdk): every load succeeds on
// the main looper with placeholder ads, except for a slot without a code id, which reports
// onError(ERROR_NO_CODE_ID, message). No network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

/**
 * Answers every load by building placeholder ads in memory and posting the result to the main
 * looper with no delay, so the listener hears back only after the load call has returned; unlike
 * the SDK, nothing is fetched over the network, and a missing or blank code id is the only failure
 * reported.
 */
public class TTAdNative {
    static final int ERROR_NO_CODE_ID = 4001;
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /** Posts the error and answers true when the slot names no code id. */
    private static boolean failed(AdSlot slot, BiConsumer<Integer, String> onError) {
        if (slot.codeId != null && !slot.codeId.trim().isEmpty()) return false;
        PlaceholderAd.post(() -> onError.accept(ERROR_NO_CODE_ID, "unknown code id: " + slot.codeId), 0);
        return true;
    }

    private <T> List<T> ads(AdSlot slot, BiFunction<Context, AdSlot, T> make) {
        List<T> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, slot.adCount); i++) ads.add(make.apply(context, slot));
        return ads;
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        if (failed(slot, listener::onError)) return;
        List<TTNativeExpressAd> ads = ads(slot, TTNativeExpressAd::new);
        PlaceholderAd.post(() -> listener.onNativeExpressAdLoad(ads), 0);
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        if (failed(slot, listener::onError)) return;
        List<TTFeedAd> ads = ads(slot, TTFeedAd::new);
        PlaceholderAd.post(() -> listener.onFeedAdLoad(ads), 0);
    }

    public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) {
        if (failed(slot, listener::onError)) return;
        List<TTDrawFeedAd> ads = ads(slot, TTDrawFeedAd::new);
        PlaceholderAd.post(() -> listener.onDrawFeedAdLoad(ads), 0);
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (failed(slot, listener::onError)) return;
        TTFullScreenVideoAd ad = new TTFullScreenVideoAd(context, slot);
        PlaceholderAd.post(() -> {
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        }, 0);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (failed(slot, listener::onError)) return;
        TTRewardVideoAd ad = new TTRewardVideoAd(context, slot);
        PlaceholderAd.post(() -> {
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        }, 0);
    }

    /** Nothing is fetched, so the timeout never runs out. */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeoutMs) {
        if (failed(slot, (code, msg) -> listener.onSplashLoadFail(new CSJAdError(code, msg)))) return;
        CSJSplashAd ad = new CSJSplashAd(context, slot);
        PlaceholderAd.post(() -> {
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        }, 0);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        /**
         * This stub never calls onSplashRenderFail, while the SDK can report a splash that fails
         * to render.
         */
        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }
}
