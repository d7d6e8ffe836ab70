/*
 * Carries one purchasable VIP plan as serializable fields: identity and display data (id, alias,
 * name, sort order, recommended flag), pricing (original price, discount percent, discount price,
 * weekly price) and validity (duration, permanent flag). Every accessor only stores or returns its
 * value. Nothing here computes the discount price from the price and percent, or the weekly price
 * from the duration, so these values are taken as given and can disagree if set inconsistently.
 * Boxed types mean any field may be null until it is set.
 */
package com.alneza.barcode.vip.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * VIP 套餐信息 VO
 */
public class VipPlanVO implements Serializable {

    /**
     * Kept at 1 so serialized instances remain readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键 ID
     */
    private Long id;

    /**
     * 别名
     */
    private String alias;

    /**
     * 套餐名称
     */
    private String planName;

    /**
     * 原价
     */
    private BigDecimal price;

    /**
     * 折扣百分比
     */
    private Integer discountPercent;

    /**
     * 折扣价
     */
    private BigDecimal discountPrice;

    /**
     * 周均价
     */
    private BigDecimal weeklyPrice;

    /**
     * 有效天数
     */
    private Long duration;

    /**
     * 排序号
     */
    private Long sort;

    /**
     * 是否为推荐套餐
     */
    private Boolean isRecommended;

    /**
     * 是否为永久套餐
     */
    private Boolean isPermanent;

    public String getAlias() {
        return alias;
    }

    public Integer getDiscountPercent() {
        return discountPercent;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public Long getDuration() {
        return duration;
    }

    public Long getId() {
        return id;
    }

    public Boolean getIsPermanent() {
        return isPermanent;
    }

    public Boolean getIsRecommended() {
        return isRecommended;
    }

    public String getPlanName() {
        return planName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public Long getSort() {
        return sort;
    }

    public BigDecimal getWeeklyPrice() {
        return weeklyPrice;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDiscountPercent(Integer discountPercent) {
        this.discountPercent = discountPercent;
    }

    /**
     * Stored independently of price and discountPercent; changing either of them does not
     * recalculate this value.
     */
    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    /**
     * Stored as given; nothing here ties it to isPermanent or weeklyPrice.
     */
    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsPermanent(Boolean isPermanent) {
        this.isPermanent = isPermanent;
    }

    public void setIsRecommended(Boolean isRecommended) {
        this.isRecommended = isRecommended;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setSort(Long sort) {
        this.sort = sort;
    }

    public void setWeeklyPrice(BigDecimal weeklyPrice) {
        this.weeklyPrice = weeklyPrice;
    }
}
