/*
 * Decides whether to show ads from the member status of the signed-in user. checkVisibility asks
 * MemberStatusManager each time and records the answer together with the token it asked for.
 * isEnabled reads that record synchronously and honours it only while the same token is still
 * saved. release drops the record.
 */
package visibility;

import android.content.Context;

import com.alneza.barcode.vip.model.MemberStatusVO;

import member.MemberStatusManager;
import token.TokenManager;

/**
 * 决定是否展示广告：已登录的VIP会员不展示，其他用户展示。
 * 每次检查都向服务器查询会员状态，任何购买途径之后的检查都得到服务器的新状态；
 * 最近一次的结果按查询时的 token 保留给 isEnabled()，直到 release()。
 */
public class AdVisibilityManager {

    public interface VisibilityCallback {
        void onResult(boolean shouldShow, String reason);
    }

    private static AdVisibilityManager instance;

    private final Context context;
    /** 保留的会员状态所属的 token，未保留时为 null */
    private volatile String checkedToken;
    private volatile boolean vip;

    private AdVisibilityManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdVisibilityManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdVisibilityManager(context);
        }
        return instance;
    }

    /** 保留的状态表明当前登录用户是VIP会员时为 false */
    public boolean isEnabled() {
        String token = TokenManager.getInstance(context).getAccessToken();
        // Example: after a check for token A found a member, isEnabled is false. Once the saved
        // token changes to B or is cleared, the record no longer matches and ads are enabled
        // again.
        return !(vip && token != null && token.equals(checkedToken));
    }

    public void checkVisibility(VisibilityCallback callback) {
        String token = TokenManager.getInstance(context).getAccessToken();
        if (token == null) {
            callback.onResult(true, "未登录");
            return;
        }
        new MemberStatusManager(context).getMemberStatus(new MemberStatusManager.MemberStatusCallback() {
            @Override
            public void onSuccess(MemberStatusVO status) {
                vip = status != null && Boolean.TRUE.equals(status.getIsVip());
                checkedToken = token;
                answer(callback);
            }

            @Override
            public void onFailure(String msg) {
                // On failure the recorded state is left unchanged and ads are shown, with the
                // failure message as the reason.
                callback.onResult(true, msg);
            }
        });
    }

    private void answer(VisibilityCallback callback) {
        callback.onResult(!vip, vip ? "VIP会员免广告" : "非VIP会员");
    }

    /** 丢弃保留的会员状态（如购买会员后），下次检查重新查询 */
    public void release() {
        checkedToken = null;
    }
}
