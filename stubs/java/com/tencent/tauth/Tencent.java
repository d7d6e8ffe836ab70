// Stand-in for the QQ open SDK's entry class com.tencent.tauth.Tencent, in place of the QQ client's
// sign-in. login answers through the listener on the main thread, with a result Intent read by
// handleResultData as an activity result would be (onActivityResultData takes request code 11101):
// onComplete with {"ret":0,"openid":<32 hex, one account per appId>,
// "access_token":"qq-token.<n>","expires_in":7776000,"msg":""}, which the backend replacement accepts.
// A test may select the other paths first: Tencent.setLoginAnswer(Tencent.ANSWER_CANCEL or
// Tencent.ANSWER_ERROR); default Tencent.ANSWER_OK.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class Tencent {
    public static final int ANSWER_OK = 0;
    public static final int ANSWER_CANCEL = 1;
    public static final int ANSWER_ERROR = 2;
    private static final int REQUEST_LOGIN = 11101;
    private static final int EXPIRES_IN = 7776000;
    private static final String EXTRA_RESPONSE = "qqstub.response";
    private static final String EXTRA_ERROR = "qqstub.error";
    private static final AtomicInteger tokenCount = new AtomicInteger();
    private static volatile int loginAnswer = ANSWER_OK;

    private final String appId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** Test setter: which path a login takes (ANSWER_OK, ANSWER_CANCEL, ANSWER_ERROR); default ANSWER_OK. */
    public static void setLoginAnswer(int answer) {
        loginAnswer = answer;
    }

    public static Tencent createInstance(String appId, Context context) {
        return appId == null || appId.isEmpty() ? null : new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted, String buildModel) {
        // The stand-in collects no device data, so the permission gates nothing here.
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public void logout(Context context) {
        accessToken = null;
        expiresAt = 0;
    }

    /**
     * scope and qrcode are ignored here; the QQ SDK requests the permissions named in scope, and
     * qrcode turns on QR-code sign-in.
     */
    public void login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        Intent result = null;
        if (loginAnswer == ANSWER_ERROR) {
            result = new Intent().putExtra(EXTRA_ERROR, "授权失败");
        } else if (loginAnswer == ANSWER_OK) {
            accessToken = "qq-token." + tokenCount.incrementAndGet();
            expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;
            String openId = UUID.nameUUIDFromBytes(appId.getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "").toUpperCase();
            try {
                JSONObject json = new JSONObject().put("ret", 0).put("openid", openId)
                        .put("access_token", accessToken).put("expires_in", EXPIRES_IN).put("msg", "");
                result = new Intent().putExtra(EXTRA_RESPONSE, json.toString());
            } catch (JSONException e) {
                result = new Intent().putExtra(EXTRA_ERROR, e.getMessage());
            }
        }
        Intent data = result;
        new Handler(Looper.getMainLooper()).post(() -> handleResultData(data, listener));
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return requestCode == REQUEST_LOGIN && handleResultData(data, listener);
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        String response = data != null ? data.getStringExtra(EXTRA_RESPONSE) : null;
        if (error != null) {
            listener.onError(new UiError(error));
        } else if (response == null) {
            listener.onCancel();
        } else {
            try {
                listener.onComplete(new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(e.getMessage()));
            }
        }
        return true;
    }
}
