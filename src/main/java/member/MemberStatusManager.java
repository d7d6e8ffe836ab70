/*
 * Wraps two VipApi calls. Each method builds a new call and hands it to
 * ApiExecutor.enqueueWithRetry together with its endpoint path. It then adapts ApiExecutor's
 * callback into this class's own callback interface, forwarding results and error strings
 * unchanged.
 */
package member;

import android.content.Context;

import com.alneza.barcode.auth.api.ApiExecutor;
import com.alneza.barcode.vip.api.VipApi;
import com.alneza.barcode.vip.model.MemberStatusVO;
import com.alneza.barcode.vip.model.VipPlanVO;

import java.util.List;

import api.ApiClient;

/**
 * 会员套餐与会员状态：向服务器查询，结果回调在主线程
 */
public class MemberStatusManager {
    private final VipApi vipApi;

    public interface MemberStatusCallback {
        void onSuccess(MemberStatusVO status);
        void onFailure(String error);
    }

    public interface PlanListCallback {
        void onSuccess(List<VipPlanVO> plans);
        void onFailure(String error);
    }

    public MemberStatusManager(Context context) {
        // VipApi comes from the ApiClient instance for this context and is fetched once per
        // manager.
        vipApi = ApiClient.getInstance(context).getVipApi();
    }

    public void getVipPlans(PlanListCallback callback) {
        // A fresh call is built on every invocation; the path string travels with it to
        // ApiExecutor.
        ApiExecutor.enqueueWithRetry(vipApi.getVipPlanList(), new ApiExecutor.Callback<List<VipPlanVO>>() {
            @Override
            public void onSuccess(List<VipPlanVO> plans) {
                // Forwards the list as received, with no copying or filtering.
                callback.onSuccess(plans);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        }, "/api/app/member/plan/list");
    }

    public void getMemberStatus(MemberStatusCallback callback) {
        // Same pattern as getVipPlans, applied to the current user's membership status.
        ApiExecutor.enqueueWithRetry(vipApi.getUserMemberStatus(), new ApiExecutor.Callback<MemberStatusVO>() {
            @Override
            public void onSuccess(MemberStatusVO status) {
                callback.onSuccess(status);
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        }, "/api/app/member/user/status");
    }
}
