/*
 * Builds a fresh timestamp and nonce for every request and joins them with the method, path, query
 * and body into one string. It signs that string and adds the three signing headers before
 * proceeding. The secret is fixed at construction and shared by all requests.
 */
package interceptor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Signs each request with the config's apiSecret. X-Sign is the lower-case hex HMAC-SHA256 of
 * METHOD \n encodedPath[?encodedQuery] \n X-Timestamp \n X-Nonce \n body, where X-Timestamp is
 * epoch milliseconds and the body is empty when there is none.
 */
public class SigningInterceptor implements Interceptor {
    private final String apiSecret;

    public SigningInterceptor(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Epoch milliseconds as decimal digits, taken once per request.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // A random UUID without its four dashes: 32 lower-case hex characters, new on each call.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String body = "";
        // The body is copied into a buffer and decoded as UTF-8; a request with no body signs an
        // empty last line.
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            body = buffer.readUtf8();
        }
        String query = request.url().encodedQuery();
        // Example: GET /v1/items?page=2 with timestamp 1000, nonce n and no body gives
        // GET\n/v1/items?page=2\n1000\nn\n; a null query adds no question mark.
        String payload = request.method() + "\n" + request.url().encodedPath() + (query != null ? "?" + query : "")
                + "\n" + timestamp + "\n" + nonce + "\n" + body;
        // header() replaces any headers of the same name already on the request.
        return chain.proceed(request.newBuilder()
                .header("X-Timestamp", timestamp)
                .header("X-Nonce", nonce)
                .header("X-Sign", sign(apiSecret, payload))
                .build());
    }

    private static String sign(String secret, String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints each signed byte as two hex digits, e.g. -1 as ff and 10 as 0a, so
                // the 32-byte MAC gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // HmacSHA256 is a required JCA algorithm, so this checked failure is rethrown as an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
