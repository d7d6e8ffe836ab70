/*
 * Gives an app one shared entry point for loading banner, draw, feed and interstitial ads through
 * AdLibrary, gated by a shared AdVisibilityManager. The usual order is getInstance with a context,
 * then a builder method, optional setters, and load. Each load asks the manager whether ads may
 * show, then posts rendering to the main thread, where the container is hidden with a skip report
 * or the ad is sized and requested with a callback that forwards events to the caller's
 * AdListener. The singleton's application context, weakly held Activity and loader are shared by
 * every builder, and preload uses the same manager to decide whether to warm up a screen-sized
 * feed ad.
 */
package ad.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import listener.AdListener;
import util.AdSizeUtils;
import visibility.AdVisibilityManager;
import com.alneza.ad.AdLibrary;
import com.alneza.ad.callback.SimpleAdCallback;
import com.alneza.ad.config.AdConstants;
import com.alneza.ad.preload.PreloadManager;
import com.alneza.ad.request.AdRequestBuilder;

public class AdHelper {

    /**
     * Assigned only inside getInstance; release does not clear it, so later getInstance calls
     * return the same object and the same loader.
     */
    private static AdHelper instance;
    /**
     * Gate for every builder's load and for preload; release forwards to it.
     */
    private AdVisibilityManager loader;
    private Context context;
    private WeakReference<Activity> activity = new WeakReference<>(null);

