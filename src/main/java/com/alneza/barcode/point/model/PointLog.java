/*
 * Records one balance change: its source and type, the amount, the balance before and after, a
 * remark and a timestamp. The numbers are boxed Long, so any of them may be null and callers must
 * check before unboxing.
 */
package com.alneza.barcode.point.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One change of the point balance. type "add" is a gain, anything else a spend; source is "ad",
 * "exchange" or "admin".
 */
public class PointLog implements Serializable {
    private String source;
    private String type;
    private Long amount;
    private Long beforePoint;
    private Long afterPoint;
    private String remark;
    private Date createTime;

    public String getSource() { return source; }
    public String getType() { return type; }
    public Long getAmount() { return amount; }
    public Long getBeforePoint() { return beforePoint; }
    public Long getAfterPoint() { return afterPoint; }
    public String getRemark() { return remark; }
    public Date getCreateTime() { return createTime; }
}
