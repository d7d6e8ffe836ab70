// Stand-in for the ad SDK com.bytedance.sdk.openadsdk: what every placeholder ad shares. Its view is
// a solid box with the text "AD" (and a "×" where the ad can be closed); a tap on the box is a
// click, the first attach to a window is the show, the "×" is the close. No network; every
// callback runs on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

abstract class PlaceholderAd {
    final Context context;
    final AdSlot slot;
    View view;
    boolean shown, closed, released;

    PlaceholderAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    View view(Context ctx, boolean closable) {
        if (view != null) return view;
        FrameLayout box = new FrameLayout(ctx);
        box.setBackgroundColor(Color.rgb(255, 224, 130));
        box.setLayoutParams(new ViewGroup.LayoutParams(slot.width > 0 ? slot.width : ViewGroup.LayoutParams.MATCH_PARENT,
                slot.height > 0 ? slot.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView label = new TextView(ctx);
        label.setText("AD");
        label.setTextSize(24);
        label.setTextColor(Color.rgb(51, 51, 51));
        box.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        if (closable) {
            TextView x = new TextView(ctx);
            x.setText("×");
            x.setTextSize(24);
            x.setTextColor(Color.rgb(51, 51, 51));
            x.setPadding(24, 8, 24, 8);
            x.setOnClickListener(v -> close(1));
            box.addView(x, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        box.setOnClickListener(v -> {
            if (!released) onClick();
        });
        box.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown && !released) {
                    shown = true;
                    onShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view = box;
    }

    /** A full-screen ad covers the activity's content; an ad shows once. */
    void showFullScreen(Activity activity) {
        if (activity == null || view != null || released) return;
        activity.addContentView(view(activity, true), new ViewGroup.LayoutParams(-1, -1));
    }

    void removeView() {
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    /** how: 1 the user closed it, 2 its time ran out, 3 a click ended it. */
    void close(int how) {
        if (closed || released) return;
        closed = true;
        onClose(how);
    }

    void release() {
        released = true;
        removeView();
    }

    public MediationNativeManager getMediationManager() {
        return new MediationNativeManager(slot.codeId, this::release);
    }

    abstract void onShow();

    abstract void onClick();

    abstract void onClose(int how);

    /** What the full-screen and the reward video's listeners share. */
    interface VideoListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();
    }

    /**
     * A video ad: its show covers the activity; its "×" removes it and reports the video complete,
     * what reward() adds, and then the close.
     */
    abstract static class Video<L extends VideoListener> extends PlaceholderAd {
        L listener;

        Video(Context context, AdSlot slot) {
            super(context, slot);
        }

        void reward() {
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
            reward();
            listener.onAdClose();
        }
    }
}
