/*
 * Turns third-party sign-in results into calls on the app's own login and logout endpoints. Each
 * public method builds a request with device details from DeviceInfoBuilder and takes the AuthApi
 * from the shared ApiClient. It then sends the call through enqueue, which maps the typed result
 * onto AuthCallback.
 */
package app.auth;

import android.content.Context;

import com.alneza.barcode.auth.api.ApiExecutor;
import com.alneza.barcode.auth.api.AuthApi;
import com.alneza.barcode.auth.model.AppResult;
import com.alneza.barcode.auth.model.LoginResultVO;
import com.alneza.barcode.auth.model.QqLoginRequest;
import com.alneza.barcode.auth.model.WxLoginRequest;

import api.ApiClient;
import app.barcode.util.DeviceInfoBuilder;
import retrofit2.Call;

/**
 * Signs in on the app's server with a WeChat code or a QQ code or access token, and signs out.
 * Every answer reaches the callback once, on the main thread.
 */
public class AuthService {

    /** A sign-in succeeds with its result; logout succeeds without one. */
    public interface AuthCallback {
        /**
         * A successful sign-in lands here. Unless a caller overrides it, it falls through to the
         * no-argument form, so a callback that overrides only onSuccess() hears of both sign-in
         * and logout.
         */
        default void onSuccess(LoginResultVO result) {
            onSuccess();
        }

        default void onSuccess() {
        }

        void onFailure(String message);
    }

    private final Context context;

    public AuthService(Context context) {
        // Keeping the application context means a service held past an activity does not keep that
        // activity alive.
        this.context = context.getApplicationContext();
    }

    /** WeChat: the code WXEntryActivity received. */
    public void handleAuthCode(String code, String appKey, AuthCallback callback) {
        enqueue(api().loginWx(new WxLoginRequest(code, appKey, DeviceInfoBuilder.buildDeviceInfo(context))), callback, "/api/app/user/loginWx");
    }

    /** QQ: an authorization code. */
    public void exchangeCode(String code, String appKey, AuthCallback callback) {
        enqueue(api().loginQq(new QqLoginRequest(code, appKey, DeviceInfoBuilder.buildDeviceInfo(context))), callback, "/api/app/user/loginQq");
    }

    /** QQ: the access token and openId the QQ client answered with. */
    public void loginWithToken(String accessToken, String openId, String unionId, int expiresIn, String appKey, AuthCallback callback) {
        enqueue(api().loginQq(new QqLoginRequest(accessToken, openId, unionId, expiresIn, appKey,
                DeviceInfoBuilder.buildDeviceInfo(context))), callback, "/api/app/user/loginQq");
    }

    /** Ends the session on the server; the caller clears the local token. */
    public void logout(AuthCallback callback) {
        enqueue(api().logout(), callback, "/api/app/user/logout");
    }

    private AuthApi api() {
        // Looked up on every call, so each request uses whatever AuthApi ApiClient returns at that
        // moment.
        return ApiClient.getInstance(context).getAuthApi();
    }

    private static <T> void enqueue(Call<AppResult<T>> call, AuthCallback callback, String url) {
        ApiExecutor.enqueueWithRetry(call, new ApiExecutor.Callback<T>() {
            @Override
            public void onSuccess(T data) {
                // Logout, or any payload that is not a LoginResultVO, passes null, which the
                // default onSuccess(LoginResultVO) forwards to onSuccess().
                callback.onSuccess(data instanceof LoginResultVO ? (LoginResultVO) data : null);
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(msg);
            }
        }, url);
    }
}
