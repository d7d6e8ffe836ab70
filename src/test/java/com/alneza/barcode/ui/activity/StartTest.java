/*
 * Follows starts of the app through the StartApp helper: launcher, consent dialog, splash ad
 * activity and main screen. firstStartToMain agrees in the dialog and steps through each screen.
 * The tests check what agreeing records: consent, a UMConfigure preInit call and the muted splash
 * ad. They also check the interstitial page MainActivity opens, the two pages of the bottom
 * navigation, a second start without the dialog, the dialog's links, every home card's target
 * screen, and that AppGuard accepts only the real application.
 */
package com.alneza.barcode.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.alneza.ad.config.AdConfig;
import com.alneza.ad.config.AdConstants;
import com.alneza.barcode.R;
import com.alneza.barcode.TestSupport;
import com.alneza.barcode.StartApp;
import com.alneza.barcode.point.PointCenterActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import guard.AppGuard;
import privacy.PrivacyConsent;

/** From the launcher through consent and the splash to the main screen and its home cards. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    /**
     * Returns null when no dialog is showing, which lets a test assert that consent is not asked
     * again.
     */
    private static Dialog consentDialog() {
        StartApp.idle(600);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** First start: consent dialog, agree, splash, main screen. */
    private static Activity firstStartToMain() {
        Activity welcome = StartApp.launch();
        consentDialog().findViewById(R.id.privacy_agree).performClick();
        // The splash must follow the agreement; main follows once StartApp.next is given 4000 on
        // the splash.
        Activity splash = StartApp.next(welcome, 100);
        assertTrue(splash instanceof SplashAdActivity);
        return StartApp.next(splash, 4000);
    }

    @Test
    public void firstStartAsksConsentThenSecondStartSkipsIt() {
        Context app = ApplicationProvider.getApplicationContext();
        // Consent is not yet stored at the start of the test, so the dialog is expected.
        assertFalse(PrivacyConsent.hasAgreed(app));
        // UMConfigure.CALLS records calls made to it; it is cleared so that only this start's
        // calls are checked.
        UMConfigure.CALLS.clear();
        Activity main = firstStartToMain();
        assertTrue(PrivacyConsent.hasAgreed(app));
        assertTrue(UMConfigure.CALLS.stream().anyMatch(c -> c.startsWith("preInit ")));
        // The app's default of muted ads also covers the splash ad, which it names no type setting for.
        assertTrue(AdConfig.getInstance().getTypeMuted(AdConstants.AdType.SPLASH));
        assertTrue(main instanceof MainActivity);
        // MainActivity opens the interstitial page as soon as it appears.
        assertEquals(InterstitialAdActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        BottomNavigationView nav = main.findViewById(R.id.h);
        // Two menu items; page 0 holds the home cards and page 1 holds the nickname field.
        assertEquals(2, nav.getMenu().size());
        assertNotNull(page(main, 0).findViewById(R.id.P3));
        nav.setSelectedItemId(R.id.s7);
        StartApp.idle(300);
        TextView nickname = page(main, 1).findViewById(R.id.zc);
        assertTrue(nickname.isShown());
        // No sign-in happens in this test, so page 1 shows the login prompt.
        assertEquals("点击登录", nickname.getText().toString());

        Activity welcome = StartApp.launch();
        assertNull(consentDialog());
        // With consent stored, the second launch shows no dialog and moves to the splash with 0
        // passed to next.
        assertTrue(StartApp.next(welcome, 0) instanceof SplashAdActivity);
    }

    private static View page(Activity main, int position) {
        // The fragments are looked up by the tags "f0" and "f1".
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    @Test
    public void consentDialogLinksOpenTheTermsAndStayOpen() {
        Activity welcome = StartApp.launch();
        Dialog dialog = consentDialog();
        dialog.findViewById(R.id.privacy_user_agreement).performClick();
        Intent agreement = shadowOf(welcome).getNextStartedActivity();
        dialog.findViewById(R.id.privacy_policy).performClick();
        Intent policy = shadowOf(welcome).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // Only the policy intent is checked for the from_dialog flag; the dialog must stay open
        // and consent must stay unset.
        assertTrue(policy.getBooleanExtra("from_dialog", false));
        assertTrue(dialog.isShowing());
        assertFalse(PrivacyConsent.hasAgreed(welcome));
    }

    @Test
    public void eachHomeCardOpensItsScreen() {
        Activity main = firstStartToMain();
        // Consumes the interstitial intent so that the next call returns the intent started by the
        // card.
        shadowOf(main).getNextStartedActivity(); // the interstitial page MainActivity opens
        // Parallel arrays: card i must open screens[i] with batchTypes[i] as its
        // "initial_barcode_type". Two cards open the batch screen with different types; every
        // other card sends no type.
        int[] cards = {R.id.P3, R.id.N3, R.id.o3, R.id.q3, R.id.p3, R.id.H3, R.id.G3};
        Class<?>[] screens = {ScanActivity.class, QRCodeGenerateActivity.class, BarcodeGenerateActivity.class,
                BatchGenerateActivity.class, BatchGenerateActivity.class, HistoryActivity.class, PointCenterActivity.class};
        String[] batchTypes = {null, null, null, "QR_CODE", "CODE_128", null, null};
        for (int i = 0; i < cards.length; i++) {
            page(main, 0).findViewById(cards[i]).performClick();
            StartApp.idle(300);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(batchTypes[i], intent.getStringExtra("initial_barcode_type"));
            // StartApp.start builds the started activity from the intent, checking that each
            // screen actually opens.
            assertEquals(screens[i], StartApp.start(intent).getClass());
        }
        // The share card wraps an ACTION_SEND intent in a chooser.
        page(main, 0).findViewById(R.id.x2).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
    }

    @Test
    public void guardPassesOnlyThisAppItself() {
        Application app = ApplicationProvider.getApplicationContext();
        // The check passes for the real application and fails when either the package name or the
        // application context differs.
        assertTrue(AppGuard.check(app));
        assertFalse(AppGuard.check(new ContextWrapper(app) {
            @Override public String getPackageName() { return "com.example.repack"; }
        }));
        assertFalse(AppGuard.check(new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return new Application(); }
        }));
    }
}
