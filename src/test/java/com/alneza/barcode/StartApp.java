/*
 * Walks the real start-up path once and prints what a user would see: welcome screen with its
 * privacy dialog, then splash, then the main screen and each bottom tab. It does this by launching
 * the manifest's launcher activity and advancing the main looper's clock. The static helpers
 * launch, start, next and idle chain activities in order: the intent each screen starts is
 * consumed and built into the next activity. The backend replacement runs for the whole walk and
 * is stopped in finally, even on failure.
 */
package com.alneza.barcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;

/**
 * The start command (README): {@code mvn -q test -Dtest=StartApp}. Android (Robolectric) makes the
 * real BarcodeApplication and starts the manifest's launcher with the backend replacement running;
 * consent is given by tapping 同意 in the privacy dialog, the splash runs out, and the main screen's
 * visible texts are printed tab by tab. Not in the test suite: surefire's default names skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        try {
            Activity welcome = launch();
            // Moves the looper's clock 600 ms forward so the welcome screen's delayed work,
            // including showing the dialog, gets to run.
            idle(600);
            // This is null or not showing when the welcome screen shows no dialog. In that case
            // the texts are not printed and nothing is tapped.
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("=== " + welcome.getClass().getSimpleName() + ": dialog shown = "
                    + (dialog != null && dialog.isShowing()));
            if (dialog != null && dialog.isShowing()) {
                print(dialog.getWindow().getDecorView());
                dialog.findViewById(R.id.privacy_agree).performClick();
            }
            // After 100 ms the welcome screen must have started the splash screen. next returns
            // null if it started nothing.
            Activity splash = next(welcome, 100);
            System.out.println("=== " + splash.getClass().getSimpleName());
            print(splash.getWindow().getDecorView());
            // 4000 ms of looper time lets the splash screen's delay run out, so it starts the main
            // screen.
            Activity main = next(splash, 4000);
            // peek does not consume the intent, so this only reports what the main screen opened
            // on top of itself.
            Intent onTop = shadowOf(main).peekNextStartedActivity();
            System.out.println("=== " + main.getClass().getSimpleName() + " (opened on top: "
                    + (onTop == null ? "nothing" : onTop.getComponent().getShortClassName()) + ")");
            BottomNavigationView nav = main.findViewById(R.id.h);
            // These tab ids are selected in this order. The fragment tag looked up below uses the
            // position in this array.
            int[] tabs = {R.id.r7, R.id.s7};
            for (int i = 0; i < tabs.length; i++) {
                nav.setSelectedItemId(tabs[i]);
                idle(500);
                System.out.println("--- tab " + nav.getMenu().findItem(tabs[i]).getTitle());
                // The tab's fragment is found by the tag "f" plus its index, so the second tab is
                // looked up as "f1".
                print(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("f" + i).getView());
            }
            System.out.println("=== end");
        } finally {
            BackendServer.stop();
        }
    }

    /** Starts the activity that the manifest names as launcher, as the home screen does. */
    public static Activity launch() {
        Context app = ApplicationProvider.getApplicationContext();
        // Uses the package manager's launcher intent, so the test follows whatever activity the
        // manifest marks as launcher.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity start(Intent intent) {
        try {
            // The intent names its class only as a string, so the class is loaded by reflection
            // and must be an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets ms pass on the main looper, then starts the activity that from asked for first. */
    public static Activity next(Activity from, long ms) {
        idle(ms);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null result means the activity started nothing.
        return intent == null ? null : start(intent);
    }

    public static void idle(long ms) {
        // Advances the looper clock by ms and runs every task that falls due in that span,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Prints each visible text under root, one a line. */
    private static void print(View root) {
        // A view that is GONE or INVISIBLE is skipped with its whole subtree.
        if (root.getVisibility() != View.VISIBLE) return;
        // A TextView with empty text prints nothing. Its children are not visited unless it is
        // also a ViewGroup.
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            System.out.println("  " + ((TextView) root).getText());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) print(((ViewGroup) root).getChildAt(i));
        }
    }
}
