/*
 * Receives the plan list from MemberStatusManager.getVipPlans and hands it to MemberCenterActivity
 * on the UI thread. On success it stores the list directly in the activity's planList, sorts it in
 * place with PlanSortComparator and calls updatePlanCards; a null or empty list only shows a
 * toast. On failure it shows a toast with the error and calls initPlanCardsWithDefault.
 */
package com.alneza.barcode.ui.activity;

import android.widget.Toast;

import member.MemberStatusManager;

import com.alneza.barcode.vip.model.VipPlanVO;

import java.util.Collections;
import java.util.List;

/**
 * 套餐列表加载回调
 */
class PlanLoadCallback implements MemberStatusManager.PlanListCallback {

    final MemberCenterActivity activity;

    PlanLoadCallback(MemberCenterActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(List<VipPlanVO> plans) {
        activity.runOnUiThread(() -> {
            // The list object passed in by the manager is sorted in place, so it must be
            // modifiable; Collections.sort throws on an unmodifiable list.
            activity.planList = plans;
            
            if (activity.planList == null || activity.planList.isEmpty()) {
                Toast.makeText(activity, 
                    "", Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 按排序字段排序
            Collections.sort(activity.planList, new PlanSortComparator());
            
            // 更新套餐卡片
            activity.updatePlanCards();
        });
    }
    
    @Override
    public void onFailure(String error) {
        activity.runOnUiThread(() -> {
            Toast.makeText(activity, 
                "" + error, 
                Toast.LENGTH_SHORT).show();
            
            // 加载失败时显示默认样式
            activity.initPlanCardsWithDefault();
        });
    }
}
