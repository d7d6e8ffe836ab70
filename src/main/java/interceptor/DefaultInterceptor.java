/*
 * Adds a default Accept header, sends the request on, then logs the method, path and status.
 */
package interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Last in the chain: asks for JSON unless the request says otherwise and logs each call with its
 * HTTP status.
 */
public class DefaultInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // An Accept header the caller already set is kept unchanged.
        if (request.header("Accept") == null) {
            request = request.newBuilder().header("Accept", "application/json").build();
        }
        Response response = chain.proceed(request);
        // Logging happens only after a response arrives, so calls that throw from proceed are
        // never logged; the query string is left out.
        Log.d("DefaultInterceptor", request.method() + " " + request.url().encodedPath() + " -> " + response.code());
        return response;
    }
}
