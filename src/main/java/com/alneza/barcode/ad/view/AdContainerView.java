/*
 * A FrameLayout that wraps an inner content container, into which AdHelper renders banner, draw or
 * feed ads, and a 32 dp close button pinned near the top right corner. Every load overload ends in
 * one of three full methods, each of which stores the caller's listener in the shared callback
 * field and wraps it. When an ad loads, the wrapper shows this view and the close button; on skip,
 * close or error it hides the view and clears the ad before passing the event on. A close click
 * either closes at once (canClose) or runs a login check through TokenManager and ContentLoader.
 * Depending on the result, the user goes to the login screen, the ad is hidden, or members are
 * taken to MemberCenterActivity.
 */
package com.alneza.barcode.ad.view;

import listener.AdListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alneza.barcode.ui.activity.MemberCenterActivity;

import ad.helper.AdHelper;

import loader.ContentLoader;

import login.LoginHelper;

import token.TokenManager;

/**
 * 广告容器视图
 * 封装广告View + 关闭按钮的完整组件
 * 角标位置显示关闭按钮
 */
public class AdContainerView extends FrameLayout {

    /** 广告加载器 */
    private ContentLoader adLoader;
    /** 广告内容容器 */
    private ViewGroup contentContainer;
    /** 关闭按钮 */
    private ImageView closeButton;
    /** 广告事件回调 */
    private AdListener callback;
    /** 关闭回调 */
    private CloseListener closeListener;
    /** 是否可以直接关闭 */
    private boolean canClose = false;

    /**
     * Called when the ad is dismissed by a close click, either directly or after a failed login
     * check. Skip, close and error events from the ad SDK do not call it; they go to the
     * AdListener instead.
     */
    public interface CloseListener {
        void onClose();
    }

    /**
     * There is no Context-only constructor, so code that creates this view must pass attrs, which
     * may be null.
     */
    public AdContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdContainerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // This loader is used only by the login check behind the close button, not for loading
        // ads, which goes through AdHelper.
        adLoader = ContentLoader.create(getContext());

        // 创建广告内容容器
        contentContainer = new FrameLayout(getContext());
        LayoutParams contentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The content container is added first, so the close button added later is drawn above the
        // ad, because FrameLayout draws children in the order they were added.
        addView(contentContainer, contentParams);

        // 创建关闭按钮（角标位置）
        closeButton = new ImageView(getContext());
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // Semi-transparent black, with alpha 0x80 (about half opacity), so the icon stays visible
        // over any ad content.
        closeButton.setBackgroundColor(Color.parseColor("#80000000"));
        closeButton.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setOnClickListener(this::onCloseClicked);

        // 关闭按钮位置：右上角
        LayoutParams closeParams = new LayoutParams(dpToPx(32), dpToPx(32));
        // The margins are 8 dp from the top and from the right edge, because setMargins takes
        // left, top, right and bottom.
        closeParams.gravity = Gravity.TOP | Gravity.END;
        closeParams.setMargins(0, dpToPx(8), dpToPx(8), 0);
        addView(closeButton, closeParams);

