/*
 * Robolectric tests of the member centre. Each test signs in or stays signed out, opens the
 * screen, pays through one of two method cards, and then checks toasts, dialogs, the activity
 * result and the member status on a reopened screen. The tests use TestSupport's signIn, waitFor
 * and text, and its server to read and mark orders paid. setUp clears TokenManager's token and
 * callback and resets the paid flags on PayTask and WXAPIFactory, so a test's payment stays in its
 * reset state unless the test sets a flag itself.
 */
package com.alneza.barcode.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alipay.sdk.app.PayTask;
import com.alneza.barcode.R;
import com.alneza.barcode.TestSupport;
import com.alneza.barcode.ad.view.AdContainerView;
import com.alneza.barcode.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import token.TokenManager;
import visibility.AdVisibilityManager;

/** The member centre: plans from the server, paying with WeChat Pay or Alipay, member status. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MemberCenterActivityTest extends TestSupport {
    /** Payment polls post delayed work, so each wait round moves the looper's clock on by this much. */
    private static final Duration STEP = Duration.ofMillis(200);
    /**
     * Counts sign-ins across the whole run, so every test signs in as a new user: wx-member1, then
     * wx-member2 and so on. It is static because JUnit creates a new instance for each test.
     */
    private static int users;
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Clearing both the token and the callback means every test starts signed out, and no
        // callback set by an earlier test can fire.
        TokenManager.getInstance(app).clear();
        TokenManager.getInstance(app).setTokenCallback(null);
        PayTask.setPaid(false);
        WXAPIFactory.setPayPaid(false);
    }

    private void signIn() {
        signIn("wx-member" + (++users));
    }

    /** Opens the screen and waits until the plans have arrived. */
    private static MemberCenterActivity open() throws InterruptedException {
        MemberCenterActivity screen = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        // Three bound children means all three plans from the server are listed.
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.w8)).getChildCount() == 3, STEP);
        return screen;
    }

    /** Opens the screen and waits until the member status shows too. */
    private static MemberCenterActivity openWithStatus() throws InterruptedException {
        MemberCenterActivity screen = open();
        // The status text starts empty and only fills once the status arrives; when signed out it
        // stays empty, which is why the signed-out test uses open instead.
        waitFor(() -> !text(screen, R.id.Xb).isEmpty(), STEP);
        return screen;
    }

    /** Taps the pay button and confirms the payment method card in the dialog. */
    private static void pay(MemberCenterActivity screen, int methodCard) {
        screen.findViewById(R.id.M2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The card must be chosen in the dialog opened by M2 before Y confirms, so the order of
        // these clicks matters.
        dialog.findViewById(methodCard).performClick();
        dialog.findViewById(R.id.Y).performClick();
    }

    /** The WeChat stand-in comes back through an Intent from the application context. */
    private Intent wxReturn() throws InterruptedException {
        Intent[] started = {null};
        // The array carries the result out of the lambda. The short-circuit keeps an intent that
        // was already found from being replaced by a later null, because getNextStartedActivity
        // removes the intent it returns.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null, STEP);
        assertEquals(WXPayEntryActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static void waitForToast(int count) throws InterruptedException {
        // The count is absolute and compared with >=, so callers take shownToastCount before
        // acting and add the number of toasts they expect.
        waitFor(() -> ShadowToast.shownToastCount() >= count, STEP);
    }

    private static void confirmSuccessDialog() throws InterruptedException {
        // Waits for a dialog that contains eb rather than for any latest dialog, so the payment
        // dialog still showing does not satisfy it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.eb) != null, STEP);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("月度会员", ((TextView) success.findViewById(R.id.eb)).getText().toString());
        success.findViewById(R.id.X).performClick();
    }

    /** The first plan is chosen by default: 月度会员, 30 days. */
    private static void assertVipFor30Days() throws InterruptedException {
        MemberCenterActivity again = openWithStatus();
        assertEquals("月度会员", text(again, R.id.fc));
        // The expected date is now plus 30 times 86,400,000 ms, formatted as yyyy-MM-dd in the
        // default locale; a run on day D expects day D plus 30.
        String until = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + 30 * 86_400_000L));
        assertEquals(until, text(again, R.id.Xb));
    }

    @Test
    public void plansFromTheServerAreListed() throws InterruptedException {
        signIn();
        MemberCenterActivity screen = openWithStatus();
        RecyclerView list = screen.findViewById(R.id.w8);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.mb)).getText() + " " + ((TextView) row.findViewById(R.id.nb)).getText());
        }
        // Each row's mb and nb texts are joined by a space, and the rows must come in the server's
        // order.
        assertEquals(List.of("month 1月", "year 1年", "forever 永久性购买"), rows);
        // Signed in but not yet a member, Xb shows the same text the unpaid test expects to see
        // again at its end.
        assertEquals("解锁所有功能", text(screen, R.id.Xb));
    }

    @Test
    public void unpaidWithEitherMethodEndsInCancelAndNoMembership() throws InterruptedException {
        signIn();
        MemberCenterActivity screen = openWithStatus();

        pay(screen, R.id.V3);
        Intent wx = wxReturn();
        int toasts = ShadowToast.shownToastCount();
        // Building WXPayEntryActivity from the returned intent delivers the unpaid result, which
        // must show exactly one more toast and finish the entry activity.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
        waitForToast(toasts + 1);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        toasts = ShadowToast.shownToastCount();
        pay(screen, R.id.m3);
        // The m3 path must show two new toasts before the latest one is checked.
        waitForToast(toasts + 2);
        assertEquals("", ShadowToast.getTextOfLatestToast());

        // A freshly opened screen confirms that nothing was stored as a membership.
        assertEquals("解锁所有功能", text(openWithStatus(), R.id.Xb));
    }

    @Test
    public void paidWithWeChatPayPollsToSuccessAndShowsVip() throws InterruptedException {
        signIn();
        WXAPIFactory.setPayPaid(true);
        MemberCenterActivity screen = openWithStatus();
        pay(screen, R.id.V3);
        Intent wx = wxReturn();
        // The order is marked paid on the server before the entry activity is built, so the
        // screen's polling finds it paid and brings up the success dialog.
        server.setOrderPaid(server.lastOrderNo());
        Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
        confirmSuccessDialog();
        waitFor(screen::isFinishing, STEP);
        // Confirming the success dialog must finish the member centre with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertVipFor30Days();
    }

    /** What the app's ad check answers now: whether to show ads, and why. */
    private String adCheck() throws InterruptedException {
        String[] answer = {null};
        // The two callback arguments are joined as show, a space, then reason, so each assert
        // compares both values at once.
        AdVisibilityManager.getInstance(app).checkVisibility((show, reason) -> answer[0] = show + " " + reason);
        waitFor(() -> answer[0] != null, STEP);
        return answer[0];
    }

    @Test
    public void paidWithAlipayPollsToSuccessAndShowsVipWithoutAds() throws InterruptedException {
        signIn();
        PayTask.setPaid(true);
        // Checked before paying, so the later false answer can only come from the payment.
        assertEquals("true 非VIP会员", adCheck());
        MemberCenterActivity screen = openWithStatus();
        // No return activity is built on this path, so the new order is detected by the server's
        // last order number changing, and only then is it marked paid.
        String before = server.lastOrderNo();
        pay(screen, R.id.m3);
        waitFor(() -> !Objects.equals(before, server.lastOrderNo()), STEP);
        server.setOrderPaid(server.lastOrderNo());
        confirmSuccessDialog();
        assertTrue(screen.isFinishing());
        assertVipFor30Days();
        assertEquals("false VIP会员免广告", adCheck());
    }

    @Test
    public void signedOutPayingAsksForSignInAndMakesNoOrder() throws InterruptedException {
        // The app asks for sign-in through TokenManager's callback (BarcodeApplication registers
        // it; here the test does).
        boolean[] asked = {false};
        TokenManager.getInstance(app).setTokenCallback(new TokenManager.TokenCallback() {
            @Override
            public void onTokenInvalid() {
                asked[0] = true;
            }

            @Override
            public void onRefreshFailed() {
                asked[0] = true;
            }
        });
        String before = server.lastOrderNo();
        // open rather than openWithStatus, because the status text stays empty when signed out.
        MemberCenterActivity screen = open();
        // Opening the screen signed out must reach the token callback before any payment is tried.
        waitFor(() -> asked[0], STEP);
        int toasts = ShadowToast.shownToastCount();
        pay(screen, R.id.V3);
        // Two new toasts follow the tap; the latest must report that the order request failed.
        waitForToast(toasts + 2);
        assertEquals("统一下单失败：网络请求失败", ShadowToast.getTextOfLatestToast());
        // An unchanged last order number shows that the server received no order.
        assertEquals(before, server.lastOrderNo());
        assertEquals("", text(screen, R.id.Xb));
    }

    @Test
    public void adCloseButtonLeadsHereWhenSignedInAndToSignInOtherwise() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdContainerView ad = new AdContainerView(host, null);
        host.setContentView(ad);
        // Signed out, tapping child 1 must start LoginActivity at once, so one read of the next
        // started activity is enough.
        ad.getChildAt(1).performClick();
        assertEquals("com.alneza.barcode.ui.activity.LoginActivity",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        signIn();
        ad.getChildAt(1).performClick();
        Intent[] next = {null};
        // Signed in, the member centre may only start after asynchronous work, so it is polled for
        // instead of read once.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(host).getNextStartedActivity()) != null, STEP);
        assertEquals(MemberCenterActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
