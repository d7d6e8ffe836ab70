/*
 * Describes one redeemable item as sent by the server: its regular price, an optional promotional
 * price with its own time window, availability limits, and display text with an image. No field is
 * computed or checked here. A server flag reports whether a promotion is active, and the choice
 * between costPoint and activityPoint is left to whoever reads the item.
 */
package com.alneza.barcode.point.model;

import java.io.Serializable;
import java.util.Date;

public class ExchangeItem implements Serializable {
    /**
     * Primitive long fields (id, prices, limits, stock, status) default to 0 when unset, so an
     * absent value and a zero look the same.
     */
    private long id;
    /** 兑换标题（对应服务端 itemName） */
    private String itemName;
    /** 兑换说明（对应服务端 description） */
    private String description;
    /** 兑换类型 */
    private String itemType;
    /** 积分个数（对应服务端 costPoint） */
    private long costPoint;
    /** VIP天数（对应服务端 vipAddDays） */
    private long vipAddDays;
    private long stock;
    private long dailyLimit;
    private long perUserLimit;
    /**
     * Date fields may stay null. The getters return the stored Date itself, so mutating a returned
     * Date changes this item.
     */
    private Date startTime;
    private Date endTime;
    /** 活动期间积分价格（对应服务端 activityPoint） */
    private long activityPoint;
    /** 活动开始时间（对应服务端 activityStartTime） */
    private Date activityStartTime;
    /** 活动结束时间（对应服务端 activityEndTime） */
    private Date activityEndTime;
    /** 是否当前活动中（对应服务端 isActivityTime） */
    private Boolean isActivityTime;
    private long status;
    /** 兑换物品图片URL（对应服务端 imageUrl） */
    private String imageUrl;

    public Date getActivityEndTime() {
        return activityEndTime;
    }

    public long getActivityPoint() {
        return activityPoint;
    }

    public Date getActivityStartTime() {
        return activityStartTime;
    }

    /**
     * The accessor pair is named getActivityTime/setActivityTime while the field is
     * isActivityTime, so bean-style property lookup sees it as activityTime.
     */
    public Boolean getActivityTime() {
        return isActivityTime;
    }

    public long getCostPoint() {
        return costPoint;
    }

    public long getDailyLimit() {
        return dailyLimit;
    }

    public String getDescription() {
        return description;
    }

    public Date getEndTime() {
        return endTime;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemType() {
        return itemType;
    }

    public long getPerUserLimit() {
        return perUserLimit;
    }

    public Date getStartTime() {
        return startTime;
    }

    public long getStatus() {
        return status;
    }

    public long getStock() {
        return stock;
    }

    public long getVipAddDays() {
        return vipAddDays;
    }

    public void setActivityEndTime(Date activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public void setActivityPoint(long activityPoint) {
        this.activityPoint = activityPoint;
    }

    public void setActivityStartTime(Date activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public void setActivityTime(Boolean activityTime) {
        isActivityTime = activityTime;
    }

    public void setCostPoint(long costPoint) {
        this.costPoint = costPoint;
    }

    public void setDailyLimit(long dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setPerUserLimit(long perUserLimit) {
        this.perUserLimit = perUserLimit;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setStock(long stock) {
        this.stock = stock;
    }

    public void setVipAddDays(long vipAddDays) {
        this.vipAddDays = vipAddDays;
    }
}
