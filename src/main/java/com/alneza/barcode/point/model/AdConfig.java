/*
 * Holds the settings of one ad slot as received from the server: from the ad-config list endpoint,
 * inside the center aggregate, or echoed back with an ad reward result. It is a plain mutable bean
 * with no logic, so the limits and the multiplier are only carried here and never applied.
 */
package com.alneza.barcode.point.model;

import java.io.Serializable;

public class AdConfig implements Serializable {
    /** 广告位编码 */
    private String codeId;
    /**
     * Primitive long fields read 0 when they are never set, so a missing limit or reward looks the
     * same as an explicit zero.
     */
    private long id;
    private String adName;
    private String adType;
    private String description;
    private long rewardPoint;
    private long dailyLimit;
    private long perUserLimit;
    /**
     * This class does no ordering itself; a caller that wants slots in order has to sort on this
     * value.
     */
    private long sortOrder;
    /** 首次每日奖励倍率 */
    private long firstDailyMultiplier;

    public String getAdName() {
        return adName;
    }

    public String getAdType() {
        return adType;
    }

    public String getCodeId() {
        return codeId;
    }

    public long getDailyLimit() {
        return dailyLimit;
    }

    public String getDescription() {
        return description;
    }

    public long getFirstDailyMultiplier() {
        return firstDailyMultiplier;
    }

    public long getId() {
        return id;
    }

    public long getPerUserLimit() {
        return perUserLimit;
    }

    public long getRewardPoint() {
        return rewardPoint;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setDailyLimit(long dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFirstDailyMultiplier(long firstDailyMultiplier) {
        this.firstDailyMultiplier = firstDailyMultiplier;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPerUserLimit(long perUserLimit) {
        this.perUserLimit = perUserLimit;
    }

    public void setRewardPoint(long rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }
}
