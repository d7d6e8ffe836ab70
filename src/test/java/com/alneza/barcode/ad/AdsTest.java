/*
 * Exercises the app's ad paths under Robolectric: the interstitial page, banners loaded into an
 * AdContainerView directly or from PreloadManager's pool, an interstitial requested after its
 * activity was destroyed, a reward video's callbacks, and the skip for a paying member. setUp
 * empties the token store, starts AdLibrary and builds a plain host activity. Each test then
 * drives the main looper with idle() or TestSupport's waitFor so that queued ad work runs.
 * Listener results are written into one-element arrays, which the anonymous classes can fill and
 * the test can read afterwards.
 */
package com.alneza.barcode.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.alneza.ad.AdLibrary;
import com.alneza.ad.config.AdConstants;
import com.alneza.ad.preload.PreloadManager;
import com.alneza.barcode.R;
import com.alneza.barcode.TestSupport;
import com.alneza.barcode.ad.view.AdContainerView;
import com.alneza.barcode.payment.model.UnifiedOrderRequest;
import com.alneza.barcode.point.RewardAdHelper;
import com.alneza.barcode.ui.activity.InterstitialAdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

import ad.helper.AdHelper;
import api.ApiClient;
import listener.AdListener;
import token.TokenManager;

/** Ads as the app shows them, on the placeholder ad SDK. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends TestSupport {
    /**
     * Application context, shared by the token store, the ad library and the API client.
     */
    private Context context;
    /**
     * Resumed activity that hosts the containers and starts the interstitial page and the reward
     * video.
     */
    private Activity host;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // Emptying the token store means no test inherits a sign-in from another one;
        // vipMemberGetsNoAd signs in on its own.
        TokenManager.getInstance(context).clear();
        // The ad library starts as BarcodeApplication starts it.
        AdLibrary.with(context).appId("YOUR_AD_APP_ID").appName("条形码生成助手").init();
        // setup() runs create, start and resume, so host can take a content view and start
        // activities.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs whatever the init call queued on the main looper before any test starts.
        idle();
    }

    /**
     * Runs the tasks on the main looper that are due now, without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The container is set as host's content view so that it is attached and its children can
     * report isShown().
     */
    private AdContainerView container() {
        AdContainerView view = new AdContainerView(host, null);
        host.setContentView(view);
        return view;
    }

    @Test
    public void interstitialPageShowsAnAdAndItsCloseButtonFinishesIt() {
        // Starting the page only records the intent on the host's shadow, so the page is built by
        // hand from getNextStartedActivity.
        InterstitialAdActivity.start(host, "1", "interstitial", true);
        InterstitialAdActivity page = Robolectric.buildActivity(InterstitialAdActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        AdContainerView ad = page.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(withText(ad.getAdContentContainer(), "AD").isShown());

        // The close button has to finish the page itself; the test checks this through
        // isFinishing().
        page.findViewById(R.id.btn_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void containerGetsABannerThroughAdHelper() {
        AdContainerView view = container();
        // Holds the ad handed to onAdLoad; it stays null if no load arrives before the check.
        Object[] loaded = {null};
        view.loadAd("YOUR_BANNER_AD_CODE_ID", new AdListener() {
            @Override
            public void onAdLoad(Object ad) {
                loaded[0] = ad;
            }
        });
        idle();
        assertTrue(loaded[0] != null);
        assertTrue(withText(view.getAdContentContainer(), "AD").isShown());
    }

    @Test
    public void aPreloadedBannerIsShownInTheContainer() throws Exception {
        // Asks for one banner to be preloaded for host, then polls until the pool reports exactly
        // one available. Only after that is a container created and loaded without a listener.
        PreloadManager.getInstance().startPreload(AdConstants.AdType.BANNER, "YOUR_BANNER_AD_CODE_ID", 1, host);
        waitFor(() -> PreloadManager.getInstance().getAvailableCount(AdConstants.AdType.BANNER, "YOUR_BANNER_AD_CODE_ID") == 1);
        AdContainerView view = container();
        view.loadAd("YOUR_BANNER_AD_CODE_ID");
        idle();
        assertTrue(withText(view.getAdContentContainer(), "AD").isShown());
    }

    @Test
    public void anInterstitialAskedForWithTheAppContextIsNotLoadedOnAClosedScreen() throws Exception {
        // AdHelper is first obtained with an activity that is then destroyed. The later request
        // passes only the application context, and the test expects the "no Activity" error rather
        // than a load on the closed screen.
        ActivityController<Activity> earlier = Robolectric.buildActivity(Activity.class).setup();
        AdHelper.getInstance(earlier.get());
        earlier.pause().stop().destroy();
        String[] heard = {null};
        AdHelper.getInstance(context).interstitial("YOUR_FULLSCREEN_AD_CODE_ID").setListener(new AdListener() {
            @Override
            public void onAdLoad(Object ad) {
                heard[0] = "loaded";
            }

            @Override
            public void onError(int code, String message) {
                heard[0] = message;
            }
        }).load();
        // Waits until either callback has written something, so both a load and an error end the
        // wait.
        waitFor(() -> heard[0] != null);
        assertEquals("无法获取Activity，请确保在Activity中使用", heard[0]);
    }

    @Test
    public void rewardVideoRewardReachesTheCaller() {
        String[] heard = {null, null};
        // onReward is expected to receive the third argument, "1", as its ad code.
        new RewardAdHelper().showRewardAd(host, "YOUR_REWARD_AD_CODE_ID", "1", new RewardAdHelper.RewardCallback() {
            @Override
            public void onReward(String adCode) {
                heard[0] = adCode;
            }

            @Override
            public void onAdClose() {
                heard[1] = "closed";
            }

            @Override
            public void onFailure(String message, String adCode) {
                heard[1] = message;
            }
        });
        idle();
        // Taps the view showing "×" anywhere in host's window to close the video. Afterwards the
        // reward must have arrived, and heard[1] must read "closed" rather than a failure message.
        withText(host.getWindow().getDecorView(), "×").performClick();
        idle();
        assertEquals("1", heard[0]);
        assertEquals("closed", heard[1]);
    }

    @Test
    public void vipMemberGetsNoAd() throws Exception {
        // An order is created through the real payment API client and marked paid on the test
        // server. The skip reason asserted below shows that this makes the account count as a
        // member.
        signIn("wx-vip");
        ApiClient.getInstance(context).getPaymentApi()
                .wxUnifiedOrder(new UnifiedOrderRequest(1L, new BigDecimal("12.00"), "wx")).execute();
        server.setOrderPaid(server.lastOrderNo());

        AdContainerView view = container();
        Object[] heard = {null, null};
        view.loadAd("YOUR_BANNER_AD_CODE_ID", new AdListener() {
            @Override
            public void onAdLoad(Object ad) {
                heard[0] = ad;
            }

            @Override
            public void onAdSkip(String reason) {
                heard[1] = reason;
            }
        });
        // The skip may arrive after network work, so the test polls. No ad may load, the container
        // must be GONE and its content area empty.
        waitFor(() -> heard[1] != null);
        assertNull(heard[0]);
        assertEquals("VIP会员免广告", heard[1]);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(0, view.getAdContentContainer().getChildCount());
    }
}
