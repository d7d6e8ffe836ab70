/*
 * Shows the privacy policy page in a WebView under a toolbar whose back arrow finishes the screen.
 * The "from_dialog" extra decides whether agree and reject handlers are attached; they finish with
 * RESULT_OK or RESULT_CANCELED for the caller. In both cases the buttons are set to GONE. Back
 * presses step through the WebView history before leaving, and the WebView is destroyed with the
 * activity.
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

/**
 * 隐私政策页面
 * 显示隐私协议内容，供用户查看
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private MaterialButton btnAgree;
    private MaterialButton btnReject;
    private boolean fromDialog = false;  // 是否从弹窗跳转过来

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        
        // 检查来源：是否从弹窗跳转
        fromDialog = getIntent().getBooleanExtra("from_dialog", false);

        initToolbar();
        initWebView();
        initButtons();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("隐私政策");
        // The theme argument lets theme-dependent color resources resolve against this activity's
        // theme.
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title, getTheme()));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        }

        // Handles the arrow directly, so up navigation only finishes this activity instead of
        // going through the options menu.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * 初始化按钮
     */
    private void initButtons() {
        btnAgree = findViewById(R.id.btn_agree);
        btnReject = findViewById(R.id.btn_reject);
        
        if (fromDialog) {
            // 从弹窗跳转过来：按钮保持隐藏，但设置"同意"和"不同意"的点击事件
            btnAgree.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
            
            btnAgree.setOnClickListener(v -> {
                // 用户同意，返回 RESULT_OK
                setResult(RESULT_OK);
                finish();
            });
            
            btnReject.setOnClickListener(v -> {
                // 用户不同意，返回 RESULT_CANCELED
                setResult(RESULT_CANCELED);
                finish();
            });
        } else {
            // 非弹窗来源：隐藏按钮，只用于查看
            btnAgree.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
        }
    }

    private void initWebView() {
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);

        WebSettings settings = webView.getSettings();
        // Scripts stay off, so the policy page is shown as static markup.
        settings.setJavaScriptEnabled(false);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // Wide viewport together with overview mode scales a desktop-width page to fit the screen
        // width on load.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar once loading ends, even if a final progress value of 100 never
                // reaches the chrome client.
                progressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any value under 100 shows the bar; for example, 40 shows it and 100 hides it.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });

        // 加载隐私政策页面
        String url = "http://privacy.example/static/apps/qr_app/privacy_policy.html";
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
