/*
 * Persists the access and refresh tokens in a private preferences file and renews them through a
 * blocking refresh call. One process-wide instance, created lazily under a lock, is shared by all
 * callers. It keeps only the application context, so holding it does not retain an activity.
 * refresh is synchronized, so concurrent refused requests renew the pair only once, and it reports
 * outcomes to the single registered TokenCallback.
 */
package token;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alneza.barcode.auth.model.AppResult;
import com.alneza.barcode.auth.model.RefreshTokenRequest;
import com.alneza.barcode.auth.model.TokenPair;

import java.io.IOException;

import api.ApiClient;
import retrofit2.Response;

/**
 * Keeps the signed-in user's token pair in SharedPreferences, so it outlives a restart, and renews
 * it when the server refuses the access token.
 */
public class TokenManager {
    private static TokenManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Volatile because it may be set on one thread and read inside refresh on another. refresh
     * copies it to a local before the null check, so a concurrent reset cannot happen between the
     * check and the call.
     */
    private volatile TokenCallback tokenCallback;

    public interface TokenCallback {
        /** The server wants a token and none is saved. */
        void onTokenInvalid();

        /** The saved refresh token was refused; the pair has been cleared. */
        void onRefreshFailed();
    }

    private TokenManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("token_store", Context.MODE_PRIVATE);
    }

    public static synchronized TokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new TokenManager(context);
        }
        return instance;
    }

    public void setTokenCallback(TokenCallback callback) {
        this.tokenCallback = callback;
    }

    public boolean isLoggedIn() {
        return getAccessToken() != null;
    }

    public String getAccessToken() {
        return prefs.getString("access_token", null);
    }

    public void saveTokenPair(TokenPair pair) {
        if (pair == null || pair.getAccessToken() == null) return;
        prefs.edit()
                .putString("access_token", pair.getAccessToken())
                .putString("refresh_token", pair.getRefreshToken())
                .commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }

    /**
     * Called when the server refused usedToken. Returns true when a newer access token is saved:
     * either another request renewed it meanwhile or the refresh call did. Without a refresh
     * token the callback hears onTokenInvalid; a refused refresh clears the pair and the callback
     * hears onRefreshFailed. A network failure leaves the pair as it is.
     */
    public synchronized boolean refresh(String usedToken) {
        String current = getAccessToken();
        // Example: two requests both fail with token A. The first renews the pair and saves B. The
        // second then finds B here, sees that it differs from A, and returns true without another
        // call. A null current token falls through to the refresh.
        if (current != null && !current.equals(usedToken)) return true;
        String refreshToken = prefs.getString("refresh_token", null);
        if (refreshToken == null) {
            TokenCallback cb = tokenCallback;
            if (cb != null) cb.onTokenInvalid();
            return false;
        }
        try {
            // execute blocks the calling thread until the server answers, so refresh must not run
            // on the main thread.
            Response<AppResult<TokenPair>> response = ApiClient.getInstance(context).getAuthApi()
                    .refreshToken(new RefreshTokenRequest(refreshToken)).execute();
            AppResult<TokenPair> body = response.body();
            if (response.isSuccessful() && body != null && body.isSuccess() && body.getData() != null) {
                saveTokenPair(body.getData());
                return true;
            }
        } catch (IOException e) {
            Log.w("TokenManager", "刷新Token网络异常", e);
            return false;
        }
        // Reached when the server answered but refused: an HTTP error, a null body, a failed
        // result, or no data.
        clear();
        TokenCallback cb = tokenCallback;
        if (cb != null) cb.onRefreshFailed();
        return false;
    }
}
