/*
 * Helpers shared by the Robolectric tests. They cover signing in against the backend replacement,
 * pumping the main looper until a condition holds, finding views by text, reading codes from
 * bitmaps, and turning repository callbacks into blocking calls. A subclass gets one server per
 * class through the JUnit class hooks, and signIn stores the tokens in the app's TokenManager so
 * the screens under test act as that user. closeDatabase must run after each test that uses the
 * repositories. It finishes their queued work and only then closes and clears the database, so no
 * task from one test touches the next test's database.
 */
package com.alneza.barcode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alneza.barcode.auth.model.TokenPair;
import com.alneza.barcode.database.AppDatabase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.barcode.util.BarcodeTemplateRepository;
import backend.BackendServer;
import repository.BarcodeRepository;
import token.TokenManager;

/**
 * Steps that several test classes share. A class that talks to the backend replacement extends
 * this class: the server then runs once per class, in {@link #server}. The static steps serve any test.
 */
public class TestSupport {
    /**
     * This is set by startServer. A test may reassign it after restarting the server, and signIn
     * always uses the current value.
     */
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }

    /** Signs a user in on the server and saves the tokens as the app saves them after sign-in. */
    public static BackendServer.Login signIn(String code) {
        // Both the login and the stored tokens come from this call, so a test can use the returned
        // user number with the server while the app's own API calls go out as the same user.
        BackendServer.Login login = server.signIn(code);
        saveTokens(login);
        return login;
    }

    public static void saveTokens(BackendServer.Login login) {
        TokenPair pair = new TokenPair();
        pair.setAccessToken(login.accessToken);
        pair.setRefreshToken(login.refreshToken);
        TokenManager.getInstance(ApplicationProvider.getApplicationContext()).saveTokenPair(pair);
    }

    /** Runs the main looper until done holds, for up to 15 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // idle runs only the tasks already due. It does not move the clock, so delayed posts wait
        // for the Duration overload.
        waitFor(done, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** The same, moving the looper's clock on by step each round, for screens that post delayed work. */
    public static void waitFor(BooleanSupplier done, Duration step) throws InterruptedException {
        waitFor(done, () -> shadowOf(Looper.getMainLooper()).idleFor(step));
    }

    private static void waitFor(BooleanSupplier done, Runnable idle) throws InterruptedException {
        // The 15 s limit is wall-clock time, not looper time: background threads such as network
        // calls need real time to finish.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle.run();
            // Sleeps briefly between rounds so work on other threads can post its results to the
            // looper.
            Thread.sleep(10);
        }
        // done is checked once more after the loop, so a condition that turns true on the last
        // round still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    public static String text(Activity activity, int id) {
        // The view must be a TextView; any other view throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view under root that shows exactly text, or null. */
    public static View withText(View root, String text) {
        // The search goes depth first, checking a view before its children and earlier children
        // first, and the match must be exact: a longer text that contains text does not count.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Reads all w*h pixels row by row with stride w, which is the layout RGBLuminanceSource
        // expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return decode(w, h, pixels);
    }

    /** Reads the code in an image of w x h ARGB pixels with ZXing. */
    public static String decode(int w, int h, int[] pixels) throws Exception {
        // When ZXing finds no code in the image, decode throws instead of returning null.
        return new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** Runs a history repository call and returns what its callback hands back. */
    public static <T> T await(Consumer<BarcodeRepository.Callback<T>> call) throws Exception {
        CompletableFuture<T> answer = new CompletableFuture<>();
        // The future's complete method serves as the callback, so the callback is delivered once
        // with the result. Without one, get fails after 10 s with a TimeoutException.
        call.accept(answer::complete);
        return answer.get(10, TimeUnit.SECONDS);
    }

    /**
     * Each test gets a database in its own application's files. Work the repositories still have
     * queued for this one (a template seeding the screens start, a history write) ends first, so it
     * does not run on into the next test.
     */
    public static void closeDatabase() throws Exception {
        // The singleton is read by reflection. It is null when no test in this run has created the
        // repository.
        BarcodeTemplateRepository templates = ReflectionHelpers.getStaticField(BarcodeTemplateRepository.class, "instance");
        if (templates != null) {
            ExecutorService executor = ReflectionHelpers.getField(templates, "executor");
            // Twice: a seeding still running queues a use record for each template it makes.
            drain(executor);
            drain(executor);
        }
        // The history repository's executor is static, so it is drained whether or not the
        // template repository exists.
        drain(ReflectionHelpers.getStaticField(BarcodeRepository.class, "EXECUTOR"));
        // Clearing the singleton makes the next getInstance build a repository on the next test's
        // application.
        ReflectionHelpers.setStaticField(BarcodeTemplateRepository.class, "instance", null);
        AppDatabase db = ReflectionHelpers.getStaticField(AppDatabase.class, "instance");
        // The database closes only after the drains above, so queued writes do not hit a closed
        // database.
        if (db != null) db.close();
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
    }

    /** Waits until a single-thread executor has run everything queued so far. */
    private static void drain(ExecutorService executor) throws Exception {
        // An empty task submitted last can only finish after every earlier task on a single
        // thread. Waiting on it up to 60 s therefore waits for the queue.
        executor.submit(() -> { }).get(60, TimeUnit.SECONDS);
    }
}
