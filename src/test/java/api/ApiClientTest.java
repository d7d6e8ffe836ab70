/*
 * Exercises the network path end to end under Robolectric. ApiClient builds the calls, ApiExecutor
 * runs them with retry, TokenManager supplies and renews tokens, and the server object inherited
 * from TestSupport answers. Each test signs in or deliberately does not, shapes the server's
 * behaviour, and runs one call. It then checks both the callback outcome and the saved tokens.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.alneza.barcode.TestSupport;
import com.alneza.barcode.auth.api.ApiExecutor;
import com.alneza.barcode.auth.model.AppResult;
import com.alneza.barcode.auth.model.TokenPair;
import com.alneza.barcode.auth.model.WxLoginRequest;
import com.alneza.barcode.point.model.PointBalance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import token.TokenManager;

/** Calls through ApiClient and ApiExecutor against the backend replacement, as the app makes them. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends TestSupport {
    private Context context;
    private TokenManager tokens;

    /** What ApiExecutor delivered to the callback. */
    static final class Outcome<T> {
        boolean done, success;
        T data;
        String msg;
        int errorType, code;
    }

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        tokens = TokenManager.getInstance(context);
        tokens.clear();
        tokens.setTokenCallback(null);
    }

    /**
     * Registers a callback that fills an Outcome, then blocks in waitFor until a success or a
     * three-argument failure has been recorded.
     */
    private static <T> Outcome<T> run(Call<AppResult<T>> call) throws InterruptedException {
        Outcome<T> o = new Outcome<>();
        ApiExecutor.enqueueWithRetry(call, new ApiExecutor.Callback<T>() {
            @Override public void onSuccess(T data) { o.done = true; o.success = true; o.data = data; }
            // Failures are recorded only through the three-argument overload, which also carries
            // the error type and code.
            @Override public void onFailure(String msg) { }
            @Override public void onFailure(String msg, int errorType, int code) {
                o.done = true; o.msg = msg; o.errorType = errorType; o.code = code;
            }
        }, "test");
        waitFor(() -> o.done);
        return o;
    }

    private Call<AppResult<PointBalance>> pointCall() {
        return ApiClient.getInstance(context).getPointApi().getUserPoint("barcode-app");
    }

    @Test
    public void savedTokenReachesServerAndResultIsRead() throws Exception {
        String user = signIn("wx-alice").userNumber;
        server.grantPoints(user, 30);
        Outcome<PointBalance> o = run(pointCall());
        assertTrue(o.success);
        assertEquals(30, o.data.getAvailablePoint());
        assertEquals(30, o.data.getTotalPoint());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRepeated() throws Exception {
        signIn("wx-bob");
        String before = tokens.getAccessToken();
        server.expireAccessTokens();
        Outcome<PointBalance> o = run(pointCall());
        assertTrue(o.success);
        assertNotEquals(before, tokens.getAccessToken());
        assertTrue(tokens.isLoggedIn());
    }

    @Test
    public void missingTokenEndsInTokenCallbackAndFailure() throws Exception {
        AtomicReference<String> heard = new AtomicReference<>();
        tokens.setTokenCallback(callback(heard));
        Outcome<PointBalance> o = run(pointCall());
        assertFalse(o.success);
        assertEquals(401, o.code);
        assertEquals("invalid", heard.get());
    }

    @Test
    public void refusedRefreshClearsTokensAndEndsInRefreshFailed() throws Exception {
        signIn("wx-carol");
        server.expireAccessTokens();
        // Keeps the current access token but swaps in a refresh token the server never issued. The
        // refresh is refused, so TokenManager clears the pair and reports onRefreshFailed.
        TokenPair stale = new TokenPair();
        stale.setAccessToken(tokens.getAccessToken());
        stale.setRefreshToken("not-issued");
        tokens.saveTokenPair(stale);
        AtomicReference<String> heard = new AtomicReference<>();
        tokens.setTokenCallback(callback(heard));
        Outcome<PointBalance> o = run(pointCall());
        assertFalse(o.success);
        assertEquals("refreshFailed", heard.get());
        assertFalse(tokens.isLoggedIn());
    }

    @Test
    public void serverErrorsReachTheFailureCallback() throws Exception {
        signIn("wx-dave");
        server.failNext(500);
        Outcome<PointBalance> http = run(pointCall());
        assertFalse(http.success);
        assertEquals(3, http.errorType);
        assertEquals(500, http.code);

        Outcome<?> refused = run(ApiClient.getInstance(context).getAuthApi()
                .loginWx(new WxLoginRequest("not-a-wechat-code", "barcode-app", null)));
        assertFalse(refused.success);
        assertEquals(4, refused.errorType);
        assertEquals("授权码无效", refused.msg);
    }

    private static TokenManager.TokenCallback callback(AtomicReference<String> heard) {
        return new TokenManager.TokenCallback() {
            @Override public void onTokenInvalid() { heard.set("invalid"); }
            @Override public void onRefreshFailed() { heard.set("refreshFailed"); }
        };
    }
}
