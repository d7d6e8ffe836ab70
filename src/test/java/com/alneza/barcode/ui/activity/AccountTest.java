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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.alneza.barcode.R;
import com.alneza.barcode.auth.model.LoginResultVO;
import com.alneza.barcode.auth.model.TokenPair;
import com.alneza.barcode.wxapi.WXEntryActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.auth.AuthService;
import backend.BackendServer;
import token.TokenManager;

/** Sign-in with WeChat and QQ from the login screen, the profile screen, and logout in settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static BackendServer server;
    private Application app;
    private TokenManager tokens;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        tokens = TokenManager.getInstance(app);
        tokens.clear();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Ticks the agreement box, taps a sign-in button and returns the result the screen handed back. */
    private LoginResultVO signIn(int button, boolean viaWeChat) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.W3).performClick();
        login.findViewById(button).performClick();
        if (viaWeChat) {
            Intent back = shadowOf(app).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(), back.getComponent().getClassName());
            Robolectric.buildActivity(WXEntryActivity.class, back).create();
        }
        await(login::isFinishing);
        LoginResultVO result = (LoginResultVO) shadowOf(login).getResultIntent().getSerializableExtra("loginResult");
        assertEquals(result.getTokenPair().getAccessToken(), tokens.getAccessToken());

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
        BackendServer.Login session = server.signIn("wx-erin");
        TokenPair pair = new TokenPair();
        pair.setAccessToken(session.accessToken);
        pair.setRefreshToken(session.refreshToken);
        tokens.saveTokenPair(pair);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(settings::isFinishing);
        assertFalse(tokens.isLoggedIn());
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());

        tokens.saveTokenPair(pair);
        String[] refused = {null};
        new AuthService(app).logout(new AuthService.AuthCallback() {
            @Override
            public void onFailure(String message) {
                refused[0] = message;
            }
        });
        await(() -> refused[0] != null);
        assertFalse(tokens.isLoggedIn());
    }
}
