/*
 * Holds one order number, set through the constructor or the setter, for a request that refers to
 * a single order.
 */
package com.alneza.barcode.payment.model;

public class OrderNoRequest {
    private String orderNo;

    public OrderNoRequest(String orderNo) {
        this.orderNo = orderNo;
    }

    public OrderNoRequest() {
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
