/*
 * Shows the bundled user agreement HTML from app assets in a WebView with JavaScript turned off,
 * with a progress bar while it loads. The "from_dialog" extra decides whether agree and reject
 * handlers are attached. When attached, they record consent through PrivacyConsent and return
 * RESULT_OK or RESULT_CANCELED to the caller. Back moves through the WebView's history before
 * closing the screen, and the WebView is destroyed with the activity.
 */
package com.alneza.barcode.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.alneza.barcode.R;

import privacy.PrivacyConsent;

/**
 * 用户协议展示页面
 * 用于显示 HTML 格式的用户协议内容
 */
public class UserAgreementActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    // 协议确认区域
    private MaterialButton btnAgree;
    private MaterialButton btnReject;
    /**
     * Read once in onCreate from the "from_dialog" extra; defaults to false when the extra is
     * absent.
     */
    private boolean fromDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        fromDialog = getIntent().getBooleanExtra("from_dialog", false);

        initToolbar();
        initWebView();
        initButtons();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("用户协议");
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_text, getTheme()));

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Replaces the default up arrow with the app's ic_back drawable; tapping it just
            // finishes the activity.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initWebView() {
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);

        // Zoom works by gesture only, since built-in and on-screen zoom controls are off; wide
        // viewport plus overview mode fits the page width to the screen.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);  // 关闭 JavaScript
        webSettings.setDomStorageEnabled(true);   // 启用 DOM 存储
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        // 设置 WebViewClient 监听页面加载
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is hidden here and also in onProgressChanged at 100, so either callback
                // ends the loading state.
                progressBar.setVisibility(View.GONE);
            }
        });

        // 设置 WebChromeClient 监听加载进度
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any progress below 100 shows the bar again, for example while a link inside the
                // agreement is loading.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // 加载 HTML 文件
        webView.loadUrl("file:///android_asset/user_agreement.html");
    }

    // 初始化协议按钮
    private void initButtons() {
        btnAgree = findViewById(R.id.btn_agree);
        btnReject = findViewById(R.id.btn_reject);

        if (fromDialog) {
            // 从协议弹窗打开：按钮保持隐藏，但设置同意/不同意的处理
            btnAgree.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);

            // Agreeing stores consent as true, the value SplashAdActivity checks through
            // PrivacyConsent.hasAgreed before loading any ad, then returns RESULT_OK.
            btnAgree.setOnClickListener(v -> {
                // 同意隐私协议
                PrivacyConsent.setAgreed(this, true);
                setResult(RESULT_OK);
                finish();
            });

            // Rejecting stores false and returns RESULT_CANCELED so the opener can react.
            btnReject.setOnClickListener(v -> {
                // 不同意：记录并返回取消结果
                PrivacyConsent.setAgreed(this, false);
                setResult(RESULT_CANCELED);
                finish();
            });
        } else {
            // 从其它入口（如设置中心）打开协议：只读模式，不展示任何操作按钮
            btnAgree.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Pages opened from links in the agreement are popped first; back closes the activity only
        // from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is destroyed before super.onDestroy.
            webView.destroy();
        }
        super.onDestroy();
    }
}
