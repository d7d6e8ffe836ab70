// Stand-in for the ad SDK's entry point TTAdSdk (com.bytedance.sdk.openadsdk): init keeps the
// config and makes the ad manager; start reports on the main looper (success once an app id was
// given). Nothing is sent anywhere.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdConfig config;
    private static TTAdManager manager;
    private static boolean ready;

    private TTAdSdk() {
    }

    /**
     * The context is ignored and nothing is loaded here; the real SDK initializes itself with it.
     */
    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        manager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return manager;
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static void start(Callback callback) {
        PlaceholderAd.post(() -> {
            if (config == null || config.appId == null || config.appId.isEmpty()) {
                callback.fail(4000, "init with an app id first");
            } else {
                ready = true;
                callback.success();
            }
        }, 0);
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
