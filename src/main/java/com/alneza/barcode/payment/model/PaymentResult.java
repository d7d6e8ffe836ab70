/*
 * Carries the outcome of a payment for one order: its order number, a numeric status, a
 * transaction id and a message, serializable with a fixed version id.
 */
package com.alneza.barcode.payment.model;

import java.io.Serializable;

public class PaymentResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderNo;
    private Long status;
    private String transactionId;
    private String message;

    public PaymentResult() {
    }

    public PaymentResult(String orderNo, Long status, String message) {
        this.orderNo = orderNo;
        this.status = status;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public Long getStatus() {
        return status;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean isSuccess() {
        // Success means the status is exactly 1, so a null status or any other value, such as 0 or
        // 2, counts as failure. The null check has to come first because unboxing a null Long
        // would throw.
        return status != null && status == 1;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
