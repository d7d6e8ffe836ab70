/*
 * Sends Retrofit calls whose body is wrapped in AppResult, unwraps the result and posts it to a
 * Callback on the main thread. enqueueWithRetry reads the shared static maxRetries and starts
 * enqueueAttempt at attempt 0. The response handler splits results into three cases: server
 * success, server-rejected results (type 4, code 200) and HTTP failures (type 3). Transport
 * failures are typed 1, 2 or 0, and GET calls among them are cloned and sent again after a delay.
 * Failures that are not retried go to errorReporter before invokeFailure is posted, and both
 * invoke helpers swallow exceptions thrown by the callback.
 */
package com.alneza.barcode.auth.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alneza.barcode.auth.model.AppResult;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import network.NetworkRetryManager;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;

public abstract class ApiExecutor {
    /**
     * The default forwards to reportError, whose body is empty, so reports have no effect here;
     * every call site wraps report in try/catch, so a throwing reporter cannot stop the callback
     * from being posted.
     */
    private static volatile ErrorReporter errorReporter = (throwable, message, errorType, code) -> reportError(throwable, message, errorType, code);

    static void runOnMainThread(Runnable r) {
        postToMainThread(r);
    }

    /**
     * Starts at 0, so until setMaxRetries is called no delayed retry happens. A GET with an
     * IOException is still handed to NetworkRetryManager.
     */
    private static volatile int maxRetries;

    private static void reportError(Throwable t, String url, int errorType, int code)  {
    }

    private static void postToMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * A negative value is ignored and the previous limit stays. The limit is read when
     * enqueueWithRetry starts, so calls already in flight keep their old limit.
     */
    public static void setMaxRetries(int tries) {
        if (tries < 0) return;
        maxRetries = tries;
    }

    public interface Callback<T> {
        void onSuccess(T data);
        void onFailure(String msg);
        /**
         * Implementers override this overload to see errorType (0 other, 1 host or IO, 2 timeout,
         * 3 HTTP error, 4 server-rejected) and code (the HTTP status, 200 for rejected results, -1
         * for transport failures).
         */
        default void onFailure(String msg, int errorType, int code) { onFailure(msg); }
    }

    public static <T> void enqueueWithRetry(final Call<AppResult<T>> call, final Callback<T> callback, final String url) {
        enqueueAttempt(call, callback, url, 0, maxRetries);
    }

    private static <T> void enqueueAttempt(final Call<AppResult<T>> call, final Callback<T> callback, final String url, final int attempt, final int maxAttempts) {
        // With a null call or callback the request is never sent and no callback fires.
        if (call == null || callback == null) return;
        call.enqueue(new retrofit2.Callback<AppResult<T>>() {
            @Override
            public void onResponse(Call<AppResult<T>> call2, Response<AppResult<T>> response) {
                final Runnable toMain;
                // A 2xx response with a null body falls to the else branch and is reported as type
                // 3 with its real status, for example 204.
                if (response.isSuccessful() && response.body() != null) {
                    AppResult<T> result = response.body();
                    if (result.isSuccess()) {
                        toMain = () -> invokeSuccess(callback, result);
                    } else {
                        String msg = result.getMsg() != null ? result.getMsg() : "请求失败";
                        try { errorReporter.report(null, url, 4, 200); } catch (Throwable ignored) {}
                        toMain = () -> invokeFailure(callback, msg, 4, 200);
                    }
                } else {
                    String body = "";
                    // errorBody can be read only once; any read failure leaves body empty so that
                    // logging still happens.
                    try { body = response.errorBody() != null ? response.errorBody().string() : ""; } catch (Exception ignored) {}
                    Log.e("ApiExecutor", url + " fail code=" + response.code() + ", body=" + body);
                    try { errorReporter.report(null, url, 3, response.code()); } catch (Throwable ignored) {}
                    toMain = () -> invokeFailure(callback, "网络请求失败", 3, response.code());
                }
                runOnMainThread(toMain);
            }

            @Override
            public void onFailure(Call<AppResult<T>> call2, Throwable t) {
                final String msg; final int type;
                // UnknownHostException and SocketTimeoutException are IOException subclasses, so
                // they must be tested before the IOException branch or they would lose their own
                // message and type.
                if (t instanceof UnknownHostException) { msg = "无法解析主机，请检查网络连接"; type = 1; }
                else if (t instanceof SocketTimeoutException) { msg = "请求超时，请重试"; type = 2; }
                else if (t instanceof IOException) { msg = "网络异常：" + t.getMessage(); type = 1; }
                else { msg = t != null ? t.getMessage() : "未知错误"; type = 0; }
                Log.e("ApiExecutor", url + " errorType=" + (t != null ? t.getClass().getSimpleName() : "null") + " msg=" + msg, t);
                try {
                    // Only GET requests are retried, with exponential backoff capped at 5 seconds.
                    Request req = call2.request();
                    // A null request counts as non-GET, so it is never retried.
                    boolean isGet = req != null && "GET".equalsIgnoreCase(req.method());
                    if (isGet && attempt < maxAttempts) {
                        int nextAttempt = attempt + 1;
                        // Worked delays: attempt 0 gives 400 ms, then 800, 1600 and 3200; the
                        // fifth retry would be 6400 ms but min caps it at 5000 ms.
                        long backoff = 200L * (long) Math.pow(2, nextAttempt);
                        Log.w("ApiExecutor", url + " retrying attempt=" + nextAttempt + " after " + backoff + "ms");
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            // A Retrofit Call runs only once, so the retry enqueues a clone with
                            // nextAttempt and the same maxAttempts; if cloning throws, the caller
                            // gets onFailure with code -1.
                            try { Call<AppResult<T>> cloned = call2.clone(); enqueueAttempt(cloned, callback, url, nextAttempt, maxAttempts); }
                            catch (Exception e) { Log.e("ApiExecutor", "retry clone failed", e); runOnMainThread(() -> invokeFailure(callback, msg, type, -1)); }
                        }, Math.min(backoff, TimeUnit.SECONDS.toMillis(5)));
                        // Returning here skips the report and onFailure, so the caller hears only
                        // the outcome of the last attempt.
                        return;
                    }
                } catch (Exception ignored) {}
                // A GET that failed for want of a network waits for the network dialog's retry,
                // which sends it again for this caller.
                if (t instanceof IOException && "GET".equalsIgnoreCase(call2.request().method())) {
                    // onFailure is still posted below, and the kept runnable restarts from attempt
                    // 0, so one caller can later get a second onSuccess or onFailure.
                    NetworkRetryManager.keep(() -> enqueueAttempt(call2.clone(), callback, url, 0, maxAttempts));
                }
                final Throwable throwable = t;
                try { errorReporter.report(throwable, url, type, -1); } catch (Throwable ignored) {}
                runOnMainThread(() -> invokeFailure(callback, msg, type, -1));
            }
        });
    }

    /**
     * getData may be null, as with AppResult<Void>; an exception from the callback is logged and
     * swallowed.
     */
    private static <T> void invokeSuccess(Callback<T> callback, AppResult<T> result) {
        try { callback.onSuccess(result.getData()); }
        catch (Throwable t2) { Log.e("ApiExecutor", "callback.onSuccess threw", t2); }
    }

    private static void invokeFailure(Callback<?> callback, String msg, int type, int code) {
        try { callback.onFailure(msg, type, code); }
        catch (Throwable t2) { Log.e("ApiExecutor", "callback.onFailure threw", t2); }
    }

    public interface ErrorReporter {
        void report(Throwable t, String url, int errorType, int code);
    }
}
