/*
 * Response payload of the ad-reward call, carrying the updated balance, the slot's configuration
 * and the remaining counts, each set independently.
 */
package com.alneza.barcode.point.model;

import java.io.Serializable;

public class AdRewardResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private PointBalance balance;        // 积分余额
    private AdConfig adConfig;            // 广告配置信息
    /**
     * This is a boxed Long, so null marks an absent count, and unboxing a null into a long throws
     * NullPointerException. PointBalance has fields with the same names, and nothing here keeps
     * the two in step.
     */
    private Long todayRemainTimes;        // 今日剩余次数
    private Long userRemainTimes;         // 用户剩余次数

    public PointBalance getBalance() {
        return balance;
    }

    public void setBalance(PointBalance balance) {
        this.balance = balance;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public Long getTodayRemainTimes() {
        return todayRemainTimes;
    }

    public void setTodayRemainTimes(Long todayRemainTimes) {
        this.todayRemainTimes = todayRemainTimes;
    }

    public Long getUserRemainTimes() {
        return userRemainTimes;
    }

    public void setUserRemainTimes(Long userRemainTimes) {
        this.userRemainTimes = userRemainTimes;
    }
}
