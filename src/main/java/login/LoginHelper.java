/*
 * Runs an action only when TokenManager reports a login, and otherwise opens LoginActivity.
 */
package login;

import android.app.Activity;
import android.content.Intent;

import com.alneza.barcode.ui.activity.LoginActivity;

import token.TokenManager;

/**
 * 登录入口：未登录时打开登录页
 */
public final class LoginHelper {

    private LoginHelper() {
    }

    public static void startLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /** 已登录时执行 action，否则打开登录页 */
    public static void runIfMember(Activity activity, Runnable action) {
        if (TokenManager.getInstance(activity).isLoggedIn()) {
            action.run();
        } else {
            // The action is not remembered, so after logging in the caller has to call runIfMember
            // again.
            startLogin(activity);
        }
    }
}
