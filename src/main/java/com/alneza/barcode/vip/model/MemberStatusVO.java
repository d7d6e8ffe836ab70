/*
 * Holds a member's VIP state as plain serializable fields, each with a getter and setter and no
 * checks or derived values. Because nothing links the fields, isVip, status, remainingDays and the
 * start and end times agree only if whoever fills them keeps them in step. In the payment screen
 * only the plan name is read, to label the success dialog.
 */
package com.alneza.barcode.vip.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 会员状态信息 VO
 */
public class MemberStatusVO implements Serializable {

    /**
     * Fixed at 1 so serialized copies stay readable after compatible field changes; changing it
     * makes earlier serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 是否是 VIP
     */
    private Boolean isVip;

    /**
     * 套餐 ID
     */
    private Long planId;

    /**
     * 套餐名称
     */
    private String planName;

    /**
     * VIP 开始时间
     */
    private Date startTime;

    /**
     * VIP 结束时间
     */
    private Date endTime;

    /**
     * VIP 状态
     */
    private Long status;

    /**
     * 是否永久会员
     */
    private Boolean isPermanent;

    /**
     * 剩余天数
     */
    private Long remainingDays;

    public Date getEndTime() {
        return endTime;
    }

    public Boolean getIsPermanent() {
        return isPermanent;
    }

    public Boolean getIsVip() {
        return isVip;
    }

    public Long getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }

    public Long getRemainingDays() {
        return remainingDays;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Long getStatus() {
        return status;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setIsPermanent(Boolean isPermanent) {
        this.isPermanent = isPermanent;
    }

    public void setIsVip(Boolean isVip) {
        this.isVip = isVip;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setRemainingDays(Long remainingDays) {
        this.remainingDays = remainingDays;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setStatus(Long status) {
        this.status = status;
    }
}
