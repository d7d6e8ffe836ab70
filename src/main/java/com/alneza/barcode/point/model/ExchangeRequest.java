/*
 * Wraps the single item id sent when points are exchanged; it is immutable.
 */
package com.alneza.barcode.point.model;

/**
 * Body of the exchange call: the id of the ExchangeItem to buy with points.
 */
public class ExchangeRequest {
    private final Long itemId;

    public ExchangeRequest(Long itemId) {
        this.itemId = itemId;
    }
}
