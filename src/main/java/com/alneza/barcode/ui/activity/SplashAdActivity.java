/*
 * Launch screen that shows a splash ad before handing off to MainActivity. It proceeds only if
 * privacy consent has been given and the ad SDK's manager is available. While the ad loads, an
 * entry animation on the progress container is followed by a 3.5 s progress count from 0 to 100%.
 * When the ad renders, the logo and progress views are hidden and the ad is drawn into the splash
 * container. Load or render failure, ad close and returning from the background all route to
 * goMain, whose finished flag lets only the first of these start MainActivity.
 */
package com.alneza.barcode.ui.activity;

import listener.AdListener;
import ad.helper.AdHelper;
import privacy.PrivacyConsent;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.alneza.ad.AdLibrary;
import com.alneza.barcode.R;

/**
 * 经典开屏广告页面
 */
public class SplashAdActivity extends AppCompatActivity {
    private static final String TAG = "SplashAdActivityTAG";
    /**
     * 开屏广告超时时间 - 3.5秒
     */
    private static final long SPLASH_TIMEOUT_MS = 3500;

    /**
     * Set only once the ad renders; onDestroy uses it to destroy the ad's mediation manager.
     */
    private CSJSplashAd mCsjSplashAd;

    /**
     * 根容器 —— SplashView 容器
     */
    private FrameLayout mSplashContainer;

    LinearLayout progressContainer;
    private LinearLayout ll_logo;
    /**
     * Set in onStop, so if the activity returns to the foreground after being stopped (home
     * pressed, or an ad click opening another screen), onResume jumps to MainActivity instead of
     * continuing the splash.
     */
    private boolean mForceGoMain = false;
    /**
     * Makes goMain start MainActivity and finish this activity at most once.
     */
    private boolean finished = false;
    private boolean fallbackTried = false;