        // 默认隐藏关闭按钮
        closeButton.setVisibility(GONE);
    }

    /**
     * With canClose true the ad is hidden and closeListener fires at once. With canClose false
     * nothing is hidden here, and loadIfLoggedIn decides what happens.
     */
    private void onCloseClicked(View v) {
        // 根据是否可直接关闭决定处理方式
        if (canClose) {
            // 直接关闭
            hideAd();
            if (closeListener != null) {
                closeListener.onClose();
            }
        } else {
            // 先检查登录状态
            loadIfLoggedIn();
        }
    }

    /**
     * 获取广告内容容器
     * 用于将广告View添加到容器中
     *
     * @return 广告内容容器
     */
    public ViewGroup getAdContentContainer() {
        // Also passed to AdHelper by each load method, so views added by the caller share this
        // container with the SDK's ad views.
        return contentContainer;
    }

    /**
     * 显示关闭按钮
     */
    public void showCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏关闭按钮
     */
    public void hideCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(GONE);
        }
    }

    /**
     * 设置关闭按钮背景
     *
     * @param color 颜色值
     */
    public void setCloseButtonBackground(int color) {
        if (closeButton != null) {
            closeButton.setBackgroundColor(color);
        }
    }

    /**
     * 设置关闭按钮图标
     *
     * @param resId 图标资源ID
     */
    public void setCloseButtonIcon(int resId) {
        if (closeButton != null) {
            closeButton.setImageResource(resId);
        }
    }

    /**
     * dp转px
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // For example, 32 dp at density 2.75 gives Math.round(88.0) = 88 px, and 4 dp gives 11 px.
        return Math.round(dp * density);
    }

    /**
     * 设置是否可以直接关闭
     *
     * @param canClose true-可以直接关闭，false-点击关闭时先检查登录状态
     */
    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
    }

    /**
     * 设置关闭监听器
     *
     * @param listener 关闭监听器
     */
    public void setOnCloseListener(CloseListener listener) {
        // Only one listener is held, and setting a new one replaces the old one.
        this.closeListener = listener;
    }

    /**
     * 隐藏广告
     * 移除内容并隐藏关闭按钮
     */
    public void hideAd() {
        // Besides hiding the view, this removes the ad views and hides the close button, so showAd
        // alone cannot bring the ad back and a new load is needed.
        setVisibility(GONE);
        if (contentContainer != null) {
            contentContainer.removeAllViews();
        }
        hideCloseButton();
    }

    /**
     * 显示广告
     */
    public void showAd() {
        setVisibility(VISIBLE);
    }

    // ==================== 便捷加载方法 ====================

    /**
     * 加载横幅广告（默认开启自动刷新）
     *
     * @param codeId 广告位ID
     */
    public void loadAd(String codeId) {
        // Uses a null listener and autoRefresh true, so events only update this view.
        loadAd(codeId, null);
    }

    /**
     * 加载横幅广告（默认开启自动刷新）
     *
     * @param codeId   广告位ID
     * @param listener 广告事件回调
     */
    public void loadAd(String codeId, AdListener listener) {
        loadAd(codeId, true, listener);
    }

    /**
     * 加载横幅广告
     *
     * @param codeId      广告位ID
     * @param autoRefresh 是否自动刷新
     * @param listener    广告事件回调
     */
    public void loadAd(String codeId, boolean autoRefresh, AdListener listener) {
        // The callback field is shared by all load methods and read each time an event fires, so a
        // later load also redirects events from an ad loaded earlier to the new listener.
        this.callback = listener;
        // 使用内容容器作为广告目标容器
        AdHelper.getInstance(getContext())
                .banner(codeId, contentContainer)
                .setListener(new AdListener() {
                    @Override
                    public void onAdLoad(Object ad) {
                        // The view and close button become visible only once an ad has loaded, so
                        // an ad that never loads leaves no empty frame or stray button.
                        showAd();
                        showCloseButton();
                        if (callback != null) callback.onAdLoad(ad);
                    }

                    @Override
                    public void onAdShow() {
                        if (callback != null) callback.onAdShow();
                    }

                    @Override
                    public void onAdClick() {
                        if (callback != null) callback.onAdClick();
                    }

                    @Override
                    public void onAdSkip(String codeId) {
                        // Skip, close and error all clear the container and hide the whole view
                        // before the caller is told.
                        hideAd();
                        if (callback != null) callback.onAdSkip(codeId);
                    }

                    @Override
                    public void onAdClose() {
                        hideAd();
                        if (callback != null) callback.onAdClose();
                    }

                    @Override
                    public void onError(int code, String message) {
                        hideAd();
                        if (callback != null) callback.onError(code, message);
                    }
                })
                .load();
    }

    /**
     * 加载Draw信息流广告（可设置内容尺寸）
     *
     * @param codeId   广告位ID
     * @param width    内容宽度
     * @param height   内容高度
     */
    public void loadSizedAd(String codeId, int width, int height) {
        // Defaults in this chain are a null listener, count 1, muted false and autoPlay true.
        loadSizedAdWithListener(codeId, width, height, null);
    }

    /**
     * 加载Draw信息流广告（带监听器）
     *
     * @param codeId   广告位ID
     * @param width    内容宽度
     * @param height   内容高度
     * @param listener 广告事件回调
     */
    public void loadSizedAdWithListener(String codeId, int width, int height, AdListener listener) {
        loadSizedAdWithCount(codeId, width, height, 1, false, listener);
    }

    /**
     * 加载Draw信息流广告（可设置数量和静音）
     *
     * @param codeId   广告位ID
     * @param width    内容宽度
     * @param height   内容高度
     * @param count    广告数量
     * @param muted    是否静音
     * @param listener 广告事件回调
     */
    public void loadSizedAdWithCount(String codeId, int width, int height, int count, boolean muted, AdListener listener) {
        loadSizedAdFull(codeId, width, height, count, muted, true, listener);
    }

    /**
     * 加载Draw信息流广告（完整控制）
     *
     * @param codeId   广告位ID
     * @param width    内容宽度
     * @param height   内容高度
     * @param count    广告数量
     * @param muted    是否静音
     * @param autoPlay 是否自动播放
     * @param listener 广告事件回调
     */
    public void loadSizedAdFull(String codeId, int width, int height, int count, boolean muted, boolean autoPlay, AdListener listener) {
        this.callback = listener;
        // Unlike banner loading, the draw request passes the size, count and mute flag to AdHelper
        // before setting the listener and calling load.
        AdHelper.getInstance(getContext())
                .draw(codeId, contentContainer)
                .setSize(width, height)
                .setCount(count)
                .setMuted(muted)
                .setListener(new AdListener() {
                    @Override
                    public void onAdLoad(Object ad) {
                        showAd();
                        showCloseButton();
                        if (callback != null) callback.onAdLoad(ad);
                    }

                    @Override
                    public void onAdShow() {
                        if (callback != null) callback.onAdShow();
                    }

                    @Override
                    public void onAdClick() {
                        if (callback != null) callback.onAdClick();
                    }

                    @Override
                    public void onAdSkip(String codeId) {
                        hideAd();
                        if (callback != null) callback.onAdSkip(codeId);
                    }

                    @Override
                    public void onAdClose() {
                        hideAd();
                        if (callback != null) callback.onAdClose();
                    }

                    @Override
                    public void onError(int code, String message) {
                        hideAd();
                        if (callback != null) callback.onError(code, message);
                    }
                })
                .load();
    }

    /**
     * 加载原生信息流广告
     *
     * @param codeId 广告位ID
     */
    public void loadNativeAd(String codeId) {
        loadNativeAd(codeId, null);
    }

    /**
     * 加载原生信息流广告（带监听器）
     *
     * @param codeId   广告位ID
     * @param listener 广告事件回调
     */
    public void loadNativeAd(String codeId, AdListener listener) {
        // Native feed ads default to muted true, while the draw chain above defaults to muted
        // false.
        loadNativeAdFull(codeId, true, listener);
    }

    /**
     * 加载原生信息流广告（完整控制）
     *
     * @param codeId 广告位ID
     * @param muted  是否静音
     * @param listener 广告事件回调
     */
    public void loadNativeAdFull(String codeId, boolean muted, AdListener listener) {
        this.callback = listener;
        AdHelper.getInstance(getContext())
                .feed(codeId, contentContainer)
                .setMuted(muted)
                .setListener(new AdListener() {
                    @Override
                    public void onAdLoad(Object ad) {
                        showAd();
                        showCloseButton();
                        if (callback != null) callback.onAdLoad(ad);
                    }

                    @Override
                    public void onAdShow() {
                        if (callback != null) callback.onAdShow();
                    }

                    @Override
                    public void onAdClick() {
                        if (callback != null) callback.onAdClick();
                    }

                    @Override
                    public void onAdSkip(String codeId) {
                        hideAd();
                        if (callback != null) callback.onAdSkip(codeId);
                    }

                    @Override
                    public void onAdClose() {
                        hideAd();
                        if (callback != null) callback.onAdClose();
                    }

                    @Override
                    public void onError(int code, String message) {
                        hideAd();
                        if (callback != null) callback.onError(code, message);
                    }
                })
                .load();
    }

    /**
     * 预加载广告
     *
     * @param codeId 广告位ID
     */
    public void preloadAd(String codeId) {
        // Preloading does not change this view, its visibility or the stored callback.
        AdHelper.getInstance(getContext()).preload(codeId);
    }

    private void loadIfLoggedIn() {
        // 1. 获取 Activity
        Context context = getContext();
        // The pattern match needs an Activity context; if the view was created with any other
        // context, such as an application context, a close click does nothing.
        if (!(context instanceof Activity activity)) return;

        // 2. 检查登录状态
        if (!TokenManager.getInstance(context).isLoggedIn()) {
            // A user who is not logged in is sent to the login screen, and the ad stays on screen.
            LoginHelper.startLogin(activity);
            return;
        }

        // 3. 校验后在主线程处理结果
        adLoader.checkLogin((ok, msg) -> postLoginResult(activity, ok, msg));
    }

    private void postLoginResult(Activity activity, boolean ok, String msg) {
        // View.post queues the handler on the UI thread, and msg is dropped here.
        post(() -> handleLoginResult(ok, activity));
    }

    private void handleLoginResult(boolean ok, Activity activity) {
        // A failed check is handled like a direct close: the ad is hidden and closeListener is
        // notified.
        if (!ok) {
            hideAd();
            if (closeListener != null) closeListener.onClose();
        } else {
            // On success the ad stays visible, and the member center opens only if
            // LoginHelper.runIfMember runs the action.
            LoginHelper.runIfMember(activity, () -> openMemberCenter(activity));
        }
    }

    private static void openMemberCenter(Activity activity) {
        Intent intent = new Intent(activity, MemberCenterActivity.class);
        activity.startActivity(intent);
    }
}
