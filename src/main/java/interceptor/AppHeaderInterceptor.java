/*
 * Attaches the bearer token to each request. On a 401 it asks TokenManager to refresh, and if that
 * succeeds it sends the request once more through the same chain with the renewed token.
 */
package interceptor;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import token.TokenManager;

/**
 * Sends the saved access token as "Authorization: Bearer ...". When the server answers 401, the
 * token pair is renewed once through TokenManager and the request is sent again with the new token;
 * the refresh call itself is never renewed.
 */
public class AppHeaderInterceptor implements Interceptor {
    private final Context context;

    public AppHeaderInterceptor(Context context) {
        // Only the application context is kept, whatever context is passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        TokenManager tokens = TokenManager.getInstance(context);
        String token = tokens.getAccessToken();
        Response response = chain.proceed(withToken(chain.request(), token));
        // The refresh endpoint is exempt, so its own 401 can't start another refresh; every status
        // other than 401 passes straight through.
        if (response.code() != 401 || chain.request().url().encodedPath().endsWith("/user/refreshToken")) {
            return response;
        }
        // The token that was actually sent is handed over; on a false result the 401 response is
        // returned still open.
        if (!tokens.refresh(token)) return response;
        // The 401 response won't be returned, so it is closed to release its connection before the
        // request is sent again.
        response.close();
        return chain.proceed(withToken(chain.request(), tokens.getAccessToken()));
    }

    private static Request withToken(Request request, String token) {
        // A null token sends the request with no Authorization header added.
        if (token == null) return request;
        return request.newBuilder().header("Authorization", "Bearer " + token).build();
    }
}
