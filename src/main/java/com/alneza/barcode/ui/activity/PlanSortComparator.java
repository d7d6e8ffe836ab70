/*
 * Orders plans by ascending getSort, treating a null sort as Long.MAX_VALUE so those plans go
 * last; for example, sorts 2, null, 1 become 1, 2, null. Ties keep their incoming order, because
 * Collections.sort is stable.
 */
package com.alneza.barcode.ui.activity;

import com.alneza.barcode.vip.model.VipPlanVO;

import java.util.Comparator;

class PlanSortComparator implements Comparator<VipPlanVO> {
    
    @Override
    public int compare(VipPlanVO p1, VipPlanVO p2) {
        // 排序逻辑：sort小的在前面，未设置的排在最后
        Long sort1 = p1.getSort() != null ? p1.getSort() : Long.MAX_VALUE;
        Long sort2 = p2.getSort() != null ? p2.getSort() : Long.MAX_VALUE;
        
        return sort1.compareTo(sort2);
    }
}
