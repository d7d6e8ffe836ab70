package loader;

import android.content.Context;

import com.alneza.barcode.auth.api.ApiExecutor;
import com.alneza.barcode.vip.model.MemberStatusVO;

import api.ApiClient;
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
        this.context = context.getApplicationContext();
    }

    public static ContentLoader create(Context context) {
        return new ContentLoader(context);
    }

    public void checkLogin(LoginCheckCallback callback) {
        if (!TokenManager.getInstance(context).isLoggedIn()) {
            callback.onResult(false, "未登录");
            return;
        }
        ApiExecutor.enqueueWithRetry(ApiClient.getInstance(context).getVipApi().getUserMemberStatus(),
                new ApiExecutor.Callback<MemberStatusVO>() {
                    @Override
                    public void onSuccess(MemberStatusVO status) {
                        callback.onResult(true, null);
                    }

                    @Override
                    public void onFailure(String msg) {
                        callback.onResult(false, msg);
                    }
                }, "/api/app/member/user/status");
    }
}
