/*
 * Holds the reply to a placed order, with the order number, pay type, pay parameters and amount
 * all kept as strings. Only the implicit no-argument constructor exists, so each field stays null
 * until its setter is called.
 */
package com.alneza.barcode.payment.model;

import java.io.Serializable;

public class UnifiedOrderResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String amount;
    private String orderNo;
    private String payParams;
    private String payType;

    // Getters and Setters
    public String getAmount() {
        return amount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayParams() {
        return payParams;
    }

    public String getPayType() {
        return payType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPayParams(String payParams) {
        this.payParams = payParams;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
