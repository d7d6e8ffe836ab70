package com.alneza.barcode.vip.api;

import com.alneza.barcode.auth.model.AppResult;
import com.alneza.barcode.vip.model.MemberStatusVO;
import com.alneza.barcode.vip.model.VipPlanVO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * VIP会员套餐API接口
 */
public interface VipApi {
    
    /**
     * 获取VIP会员套餐列表
     */
    @GET("/api/app/member/plan/list")
    Call<AppResult<List<VipPlanVO>>> getVipPlanList();
    
    /**
     * 获取用户会员状态
     */
    @GET("/api/app/member/user/status")
    Call<AppResult<MemberStatusVO>> getUserMemberStatus();
}
