/*
 * Shows a full-screen native ad in its own activity and closes itself when the ad is finished,
 * closed or fails. Callers go through start, which drops requests with a null activity or a
 * missing or empty ad code and passes the code, ad type and preload flag as extras. onCreate reads
 * those extras before loadAdSettings uses the code. The layout close button, the container's close
 * listener, the back key and the ad's finish, close and error callbacks each call finish.
 */
package com.alneza.barcode.ui.activity;

import listener.AdListener;

import ad.helper.AdHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alneza.barcode.R;
import com.alneza.barcode.ad.view.AdContainerView;

/**
 * 插屏广告Activity
 */
public class InterstitialAdActivity extends AppCompatActivity {
    private static final String TAG = "InterstitialAdActivity";
    
    /**
     * Intent extra keys shared by start and loadAdParams; both sides must use the same strings.
     */
    public static final String EXTRA_AD_CODE_ID = "ad_code_id";
    public static final String EXTRA_AD_TYPE = "ad_type";
    public static final String EXTRA_USE_PRELOAD = "use_preload";
    
    private FrameLayout adContainer;
    private Button btnClose;
    private String codeId;
    private String adType;
    /**
     * Starts as true and stays true when the intent is null or has no preload extra.
     */
    private boolean usePreload = true;
    private AdContainerView adContainerView;
    /**
     * 启动插屏广告页面
     */
    public static void start(Activity activity, String codeId) {
        // Uses "interstitial" as the ad type and turns preloading on.
        start(activity, codeId, "interstitial", true);
    }
    
    /**
     * 启动插屏广告页面
     */
    public static void start(Activity activity, String codeId, String adType, boolean usePreload) {
        // Invalid requests are ignored silently, and no activity is started.
        if (activity == null || codeId == null || codeId.isEmpty()) {
            return;
        }
        
        Intent intent = new Intent(activity, InterstitialAdActivity.class);
        intent.putExtra(EXTRA_AD_CODE_ID, codeId);
        intent.putExtra(EXTRA_AD_TYPE, adType);
        intent.putExtra(EXTRA_USE_PRELOAD, usePreload);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interstitial_ad);
        
        initViews();
        loadAdParams();
        setupCloseButton();
        // loadAdSettings must follow loadAdParams, because it passes codeId, which loadAdParams
        // sets from the intent.
        loadAdSettings();
    }
    
    private void initViews() {
        adContainer = findViewById(R.id.ad_frame);
        btnClose = findViewById(R.id.btn_close);
        adContainerView = findViewById(R.id.ad_container);
    }
    
    private void loadAdParams() {
        Intent intent = getIntent();
        if (intent != null) {
            // These stay null when the extras are missing; start always supplies them, but a
            // direct launch might not.
            codeId = intent.getStringExtra(EXTRA_AD_CODE_ID);
            adType = intent.getStringExtra(EXTRA_AD_TYPE);
            usePreload = intent.getBooleanExtra(EXTRA_USE_PRELOAD, true);
        }
    }
    
    private void setupCloseButton() {
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the page straight away, whatever state the ad is in.
                    finish();
                }
            });
            
            bringCloseButtonToFront();
        }
    }

    private void bringCloseButtonToFront() {
    }

    private void loadAd() {
        if (codeId == null || codeId.isEmpty()) {
            finish();
            return;
        }

        AdHelper.getInstance(this).interstitial(codeId).setUsePreload(usePreload).setListener(new AdListener() {
            @Override
            public void onAdFinish(String msg) {
                finish();
            }

            @Override
            public void onAdClose() {
                finish();
            }

            @Override
            public void onAdLoad(Object data) {
                // 将加载到的广告视图铺满容器
                if (data instanceof View) {
                    View adView = (View) data;
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    adContainer.addView(adView, params);
                    bringCloseButtonToFront();
                }
            }

            @Override
            public void onAdShow() {
                bringCloseButtonToFront();
            }

            @Override
            public void onError(int code, String errMsg) {
                finish();
            }
        }).load();
    }

    private void loadAdSettings() {

        Log.d("QRCodeGenerate", "开始加载广告设置");

        // 设置关闭监听器
        adContainerView.setCanClose(true);
        adContainerView.showCloseButton();
        adContainerView.setOnCloseListener(new  AdContainerView.CloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });

        // Loads the native ad into the container with the code from the intent. Only the finish,
        // close and error callbacks end the activity; the load, show and click callbacks just pass
        // to the interface defaults.
        adContainerView.loadNativeAdFull(codeId,true,new AdListener() {
            @Override
            public void onAdFinish(String msg) {
                AdListener.super.onAdFinish(msg);
                finish();
            }

            @Override
            public void onAdClick() {
                /* 广告点击 */
                AdListener.super.onAdClick();
            }

            @Override
            public void onAdClose() {
                /* 广告关闭 */
                AdListener.super.onAdClose();
                finish();
            }

            @Override
            public void onAdLoad(Object data) {
                /* 广告加载成功 */
                AdListener.super.onAdLoad(data);

            }

            @Override
            public void onAdShow() {
                /* 广告显示 */
                AdListener.super.onAdShow();

            }

            @Override
            public void onError(int code, String errMsg) {
                /* 广告错误 */
                AdListener.super.onError(code, errMsg);
                finish();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        // 返回键直接关闭页面
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理资源
        if (adContainer != null) {
            // Removes any views added to the ad frame when the activity is destroyed.
            adContainer.removeAllViews();
        }
    }
}
