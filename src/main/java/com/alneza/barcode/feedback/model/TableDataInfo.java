/*
 * Holds one page of the feedback list returned by FeedbackApi.getFeedbackList inside AppResult: a
 * result code and message, the total record count, and this page's rows. The primitive code and
 * total default to 0 when unset, while msg and rows default to null, so callers should check rows
 * before iterating.
 */
package com.alneza.barcode.feedback.model;

import java.io.Serializable;
import java.util.List;

/**
 * 分页结果实体
 */
public class TableDataInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 返回码
     */
    private int code;

    /**
     * 返回消息
     */
    private String msg;

    /**
     * 总记录数
     */
    private long total;

    /**
     * 列表数据
     */
    private List<Feedback> rows;

    // Getters
    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public long getTotal() {
        return total;
    }

    public List<Feedback> getRows() {
        return rows;
    }

    // Setters
    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setRows(List<Feedback> rows) {
        this.rows = rows;
    }
}
