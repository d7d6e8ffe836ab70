/*
 * Describes an order to be placed: the plan, the amount as an exact BigDecimal, the pay type and
 * an app key, serializable with a fixed version id.
 */
package com.alneza.barcode.payment.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class UnifiedOrderRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appKey;
    private BigDecimal amount;
    private Long planId;
    private String payType;

    // Constructors
    public UnifiedOrderRequest() {
    }

    /**
     * appKey is not set by this constructor and stays null until setAppKey is called.
     */
    public UnifiedOrderRequest(Long planId, BigDecimal amount, String payType) {
        this.planId = planId;
        this.amount = amount;
        this.payType = payType;
    }

    // Getters and Setters
    public BigDecimal getAmount() {
        return amount;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPayType() {
        return payType;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }
}
