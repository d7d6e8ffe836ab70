/*
 * Drives sign-in and logout through Robolectric. A login screen's result intent carries a
 * LoginResultVO whose access token must equal the one TokenManager holds, and a fresh
 * UserProfileActivity must then show that user. WeChat sign-in passes through WXEntryActivity,
 * while QQ sign-in returns directly. setUp clears the shared TokenManager so that no test starts
 * signed in.
 */
package com.alneza.barcode.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.alneza.barcode.R;
import com.alneza.barcode.TestSupport;
import com.alneza.barcode.auth.model.LoginResultVO;
import com.alneza.barcode.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.auth.AuthService;
import backend.BackendServer;
import token.TokenManager;

/** Sign-in with WeChat and QQ from the login screen, the profile screen, and logout in settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {
    private Application app;
    private TokenManager tokens;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // The shared TokenManager is cleared so that tokens from one test do not carry into the
        // next.
        tokens = TokenManager.getInstance(app);
        tokens.clear();
    }

    /** Ticks the agreement box, taps a sign-in button and returns the result the screen handed back. */
    private LoginResultVO signIn(int button, boolean viaWeChat) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first click ticks the agreement box. Without it the sign-in is refused, as
        // signInIsRefusedWithoutTheAgreementTicked shows.
        login.findViewById(R.id.W3).performClick();
        login.findViewById(button).performClick();
        if (viaWeChat) {
            // The WeChat button starts WXEntryActivity, and creating that activity from the same
            // intent completes the WeChat step. QQ sign-in needs no such hop.
            Intent back = shadowOf(app).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), back.getComponent().getClassName());
            Robolectric.buildActivity(WXEntryActivity.class, back).create();
        }
        // Sign-in completes asynchronously, so the result intent is read only once the login
        // screen is finishing.
        waitFor(login::isFinishing);
        LoginResultVO result = (LoginResultVO) shadowOf(login).getResultIntent().getSerializableExtra("loginResult");
        assertEquals(result.getTokenPair().getAccessToken(), tokens.getAccessToken());

        // A newly built profile screen must show the nickname and user number from the returned
        // result.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals(result.getNickname(), text(profile, R.id.zc));
        assertEquals(result.getUserNumber(), text(profile, R.id.Ac));
        return result;
    }

    @Test
    public void weChatSignInEndsLoggedInAndTheProfileShowsTheUser() throws Exception {
        assertEquals("微信用户user", signIn(R.id.f3, true).getNickname());
    }

    @Test
    public void qqSignInEndsLoggedInAndTheProfileShowsTheUser() throws Exception {
        assertTrue(signIn(R.id.R1, false).getNickname().startsWith("QQ用户"));
    }

    @Test
    public void signInIsRefusedWithoutTheAgreementTicked() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.f3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先阅读并同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(tokens.isLoggedIn());
    }

    @Test
    public void logoutClearsTheTokenHereAndOnTheServer() throws Exception {
        // The inherited signIn(String) yields a session whose tokens are put back after logout, to
        // check that the server has ended them.
        BackendServer.Login session = signIn("wx-erin");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);
        assertFalse(tokens.isLoggedIn());
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());

        // Restoring the old session's tokens and logging out again must fail, because the first
        // logout already ended that session on the server. The local state still ends logged out.
        saveTokens(session);
        // A one-slot array lets the anonymous callback hand its message back to the waiting test.
        String[] refused = {null};
        new AuthService(app).logout(new AuthService.AuthCallback() {
            @Override
            public void onFailure(String message) {
                refused[0] = message;
            }
        });
        waitFor(() -> refused[0] != null);
        assertFalse(tokens.isLoggedIn());
    }
}