    private ProgressBar mProgressBar;
    private TextView mProgressText;
    /**
     * Created in startProgressAnimation; goMain and onDestroy cancel it.
     */
    private ObjectAnimator mProgressAnimator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);

        // 同意隐私协议后才允许初始化联盟广告
        if (!PrivacyConsent.hasAgreed(this)) {
            // Without consent no ad SDK call is made and no views are looked up; goMain copes with
            // the still-null progress fields.
            goMain();
            return;
        }

        // 根容器-SplashView容器
        mSplashContainer = findViewById(R.id.splash_container);
        ll_logo = findViewById(R.id.ll_logo);

        initProgressBar();

        // Logging only; the branch below depends on TTAdSdk.getAdManager(), not on this value.
        Log.e(TAG, "isReady:" + AdLibrary.isReady());

        // A null ad manager means no ad loader can be created, so the user goes straight to the
        // main screen.
        if (TTAdSdk.getAdManager() != null) {
            loadSplashAd(this);
        } else {
            Log.e(TAG, "SDK未初始化");
            goMain();
        }
    }

    private void goMain() {
        // Load failure, render failure, ad close and onResume after a stop can all reach here; the
        // first call wins and later ones return immediately.
        if (finished) return;
        finished = true;
        
        // 停止进度条动画
        if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
            mProgressAnimator.cancel();
        }
        
        // The bar is forced to 100% just before leaving, so an early exit still ends on a full
        // bar.
        if (mProgressBar != null) {
            mProgressBar.setProgress(100);
        }
        
        if (mProgressText != null) {
            mProgressText.setText("加载中 100%");
        }
        
        // finish() takes the splash off the back stack, so pressing back in MainActivity does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 初始化动画效果
     */
    private void initAnimations() {
        // 初始化进度条容器动画
        progressContainer = findViewById(R.id.progress_container);
        // The progress count is started only from this animation's end callback, so if the
        // container id is absent the bar stays at 0 until goMain sets it to 100.
        if (progressContainer != null) {
            Animation progressAnim = AnimationUtils.loadAnimation(this, R.anim.anim_progress_container);
            progressContainer.startAnimation(progressAnim);
            
            // 设置动画监听器，动画结束后开始进度条动画
            progressAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 确保动画结束后保持可见状态
                    progressContainer.setAlpha(1f);
                    // 动画结束后开始进度条进度动画
                    startProgressAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        // 初始化进度文字动画
        if (mProgressText != null) {
            // The text entry animation runs independently of the container's; its end only
            // restores full opacity and visibility.
            Animation textAnim = AnimationUtils.loadAnimation(this, R.anim.anim_progress_text);
            mProgressText.startAnimation(textAnim);
            
            // 设置文字动画监听器，确保动画结束后保持可见
            textAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // 确保动画结束后保持可见状态，不消失
                    mProgressText.setAlpha(1f);
                    mProgressText.setVisibility(android.view.View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * 初始化进度条
     */
    private void initProgressBar() {
        mProgressBar = findViewById(R.id.splash_progress_bar);
        mProgressText = findViewById(R.id.splash_progress_text);
        
        if (mProgressBar != null) {
            // Starts from an empty bar; startProgressAnimation resets it to 0 again before
            // counting up.
            mProgressBar.setProgress(0);
        }
        
        // 初始化动画效果
        initAnimations();
    }

    /**
     * 启动进度条动画
     */
    private void startProgressAnimation() {
        // 如果initProgressBar没有被调用，确保mProgressBar不为null
        if (mProgressBar == null) {
            mProgressBar = findViewById(R.id.splash_progress_bar);
        }
        if (mProgressText == null) {
            mProgressText = findViewById(R.id.splash_progress_text);
        }
        
        // With no bar there is nothing to animate, so no animator is created and the later cancel
        // checks find it null.
        if (mProgressBar == null) return;
        
        // 重置进度为0
        mProgressBar.setProgress(0);
        
        // 创建进度条动画
        mProgressAnimator = ObjectAnimator.ofInt(mProgressBar, "progress", 0, 100);
        // The duration equals the ad load timeout, so the bar reaches 100% at about the moment the
        // load request times out.
        mProgressAnimator.setDuration(SPLASH_TIMEOUT_MS);
        // Accelerate-decelerate easing makes the count move slowly at both ends and fastest around
        // 50%.
        mProgressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        
        // 显示进度文字
        if (mProgressText != null) {
            mProgressText.setVisibility(android.view.View.VISIBLE);
            mProgressText.setAlpha(1f);
            mProgressText.setText("加载中 0%");
            
            // 设置进度文字动画
            mProgressAnimator.addUpdateListener(animation -> {
                // ofInt produces Integer values, which this cast unboxes.
                int progress = (int) animation.getAnimatedValue();
                mProgressText.setText("加载中 " + progress + "%");
                
                // 添加闪烁效果
                if (progress > 90) {
                    // Above 90% the text pulses: alpha = 0.7 + 0.3·sin(t/100) swings between 0.4
                    // (sin = −1) and 1.0 (sin = 1), with a period of about 628 ms, sampled on each
                    // animator frame.
                    float alpha = 0.7f + 0.3f * (float) Math.sin(System.currentTimeMillis() / 100.0);
                    mProgressText.setAlpha(alpha);
                } else {
                    mProgressText.setAlpha(1f);
                }
            });
        }
        
        // 进度条样式动画
        Animation progressAnim = AnimationUtils.loadAnimation(this, R.anim.anim_progress_bar);
        // This view Animation only styles the bar; the ObjectAnimator started next changes its
        // progress value.
        mProgressBar.startAnimation(progressAnim);
        
        // 开始进度动画
        mProgressAnimator.start();
    }

    /**
     * 创建开屏广告请求参数AdSlot
     */
    private AdSlot buildSplashAdslot(String id) {
        getResources().getDisplayMetrics();
        // Asks for creatives sized for a 1080x1920 portrait screen, whatever the device's actual
        // metrics are.
        return new AdSlot.Builder()
                .setCodeId(id)
                .setImageAcceptedSize(1080, 1920)
                .build();
    }

    /**
     * 加载全屏视频广告，展示后或出错时进入主页
     */
    private void loadAdHelper() {
        AdHelper.getInstance(this).interstitial("YOUR_FULLSCREEN_AD_CODE_ID").setListener(new AdListener() {
            @Override
            public void onAdDismiss(String message) {
                goMain();
            }

            @Override
            public void onAdLoad(Object ad) {
                if (ad instanceof TTFullScreenVideoAd) {
                    ((TTFullScreenVideoAd) ad).showFullScreenVideoAd(SplashAdActivity.this);
                }
            }

            @Override
            public void onError(int code, String message) {
                goMain();
            }
        }).load();
    }

    private void loadSplashAd(Activity activity) {
        // The request built from this code id gets SPLASH_TIMEOUT_MS (3500) as its int timeout,
        // matching the progress bar's duration.
        loadSplashAdWithCodeId(activity, "YOUR_SPLASH_AD_CODE_ID");
    }

    /**
     * 加载开屏广告
     *
     * @param activity 需要Activity来初始化穿山甲广告
     */
    private void loadSplashAdWithCodeId(Activity activity, String id) {
        // 1、创建TTAdNative对象，用于调用广告请求接口
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // 2、调用loadSplashAd方法，传入广告请求参数AdSlot和开屏广告监听器CSJSplashAdListener，请求开屏广告
        mTTAdNative.loadSplashAd(buildSplashAdslot(id), new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                // Nothing is shown on load; display waits for onSplashRenderSuccess.
                Log.d(TAG, "splash load success with ad");
                // 此时开屏数据已加载完成，等待渲染成功后再展示
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                // The log line after goMain still runs, because finish() does not interrupt the
                // current callback.
                goMain();
                Log.d(TAG, "splash load fail, errCode: " + error.getCode() + ", errMsg: " + error.getMsg());
                // 开屏广告加载失败，直接进入主页
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                Log.d(TAG, "splash render success");
                mCsjSplashAd = ad;
                // The logo and progress views are hidden so the ad has the screen to itself.
                progressContainer.setVisibility(View.GONE);
                ll_logo.setVisibility(View.GONE);
                // 开屏广告渲染成功，展示开屏广告
                showSplashAd(ad, mSplashContainer);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                // A render failure after a successful load also ends the splash.
                Log.d(TAG, "splash render fail, errCode: " + error.getCode() + ", errMsg: " + error.getMsg());
                // 开屏广告渲染失败，直接进入主页
                goMain();
            }
        }, (int) SPLASH_TIMEOUT_MS);
    }

    /**
     * 显示开屏
     *
     * @param csjSplashAd    csj开屏广告对象
     * @param splashContainer 开屏广告容器
     */
    private void showSplashAd(CSJSplashAd csjSplashAd, FrameLayout splashContainer) {
        // If either is null nothing is shown, and then no close callback will call goMain.
        if (csjSplashAd == null || splashContainer == null) {
            return;
        }
        csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                Log.d(TAG, "splash show");
                // 开屏广告展示
                if (ad.getMediationManager() != null) {
                    MediationAdEcpmInfo ecpmInfo = ad.getMediationManager().getShowEcpm();
                    if (ecpmInfo != null) {
                        Log.d(TAG, "展示广告信息 - ecpm: " + ecpmInfo.getEcpm() + ", sdkName: " + ecpmInfo.getSdkName() + ", slotId: " + ecpmInfo.getSlotId());
                    }
                }
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                // 开屏广告点击
                Log.d(TAG, "splash click");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                // 1.点击跳过，2.倒计时结束，3.点击跳转
                if (closeType == 1) {
                    Log.d(TAG, "开屏广告点击跳过");
                } else if (closeType == 2) {
                    Log.d(TAG, "开屏广告倒计时结束");
                } else if (closeType == 3) {
                    Log.d(TAG, "点击跳转");
                }
                // 无论哪种关闭状态（包括点击广告），都跳转到MainActivity
                goMain();
            }
        });

        // Draws the ad into the container; onSplashAdClose above is the normal exit from this
        // screen.
        csjSplashAd.showSplashView(splashContainer);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // 清理动画资源
        if (mProgressAnimator != null) {
            // Cancelling stops the update listener from writing to views of a destroyed activity.
            mProgressAnimator.cancel();
            mProgressAnimator = null;
        }
        
        // 清理广告资源
        if (mCsjSplashAd != null && mCsjSplashAd.getMediationManager() != null) {
            // Releases the mediated ad held since render success; if no ad rendered, mCsjSplashAd
            // is null and nothing is destroyed.
            mCsjSplashAd.getMediationManager().destroy();
        }
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
    }

    @Override
    protected void onResume() {
        // 从后台返回后直接进入主页
        if (mForceGoMain) {
            // Checked before super.onResume so the jump happens as soon as the activity comes
            // back; on the first launch onStop has not run, so the flag is false.
            goMain();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop marks the next resume as a direct exit to the main screen.
        mForceGoMain = true;
    }
}
