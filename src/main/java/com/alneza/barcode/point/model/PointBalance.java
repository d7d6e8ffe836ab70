/*
 * Snapshot of a user's point account, holding the available, total, used and frozen amounts plus
 * the remaining reward counts. It is returned on its own and inside the aggregate and ad-reward
 * responses. Each amount is stored independently, and no relation among them is enforced, such as
 * available plus used equalling total.
 */
package com.alneza.barcode.point.model;

import java.io.Serializable;

public class PointBalance implements Serializable {
    private long availablePoint;
    private long totalPoint;
    private long usedPoint;
    private long frozenPoint;
    /**
     * These counts are boxed and can be null, unlike the primitive amounts above, which read 0
     * when unset.
     */
    private Long todayRemainTimes;
    private Long userRemainTimes;

    public long getAvailablePoint() {
        return availablePoint;
    }

    public long getFrozenPoint() {
        return frozenPoint;
    }

    public Long getTodayRemainTimes() {
        return todayRemainTimes;
    }

    public long getTotalPoint() {
        return totalPoint;
    }

    public long getUsedPoint() {
        return usedPoint;
    }

    public Long getUserRemainTimes() {
        return userRemainTimes;
    }

    public void setAvailablePoint(long availablePoint) {
        this.availablePoint = availablePoint;
    }

    public void setFrozenPoint(long frozenPoint) {
        this.frozenPoint = frozenPoint;
    }

    public void setTodayRemainTimes(Long todayRemainTimes) {
        this.todayRemainTimes = todayRemainTimes;
    }

    public void setTotalPoint(long totalPoint) {
        this.totalPoint = totalPoint;
    }

    public void setUsedPoint(long usedPoint) {
        this.usedPoint = usedPoint;
    }

    public void setUserRemainTimes(Long userRemainTimes) {
        this.userRemainTimes = userRemainTimes;
    }
}
