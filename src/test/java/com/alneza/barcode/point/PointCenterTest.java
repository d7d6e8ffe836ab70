/*
 * Tests the points centre and its records screen as a user taps them, against the backend
 * replacement. openCenter signs in a fresh user, grants points on the server and waits until the
 * centre shows two exchange rows and the expected balance. Each test then exchanges, watches a
 * reward video or loses the backend, and checks the balance, the records tabs and the server's own
 * state. Every wait moves the looper clock by STEP, because these screens post delayed work.
 */
package com.alneza.barcode.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.alneza.ad.AdLibrary;
import com.alneza.barcode.R;
import com.alneza.barcode.TestSupport;
import com.alneza.barcode.point.model.ExchangeRequest;
import com.alneza.barcode.ui.activity.NetworkErrorDialogActivity;
import com.alneza.barcode.vip.model.MemberStatusVO;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import api.ApiClient;
import backend.BackendServer;
import network.NetworkRetryManager;

/** The points centre and its records, driven as a user taps them, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PointCenterTest extends TestSupport {
    /** Each wait round moves the looper's clock on by this much. */
    private static final Duration STEP = Duration.ofMillis(50);
    /**
     * This is set by openCenter, or directly by the retry test, before any use.
     */
    private Context context;

    /** Signs in as a fresh user with the given points and opens the points centre. */
    private Activity openCenter(String code, long points) throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // The ad library is initialised the way the application does it, because the reward-video
        // button needs it.
        AdLibrary.with(context).appId("YOUR_AD_APP_ID").appName("条形码生成助手").init();
        BackendServer.Login login = signIn(code);
        // A fresh user starts at 0 on the server, so nothing is granted when points is 0.
        if (points > 0) server.grantPoints(login.userNumber, points);
        Activity center = Robolectric.buildActivity(PointCenterActivity.class).setup().get();
        ViewGroup rows = center.findViewById(R.id.y4);
        // The centre is ready only when both exchange rows exist and the balance text equals the
        // granted points, for example "150".
        waitFor(() -> rows.getChildCount() == 2 && text(center, R.id.rb).equals(String.valueOf(points)), STEP);
        return center;
    }

    private static String text(View v, int id) {
        // This takes a View, so calls with a row go here; calls with an Activity still go to
        // TestSupport.text.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps "记录" and returns the records screen's first row on the given tab. */
    private View firstRecord(Activity center, int tab, int listId) throws Exception {
        center.findViewById(R.id.tv_records).performClick();
        // The records screen is built from the intent the centre started, so it carries the
        // centre's extras.
        Activity records = Robolectric.buildActivity(PointRecordsActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        ((TabLayout) records.findViewById(R.id.o9)).getTabAt(tab).select();
        // Rows load asynchronously after the tab switch; the wait ends at the first row shown.
        waitFor(() -> {
            RecyclerView list = records.findViewById(listId);
            return list != null && list.getChildCount() > 0;
        }, STEP);
        return ((RecyclerView) records.findViewById(listId)).getChildAt(0);
    }

    /** Taps the row's exchange button and confirms. */
    private static void exchangeRow(Activity center, int row) {
        ((ViewGroup) center.findViewById(R.id.y4)).getChildAt(row).findViewById(R.id.x0).performClick();
        // The confirmation is the latest alert dialog, and its positive button confirms the
        // exchange.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void rewardVideoRaisesBalanceAndShowsInPointsLog() throws Exception {
        Activity center = openCenter("wx-points-ad", 0);
        // The hint shows the reward per complete view, 10 points, the same amount the balance
        // reaches below.
        assertEquals("完整观看可得 10 积分", text(center, R.id.w9));

        center.findViewById(R.id.e3).performClick();
        // The ad's close button appears only after the video starts, so the test waits for it
        // before tapping.
        waitFor(() -> withText(center.getWindow().getDecorView(), "×") != null, STEP);
        withText(center.getWindow().getDecorView(), "×").performClick();
        waitFor(() -> text(center, R.id.rb).equals("10"), STEP);

        // Tab 0 of the records screen is the points log, in list e8.
        View log = firstRecord(center, 0, R.id.e8);
        assertEquals("看广告", text(log, R.id.Qb));
        assertEquals("+10", text(log, R.id.B9));
        assertEquals("余额: 10", text(log, R.id.C9));
    }

    @Test
    public void exchangeSpendsPointsRecordsItAndGrantsVipDays() throws Exception {
        Activity center = openCenter("wx-points-exchange", 150);

        exchangeRow(center, 0);
        // 150 granted minus the cost of row 0 leaves 50, so that item costs 100.
        waitFor(() -> text(center, R.id.rb).equals("50"), STEP);
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        // The success dialog is the newest alert dialog, after the confirmation.
        assertEquals("恭喜获得 7 天会员", ((TextView) success.findViewById(R.id.Yb)).getText().toString());

        // Tab 1 holds exchange records, in a list with its own id.
        View record = firstRecord(center, 1, R.id.recycler_view);
        assertEquals("7天VIP会员", text(record, R.id.tv_item_name));
        assertEquals("获得VIP: 7天", text(record, R.id.tv_vip_days));

        // The VIP status is read from the server through the app's client, so the 7 days are
        // checked where they were granted, not only on screen.
        MemberStatusVO status = ApiClient.getInstance(context).getVipApi().getUserMemberStatus().execute().body().getData();
        assertTrue(status.getIsVip());
        assertEquals(Long.valueOf(7), status.getRemainingDays());
    }

    @Test
    public void exchangeWithTooFewPointsShowsTheServersRefusal() throws Exception {
        Activity center = openCenter("wx-points-short", 300);
        // Points spent elsewhere after the screen loaded: the screen still offers the 300-point item.
        ApiClient.getInstance(context).getPointApi().exchange("barcode-app", new ExchangeRequest(1L)).execute();

        exchangeRow(center, 1);
        // The refusal comes from the server as the toast 积分不足.
        waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()), STEP);
        // After the refusal the displayed balance is still 300.
        assertEquals("300", text(center, R.id.rb));
    }

    /** With the backend down the centre opens the network page; 重试 with it back fills the centre. */
    @Test
    public void retryAfterAFailedLoadFillsTheCentre() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        // The manager lives for the process and keeps the first test's application; this test's
        // application is the one whose started pages the test reads.
        ReflectionHelpers.setField(NetworkRetryManager.getInstance(context), "context", context);
        // Signing in while the server is up stores tokens, so the failed load is a network failure
        // and not a missing login.
        signIn("wx-points-offline");
        BackendServer.stop();
        Activity center = Robolectric.buildActivity(PointCenterActivity.class).setup().get();
        Intent[] page = {null};
        // getNextStartedActivity consumes the intent, so it is read only until one arrives and is
        // kept in page[0].
        waitFor(() -> page[0] != null || (page[0] = shadowOf((Application) context).getNextStartedActivity()) != null, STEP);
        assertEquals(NetworkErrorDialogActivity.class.getName(), page[0].getComponent().getClassName());
        // The load has failed for good once the screen stops refreshing.
        SwipeRefreshLayout refresh = center.findViewById(R.id.c9);
        waitFor(() -> !refresh.isRefreshing(), STEP);
        // With the load failed, the balance shows 0.
        assertEquals("0", text(center, R.id.rb));

        // The restarted server is a new instance, so the static reference is replaced before
        // signIn uses it.
        server = BackendServer.start();
        // Signing in again on the new server stores fresh tokens; the 40 points go to the user it
        // returns.
        server.grantPoints(signIn("wx-points-offline").userNumber, 40);
        // The network page is built from the captured intent, and its retry makes the centre load
        // again.
        Robolectric.buildActivity(NetworkErrorDialogActivity.class, page[0]).setup().get()
                .findViewById(R.id.btn_retry).performClick();
        ViewGroup rows = center.findViewById(R.id.y4);
        // The retry counts as done when both rows are back and the balance reads 40.
        waitFor(() -> rows.getChildCount() == 2 && text(center, R.id.rb).equals("40"), STEP);
    }
}
