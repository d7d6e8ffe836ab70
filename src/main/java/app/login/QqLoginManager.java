/*
 * Runs a QQ sign-in. It reads the QQ app id from the app configuration, creates the SDK client,
 * starts an authorization request and turns the SDK's answer into a backend login through
 * AuthService. login stores the caller's callback in a field that every later success and failure
 * path reads. The host activity must forward its onActivityResult here for the listener to fire.
 * The listener takes the code-exchange path when the response has a code and the access-token path
 * otherwise, and it reports a failure when neither is present.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.alneza.barcode.auth.model.LoginResultVO;
import com.alneza.barcode.common.model.AppInfo;

import app.auth.AuthService;
import app.config.AppConfigManager;

import org.json.JSONObject;

public class QqLoginManager {

    /**
     * Receives the outcome of a login attempt; failure messages are either text built in this
     * class or messages passed through from AuthService.
     */
    public interface QqLoginCallback {
        void onSuccess(LoginResultVO result);
        void onFailure(String message);
    }

    private final Activity activity;
    private final AuthService loginService;
    /**
     * Stays null until initQqApi finds an enabled config with a non-empty app id; login retries
     * initialization while it is null.
     */
    private Tencent qqApi;
    /**
     * Created on the first login and reused afterwards, so onActivityResult does nothing before
     * login has run.
     */
    private IUiListener authListener;
    private String appId;
    /**
     * Replaced on every login call, so a late response from an earlier attempt is reported to the
     * newest callback.
     */
    private QqLoginCallback callback;

    public QqLoginManager(Activity activity) {
        this.activity = activity;
        this.loginService = new AuthService(activity);
        initQqApi();
    }

    /**
     * Returns early and leaves qqApi null, with only a log entry, when the config, its login
     * section or its qq section is missing, when QQ login is disabled, or when the app id is null
     * or empty.
     */
    private void initQqApi() {
        // 从AppConfigManager获取配置
        AppConfigManager configManager = AppConfigManager.getInstance(activity);
        configManager.loadConfig();
        AppInfo appInfo = configManager.getAppInfo();
        
        if (appInfo == null || appInfo.getLogin() == null || appInfo.getLogin().getQq() == null) {
            Log.e("QqLoginManager", "未找到QQ登录配置");
            return;
        }

        AppInfo.QqLoginConfig qqConfig = appInfo.getLogin().getQq();
        if (!qqConfig.isEnabled()) {
            Log.w("QqLoginManager", "QQ登录未启用");
            return;
        }

        appId = qqConfig.getAppId();
        if (appId != null && !appId.isEmpty()) {
            qqApi = Tencent.createInstance(appId, activity.getApplicationContext());
            if (qqApi != null) {
                Log.d("QqLoginManager", "QQ API初始化成功，AppId: " + appId);
            } else {
                Log.e("QqLoginManager", "QQ API初始化失败");
            }
        } else {
            Log.e("QqLoginManager", "QQ AppId为空");
        }
    }

    public void login(QqLoginCallback callback) {
        this.callback = callback;

        // A failed initialization in the constructor is retried here, so the same manager can log
        // in once the config allows it.
        if (qqApi == null) {
            initQqApi();
        }

        if (qqApi == null) {
            notifyFailure("初始化QQ SDK失败");
            return;
        }

        try {
            // Any Throwable from this call is swallowed, so a failure here does not stop the login
            // request.
            Tencent.setIsPermissionGranted(true, Build.MODEL);
        } catch (Throwable ignore) {
        }

        if (authListener == null) {
            authListener = new QqAuthListener();
        }

        // A still-valid session is logged out first, so the request below starts without an
        // existing session.
        if (qqApi.isSessionValid()) {
            qqApi.logout(activity);
        }

        qqApi.login(activity, "get_user_info", authListener, true);
    }

    /**
     * Does nothing until both the client and the listener exist. It first lets the SDK dispatch
     * the result itself, and passes the raw intent on only when the SDK declines and the request
     * code matches. Any exception becomes a failure callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (qqApi != null && authListener != null) {
            try {
                if (Tencent.onActivityResultData(requestCode, resultCode, data, authListener)) {
                    return;
                }

                // QQ登录的请求码
                if (requestCode == 11101) {
                    Tencent.handleResultData(data, authListener);
                }
            } catch (Exception e) {
                Log.e("QqLoginManager", "处理QQ登录结果失败", e);
                notifyFailure("QQ登录结果解析失败");
            }
        }
    }

    /**
     * An empty or null code fails at once. If the config is missing, the app key passed to
     * AuthService is null.
     */
    private void exchangeCode(String code) {
        if (TextUtils.isEmpty(code)) {
            notifyFailure("QQ授权失败：code为空");
            return;
        }

        AppConfigManager configManager = AppConfigManager.getInstance(activity);
        configManager.loadConfig();
        AppInfo appInfo = configManager.getAppInfo();
        String appKey = appInfo != null ? appInfo.getAppKey() : null;

        loginService.exchangeCode(code, appKey, new AuthService.AuthCallback() {
            @Override
            public void onSuccess(LoginResultVO result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String message) {
                notifyFailure(message);
            }
        });
    }

    /**
     * Both the token and the openid are required. unionId can arrive as an empty string, because
     * optString returns "" for a missing key.
     */
    private void loginWithToken(String accessToken, String openId, String unionId, int expiresIn) {
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
            notifyFailure("QQ授权失败：access_token或openid为空");
            return;
        }

        AppConfigManager configManager = AppConfigManager.getInstance(activity);
        configManager.loadConfig();
        AppInfo appInfo = configManager.getAppInfo();
        String appKey = appInfo != null ? appInfo.getAppKey() : null;

        loginService.loginWithToken(accessToken, openId, unionId, expiresIn, appKey, new AuthService.AuthCallback() {
            @Override
            public void onSuccess(LoginResultVO result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String message) {
                notifyFailure(message);
            }
        });
    }

    private void notifyFailure(String message) {
        if (callback != null) {
            callback.onFailure(message);
        }
    }

    /**
     * Turns each SDK outcome (complete, error or cancel) into either a backend login or a failure
     * callback.
     */
    private class QqAuthListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (!(response instanceof JSONObject)) {
                notifyFailure("QQ登录返回数据异常");
                return;
            }

            JSONObject jsonObject = (JSONObject) response;
            
            // 尝试使用code模式（如果服务端返回code）
            String code = jsonObject.optString("code");
            // optString yields "" for a missing key, so this check covers both an absent code and
            // a blank one. A code takes priority even when a token is also present.
            if (!TextUtils.isEmpty(code)) {
                Log.d("QqLoginManager", "使用code模式登录，code: " + (code != null ? "已设置" : "null"));
                exchangeCode(code);
                return;
            }

            // 如果没有code，使用access_token模式
            String accessToken = jsonObject.optString("access_token");
            String openId = jsonObject.optString("openid");
            String unionId = jsonObject.optString("unionid"); // 如果QQ返回了unionId，我们也获取
            int expiresIn = jsonObject.optInt("expires_in", 7776000); // 默认90天

            // Example: {"access_token":"t","openid":"o"} reaches loginWithToken with unionId ""
            // and expiresIn 7776000, because expires_in is absent.
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)) {
                Log.d("QqLoginManager", "使用access_token模式登录，openId: " + openId + ", expiresIn: " + expiresIn + "秒");
                Log.d("QqLoginManager", "unionId: " + (TextUtils.isEmpty(unionId) ? "null" : unionId));
                loginWithToken(accessToken, openId, unionId, expiresIn);
                return;
            }

            Log.e("QqLoginManager", "QQ授权失败：未获取到授权码或access_token，响应: " + jsonObject.toString());
            notifyFailure("QQ授权失败：未获取到授权码或access_token");
        }

        @Override
        public void onError(UiError error) {
            // A null UiError still produces a failure message instead of throwing.
            String errorMsg = "QQ登录失败：" + (error != null ? error.errorMessage : "未知错误");
            notifyFailure(errorMsg);
        }

        @Override
        public void onCancel() {
            notifyFailure("已取消QQ登录");
        }
    }
}
