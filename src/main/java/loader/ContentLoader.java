/*
 * Checks the local login flag, then confirms it with a member-status request whose outcome becomes
 * the callback's result.
 */
package loader;

import android.content.Context;

import com.alneza.barcode.vip.model.MemberStatusVO;

import member.MemberStatusManager;
import token.TokenManager;

/**
 * 向服务器确认保存的登录是否仍然有效
 */
public class ContentLoader {

    public interface LoginCheckCallback {
        void onResult(boolean ok, String msg);
    }

    private final Context context;

    private ContentLoader(Context context) {
        // Keeps the application context, not the caller's context, for later requests.
        this.context = context.getApplicationContext();
    }

    public static ContentLoader create(Context context) {
        return new ContentLoader(context);
    }

    public void checkLogin(LoginCheckCallback callback) {
        if (!TokenManager.getInstance(context).isLoggedIn()) {
            // No request is made in this case, and the callback runs before checkLogin returns.
            callback.onResult(false, "未登录");
            return;
        }
        new MemberStatusManager(context).getMemberStatus(new MemberStatusManager.MemberStatusCallback() {
            @Override
            public void onSuccess(MemberStatusVO status) {
                // Any returned status counts as a valid login; the status isn't passed on, and msg
                // is null.
                callback.onResult(true, null);
            }

            @Override
            public void onFailure(String msg) {
                // The failure message is forwarded as given, with ok set to false.
                callback.onResult(false, msg);
            }
        });
    }
}
