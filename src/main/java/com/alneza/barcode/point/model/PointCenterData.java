/*
 * Aggregate returned by the single center-data request, bundling the balance, exchange items and
 * ad configs that the separate requests return one at a time.
 */
package com.alneza.barcode.point.model;

import java.io.Serializable;
import java.util.List;

/**
 * 积分中心聚合数据：一次请求拉取 balance + exchangeItems + adConfigs
 */
public class PointCenterData implements Serializable {
    private static final long serialVersionUID = 1L;
    private PointBalance balance;                      // 积分余额
    private List<ExchangeItem> exchangeItems;           // 兑换商品列表
    private List<AdConfig> adConfigs;                   // 广告配置列表

    /**
     * Getters return the stored list and setters keep the list passed in, so a change made through
     * either side shows on the other. Any field may be null when it has not been set.
     */
    public List<AdConfig> getAdConfigs() {
        return adConfigs;
    }

    public PointBalance getBalance() {
        return balance;
    }

    public List<ExchangeItem> getExchangeItems() {
        return exchangeItems;
    }

    public void setAdConfigs(List<AdConfig> adConfigs) {
        this.adConfigs = adConfigs;
    }

    public void setBalance(PointBalance balance) {
        this.balance = balance;
    }

    public void setExchangeItems(List<ExchangeItem> exchangeItems) {
        this.exchangeItems = exchangeItems;
    }
}