    /**
     * Keeps the application context for reading resources, so it does not depend on any one
     * Activity. An Activity passed in is held weakly, so a finished one can be collected.
     */
    private AdHelper(Context context) {
        this.context = context.getApplicationContext();
        if (context instanceof Activity) {
            this.activity = new WeakReference<>((Activity) context);
        }
        // Receives the caller's context as given, not the application context.
        this.loader = AdVisibilityManager.getInstance(context);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance, so only the first call's context sets the application context and the
     * loader.
     */
    public static AdHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AdHelper.class) {
                if (instance == null) {
                    instance = new AdHelper(context);
                }
            }
        }
        // Runs on every call, not only the first. Builders created afterwards use the most
        // recently passed Activity; a non-Activity context clears it, so they look for the
        // container's Activity instead of an earlier screen's.
        instance.activity = new WeakReference<>(context instanceof Activity ? (Activity) context : null);
        return instance;
    }

    /**
     * The Activity is read from the weak reference now, so a cleared or collected one arrives as
     * null and the builder falls back to the container's context.
     */
    public BannerAdBuilder banner(String codeId, ViewGroup container) {
        return new BannerAdBuilder(codeId, container, activity.get());
    }

    public DrawAdBuilder draw(String codeId, ViewGroup container) {
        return new DrawAdBuilder(codeId, container, activity.get());
    }

    public FeedAdBuilder feed(String codeId, ViewGroup container) {
        return new FeedAdBuilder(codeId, container, activity.get());
    }

    /**
     * An interstitial has no container to search, so a null Activity here is reported later as an
     * error from renderAd.
     */
    public InterstitialAdBuilder interstitial(String codeId) {
        return new InterstitialAdBuilder(codeId, activity.get());
    }

    /**
     * Returns silently when the manager is disabled; otherwise it asks PreloadManager for one feed
     * ad, with the width taken from the screen and the height from the feed-ad height, which is
     * the same default size FeedAdBuilder falls back to.
     */
    public void preload(String codeId) {
        if (!loader.isEnabled()) {
            return;
        }
        int width = AdSizeUtils.getScreenWidth(context.getResources());
        AdSizeUtils.getScreenHeight(context.getResources());
        int height = AdSizeUtils.getFeedAdHeight(context.getResources());
        PreloadManager.getInstance().startPreload(
                AdConstants.AdType.FEED, codeId, width, height, 1);
    }

    public void release() {
        loader.release();
    }

    /**
     * A null listener gets a callback whose only override is an empty onError, so errors are
     * dropped and the other events keep SimpleAdCallback's own behaviour. A non-null listener
     * receives all five library events directly; onAdSkip is never raised here because skips are
     * reported by renderAd before the library is called.
     */
    private SimpleAdCallback wrapCallback(final AdListener listener) {
        if (listener == null) {
            return new SimpleAdCallback() {
                @Override
                public void onError(int code, String msg) {
                }
            };
        }
        return new SimpleAdCallback() {
            @Override
            public void onAdLoad(Object ad) {
                listener.onAdLoad(ad);
            }

            @Override
            public void onAdShow() {
                listener.onAdShow();
            }

            @Override
            public void onAdClick() {
                listener.onAdClick();
            }

            @Override
            public void onAdClose() {
                listener.onAdClose();
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        };
    }

    /**
     * Its width and height have no setter and stay 0, so renderAd always uses the screen width and
     * the banner height.
     */
    public class BannerAdBuilder {
        private String codeId;
        private ViewGroup container;
        private int width;
        private int height;
        private Activity activity;
        private AdListener listener;
        /**
         * Defaults to true and is passed to the library as is.
         */
        private boolean usePreload = true;

        BannerAdBuilder(String codeId, ViewGroup container, Activity activity) {
            this.codeId = codeId;
            this.container = container;
            this.activity = activity;
            if (this.activity == null && container != null) {
                // Walk the context wrappers until the hosting Activity is found
                Context ctx = container.getContext();
                // Stops at the first Activity, at a context that is not a ContextWrapper, or at a
                // null base context. For example, a view inflated through a ContextThemeWrapper
                // around an Activity reaches the Activity after one getBaseContext step.
                while (ctx != null) {
                    if (ctx instanceof Activity) {
                        this.activity = (Activity) ctx;
                        break;
                    }
                    if (ctx instanceof android.content.ContextWrapper) {
                        ctx = ((android.content.ContextWrapper) ctx).getBaseContext();
                    } else {
                        break;
                    }
                }
            }
        }

        public BannerAdBuilder setListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public BannerAdBuilder setUsePreload(boolean usePreload) {
            this.usePreload = usePreload;
            return this;
        }

        public void load() {
            // Checked before the visibility call because renderAd uses the container on both
            // paths; the error is reported synchronously with code -1 and no check is made.
            if (container == null) {
                if (listener != null) {
                    listener.onError(-1, "广告容器不能为空");
                }
                return;
            }
            loader.checkVisibility((shouldShow, reason) -> onVisibilityChecked(shouldShow, reason));
        }

        private void onVisibilityChecked(final boolean shouldShow, final String reason) {
            // A new main-looper Handler is made for each result, and renderAd runs on a later
            // main-thread pass even when the result already arrived on the main thread, because it
            // changes views.
            new Handler(Looper.getMainLooper()).post(() -> renderAd(shouldShow, reason));
        }

        private void renderAd(boolean shouldShow, String reason) {
            // GONE makes the container take no layout space, and the manager's reason is passed to
            // the listener.
            if (!shouldShow) {
                container.setVisibility(View.GONE);
                if (listener != null) listener.onAdSkip(reason);
                return;
            }
            // Shown again and emptied on every render, so a container hidden by an earlier skip,
            // or still holding an older ad view, is reset before the new request.
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            // A positive width wins; otherwise, if getScreenWidth returns 1080, adWidth is 1080.
            int adWidth = width > 0 ? width : AdSizeUtils.getScreenWidth(context.getResources());
            int adHeight = height > 0 ? height : AdSizeUtils.getBannerAdHeight(context.getResources());
            // This runs after the container was shown and emptied, so on this error it stays
            // visible and empty.
            if (activity == null) {
                if (listener != null) {
                    listener.onError(-1, "无法获取Activity，请确保在Activity中使用");
                }
                return;
            }
            AdLibrary.loadBannerAd().codeId(codeId).size(adWidth, adHeight).container(container).activity(activity).usePreload(usePreload).listener(wrapCallback(listener)).load();
        }
    }

    public class DrawAdBuilder {
        private String codeId;
        private ViewGroup container;
        private int width;
        private int height;
        private Activity activity;
        private AdListener listener;
        /**
         * Null means setMuted was never called; then builder.muted is skipped and the library's
         * own default applies.
         */
        private Boolean muted;
        /**
         * Defaults to one ad and is passed on without a range check.
         */
        private int count = 1;
        private boolean usePreload = true;

        DrawAdBuilder(String codeId, ViewGroup container, Activity activity) {
            this.codeId = codeId;
            this.container = container;
            this.activity = activity;
            if (this.activity == null && container != null) {
                Context ctx = container.getContext();
                while (ctx != null) {
                    if (ctx instanceof Activity) {
                        this.activity = (Activity) ctx;
                        break;
                    }
                    if (ctx instanceof android.content.ContextWrapper) {
                        ctx = ((android.content.ContextWrapper) ctx).getBaseContext();
                    } else {
                        break;
                    }
                }
            }
        }

        public DrawAdBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public DrawAdBuilder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public DrawAdBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public DrawAdBuilder setListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public DrawAdBuilder setUsePreload(boolean usePreload) {
            this.usePreload = usePreload;
            return this;
        }

        public void load() {
            if (container == null) {
                if (listener != null) {
                    listener.onError(-1, "广告容器不能为空");
                }
                return;
            }
            loader.checkVisibility((shouldShow, reason) -> onVisibilityChecked(shouldShow, reason));
        }

        private void onVisibilityChecked(final boolean shouldShow, final String reason) {
            new Handler(Looper.getMainLooper()).post(() -> renderAd(shouldShow, reason));
        }

        private void renderAd(boolean shouldShow, String reason) {
            if (!shouldShow) {
                container.setVisibility(View.GONE);
                if (listener != null) listener.onAdSkip(reason);
                return;
            }
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            int adWidth = width > 0 ? width : AdSizeUtils.getScreenWidth(context.getResources());
            // Unlike the other builders, the height falls back to a fixed 1200 rather than a
            // resource-derived value. Only a positive value counts: setSize(0, 600) gives the
            // screen width and 600, while setSize(0, 0) gives the screen width and 1200.
            int adHeight = height > 0 ? height : 1200;
            if (activity == null) {
                if (listener != null) {
                    listener.onError(-1, "无法获取Activity，请确保在Activity中使用");
                }
                return;
            }
            AdRequestBuilder builder = AdLibrary.loadDrawAd().codeId(codeId).size(adWidth, adHeight).count(count).container(container).activity(activity).usePreload(usePreload).listener(wrapCallback(listener));
            if (muted != null) {
                builder.muted(muted);
            }
            builder.load();
        }
    }

    /**
     * Its width and height have no setter and stay 0, so the ad uses the screen width and feed-ad
     * height, and the request count is fixed at 1. Each step is logged, and events go through
     * FeedAdCallback instead of wrapCallback.
     */
    public class FeedAdBuilder {
        private String codeId;
        private ViewGroup container;
        private int width;
        private int height;
        private Activity activity;
        /**
         * Not private because FeedAdCallback reads it through the builder at each event, so a
         * listener swapped in with setListener after load is the one notified.
         */
        AdListener listener;
        private Boolean muted;
        private boolean usePreload = true;

        FeedAdBuilder(String codeId, ViewGroup container, Activity activity) {
            this.codeId = codeId;
            this.container = container;
            this.activity = activity;
            android.util.Log.d("AdHelper", "FeedAdBuilder初始化 - codeId: " + codeId);
            android.util.Log.d("AdHelper", "传入的Activity: " + (activity != null ? activity.getClass().getSimpleName() : "null"));
            if (this.activity == null && container != null) {
                Context ctx = container.getContext();
                android.util.Log.d("AdHelper", "尝试从container获取Activity, container.getContext(): " + ctx.getClass().getSimpleName());
                while (ctx != null) {
                    if (ctx instanceof Activity) {
                        this.activity = (Activity) ctx;
                        android.util.Log.d("AdHelper", "从container获取到Activity: " + this.activity.getClass().getSimpleName());
                        break;
                    }
                    if (ctx instanceof android.content.ContextWrapper) {
                        ctx = ((android.content.ContextWrapper) ctx).getBaseContext();
                    } else {
                        break;
                    }
                }
            }
            // Only a warning: construction goes on, and the missing Activity surfaces as an
            // onError from renderAd after the visibility check.
            if (this.activity == null) {
                android.util.Log.w("AdHelper", "警告：无法获取Activity");
            }
        }

        public FeedAdBuilder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        public FeedAdBuilder setListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public FeedAdBuilder setUsePreload(boolean usePreload) {
            this.usePreload = usePreload;
            return this;
        }

        public void load() {
            android.util.Log.d("AdHelper", "========== 开始加载Feed广告 ==========");
            android.util.Log.d("AdHelper", "codeId: " + codeId);
            if (container == null) {
                android.util.Log.e("AdHelper", "广告容器为空");
                if (listener != null) {
                    listener.onError(-1, "广告容器不能为空");
                }
                return;
            }
            android.util.Log.d("AdHelper", "Activity状态: " + (activity != null ? activity.getClass().getSimpleName() : "null"));
            loader.checkVisibility((shouldShow, reason) -> onVisibilityChecked(shouldShow, reason));
        }

        private void onVisibilityChecked(final boolean shouldShow, final String reason) {
            android.util.Log.d("AdHelper", "可见性检查结果: shouldShow=" + shouldShow + ", reason=" + reason);
            new Handler(Looper.getMainLooper()).post(() -> renderAd(shouldShow, reason));
        }

        private void renderAd(boolean shouldShow, String reason) {
            if (!shouldShow) {
                android.util.Log.d("AdHelper", "广告被跳过，原因: " + reason);
                container.setVisibility(View.GONE);
                if (listener != null) listener.onAdSkip(reason);
                return;
            }
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            int adWidth = width > 0 ? width : AdSizeUtils.getScreenWidth(context.getResources());
            int adHeight = height > 0 ? height : AdSizeUtils.getFeedAdHeight(context.getResources());
            android.util.Log.d("AdHelper", "广告尺寸: " + adWidth + "x" + adHeight);
            if (activity == null) {
                android.util.Log.e("AdHelper", "无法获取Activity");
                if (listener != null) {
                    listener.onError(-1, "无法获取Activity，请确保在Activity中使用");
                }
                return;
            }
            android.util.Log.d("AdHelper", "开始调用AdLibrary.loadFeedAd()");
            // Passes this builder rather than its current listener, so the callback resolves the
            // listener at event time.
            AdRequestBuilder builder = AdLibrary.loadFeedAd().codeId(codeId).size(adWidth, adHeight).count(1).container(container).activity(activity).usePreload(usePreload).listener(new FeedAdCallback(this));
            if (muted != null) {
                builder.muted(muted);
            }
            builder.load();
        }

        /**
         * Logs each library event, then forwards it to the builder's listener if one is set; with
         * no listener, events are only logged.
         */
        class FeedAdCallback extends SimpleAdCallback {
            private final FeedAdBuilder builder;

            FeedAdCallback(FeedAdBuilder builder) {
                this.builder = builder;
            }

            @Override
            public void onAdLoad(Object ad) {
                android.util.Log.d("AdHelper", "广告加载成功");
                if (builder.listener != null) builder.listener.onAdLoad(ad);
            }

            @Override
            public void onAdShow() {
                android.util.Log.d("AdHelper", "广告展示");
                if (builder.listener != null) builder.listener.onAdShow();
            }

            @Override
            public void onAdClick() {
                android.util.Log.d("AdHelper", "广告点击");
                if (builder.listener != null) builder.listener.onAdClick();
            }

            @Override
            public void onAdClose() {
                android.util.Log.d("AdHelper", "广告关闭");
                if (builder.listener != null) builder.listener.onAdClose();
            }

            @Override
            public void onError(int code, String msg) {
                android.util.Log.e("AdHelper", "广告加载失败: code=" + code + ", msg=" + msg);
                if (builder.listener != null) builder.listener.onError(code, msg);
            }
        }
    }

    /**
     * Has no container, so its Activity comes only from the getInstance call made before
     * interstitial, with no fallback search.
     */
    public class InterstitialAdBuilder {
        private String codeId;
        private Activity activity;
        private AdListener listener;
        private boolean usePreload = true;

        InterstitialAdBuilder(String codeId, Activity activity) {
            this.codeId = codeId;
            this.activity = activity;
        }

        public InterstitialAdBuilder setListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdBuilder setUsePreload(boolean usePreload) {
            this.usePreload = usePreload;
            return this;
        }

        /**
         * No container check is needed, so load goes straight to the visibility gate.
         */
        public void load() {
            loader.checkVisibility((shouldShow, reason) -> onVisibilityChecked(shouldShow, reason));
        }

        private void onVisibilityChecked(final boolean shouldShow, final String reason) {
            new Handler(Looper.getMainLooper()).post(() -> renderAd(shouldShow, reason));
        }

        private void renderAd(boolean shouldShow, String reason) {
            // There is no container to hide, so a skip is reported only through onAdSkip.
            if (!shouldShow) {
                if (listener != null) listener.onAdSkip(reason);
                return;
            }
            if (activity == null) {
                if (listener != null) {
                    listener.onError(-1, "无法获取Activity，请确保在Activity中使用");
                }
                return;
            }
            // Unlike the other formats, no size or container is passed; only the Activity, the
            // preload flag and the wrapped listener.
            AdLibrary.loadInterstitialAd().codeId(codeId).activity(activity).usePreload(usePreload).listener(wrapCallback(listener)).load();
        }
    }
}
