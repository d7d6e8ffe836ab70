/*
 * Drives the feedback screens against TestSupport's server. submitForm builds FeedbackActivity,
 * fills its two dropdowns and text fields through pick and setText, and taps submit without
 * waiting. The first test follows the new entry into the list on the same activity, opens
 * FeedbackDetailActivity from the row's intent, and opens it again after the server stores a
 * reply. The other tests check that a blank entry is refused on the form, and that destroying the
 * form while its request is pending does not crash.
 */
package com.alneza.barcode.feedback.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.alneza.barcode.R;
import com.alneza.barcode.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The feedback form, the "my feedback" list and the detail screen against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest extends TestSupport {

    /** Opens a dropdown with a tap and taps the row at position. */
    private static void pick(Activity activity, int id, int position) {
        // Tapping the dropdown opens a ListPopupWindow. The first idle lets it show before the
        // application shadow is asked for the latest popup, and the second delivers the chosen
        // row.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestListPopupWindow().performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the form (type, content, contact type and contact) and taps submit. */
    private static ActivityController<FeedbackActivity> submitForm(String content) {
        // setup() brings the form to resumed; the idle then runs work the activity queued before
        // the fields are touched.
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        Activity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 of this dropdown is the type; the detail screen later shows its label in R.id.lc.
        pick(activity, R.id.e, 0);
        ((TextView) activity.findViewById(R.id.M4)).setText(content);
        // Row 1 of the second dropdown, together with the number typed into L4, makes up the
        // contact line asserted on the detail screen.
        pick(activity, R.id.d, 1);
        ((TextView) activity.findViewById(R.id.L4)).setText("12345678");
        // Returns straight after the tap, so the request may still be pending; the leaving test
        // depends on this.
        activity.findViewById(R.id.R2).performClick();
        return controller;
    }

    /**
     * The detail loads its data after setup, so this waits until the content field has text.
     * Building a new activity from the same intent reads the server's current state each time.
     */
    private static Activity openDetail(Intent intent) throws InterruptedException {
        Activity detail = Robolectric.buildActivity(FeedbackDetailActivity.class, intent).setup().get();
        TextView content = detail.findViewById(R.id.ia);
        waitFor(() -> content.getText().length() > 0);
        return detail;
    }

    @Test
    public void submittedFeedbackIsListedAndItsDetailShowsWhatWasSentThenTheReply() throws Exception {
        signIn("wx-feedback");
        Activity activity = submitForm("扫码后闪退").get();

        // Each test signs in with its own account, so after the submit the list on the form shows
        // exactly the one new entry.
        waitFor(() -> {
            RecyclerView rows = activity.findViewById(R.id.e8);
            return rows != null && rows.isShown() && rows.getChildCount() == 1;
        });
        RecyclerView list = activity.findViewById(R.id.e8);
        assertEquals("扫码后闪退", ((TextView) list.getChildAt(0).findViewById(R.id.tv_feedback_content)).getText().toString());
        list.getChildAt(0).performClick();
        // The row's click only records an intent; its "feedback_id" extra later addresses the
        // reply on the server.
        Intent intent = shadowOf(activity).getNextStartedActivity();

        Activity detail = openDetail(intent);
        assertEquals("功能异常", text(detail, R.id.lc));
        assertEquals("扫码后闪退", text(detail, R.id.ia));
        assertEquals("QQ: 12345678", text(detail, R.id.ga));
        assertEquals("未处理", text(detail, R.id.Tb));
        // The reply block stays GONE while there is no reply.
        assertEquals(View.GONE, detail.findViewById(R.id.O3).getVisibility());

        // -1 is only the default for a missing extra; a real id comes from the row's intent.
        server.setFeedbackReply(intent.getLongExtra("feedback_id", -1L), "已在新版本修复");
        // A second detail screen built from the same intent shows the reply: the block becomes
        // visible, and both the reply text and the status change.
        Activity replied = openDetail(intent);
        assertEquals(View.VISIBLE, replied.findViewById(R.id.O3).getVisibility());
        assertEquals("已在新版本修复", text(replied, R.id.Cb));
        assertEquals("已解决", text(replied, R.id.Tb));
    }

    @Test
    public void blankContentIsRefusedByTheForm() {
        signIn("wx-blank");
        // Content made only of spaces has to be rejected just as empty content is.
        Activity activity = submitForm("   ").get();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // After the refusal the submit button stays enabled and R.id.w7 stays GONE, so nothing was
        // sent.
        assertTrue(activity.findViewById(R.id.R2).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.w7).getVisibility());
    }

    @Test
    public void leavingTheFormWhileItIsSentDoesNotCrashWhenTheAnswerArrives() throws Exception {
        signIn("wx-leave");
        ActivityController<FeedbackActivity> controller = submitForm("离开页面");
        // The field is captured before destruction so it can still be read afterwards.
        TextView content = controller.get().findViewById(R.id.M4);
        controller.pause().stop().destroy();
        // The test waits until the late answer has cleared the content field. It passes if no
        // exception is raised before that point.
        waitFor(() -> content.getText().length() == 0);
    }
}
