/*
 * Describes one exchange of points for an item: item name, status code, points spent, vipDays, and
 * when it was created and completed. It has only getters and is Serializable, so it can travel in
 * a Bundle.
 */
package com.alneza.barcode.point.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One exchange of points for an item. status: 0 processing, 1 completed, 2 cancelled.
 */
public class ExchangeRecord implements Serializable {
    private String itemName;
    private long status;
    private long costPoint;
    private long vipDays;
    private Date createTime;
    private Date completedTime;

    public String getItemName() { return itemName; }
    public long getStatus() { return status; }
    public long getCostPoint() { return costPoint; }
    public long getVipDays() { return vipDays; }
    public Date getCreateTime() { return createTime; }
    public Date getCompletedTime() { return completedTime; }
}
