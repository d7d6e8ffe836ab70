/*
 * Holds one feedback record, either as an item of TableDataInfo.rows or as the body of the detail
 * request, with plain getters and setters over nullable fields. FeedbackDetailActivity.bindData
 * reads the getters for type description, status, content, images, contacts, times and reply, and
 * substitutes defaults for nulls. A missing status counts as 0, a missing type description shows
 * as 其他, and empty contact, image or reply fields hide their views. Setters store the given
 * references as they are, so the list and Date objects are shared with the caller, not copied.
 */
package com.alneza.barcode.feedback.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 反馈模型
 */
public class Feedback implements Serializable {
    /**
     * Explicit serialization version, so the runtime does not derive one from the class shape and
     * compatible field changes do not fail the version check.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 反馈ID
     */
    private Long id;

    /**
     * 反馈类型代码
     */
    private Integer feedbackType;

    /**
     * 反馈类型描述
     */
    private String feedbackTypeDesc;

    /**
     * 反馈内容
     */
    private String content;

    /**
     * 反馈图片列表
     */
    private List<String> images;

    /**
     * 联系方式-电话
     */
    private String contactPhone;

    /**
     * 联系方式-QQ
     */
    private String contactQq;

    /**
     * 联系方式-微信
     */
    private String contactWechat;

    /**
     * 联系方式-其他
     */
    private String contactOther;

    /**
     * 反馈状态（0-未处理 1-处理中 2-已解决）
     */
    private Integer status;

    /**
     * 状态描述
     */
    private String statusDesc;

    /**
     * 处理回复
     */
    private String reply;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 更新时间
     */
    private Date updateTime;

    // Getters
    public Long getId() {
        return id;
    }

    public Integer getFeedbackType() {
        // FeedbackType.getByCode can map this code to a constant; only 1 to 6 and 9 exist there,
        // and any other value or null gives null.
        return feedbackType;
    }

    public String getFeedbackTypeDesc() {
        return feedbackTypeDesc;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImages() {
        // Returns the stored list itself, so changes made through it alter this record; the detail
        // screen treats null and empty alike and hides the image row.
        return images;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactQq() {
        return contactQq;
    }

    public String getContactWechat() {
        return contactWechat;
    }

    public String getContactOther() {
        return contactOther;
    }

    public Integer getStatus() {
        // Per the field comment, 0, 1 or 2; the detail screen maps null to 0 and shows any other
        // number as 未知 in the grey colours.
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getReply() {
        return reply;
    }

    public Date getCreateTime() {
        // Returns the stored Date object, so mutating it changes this record as well.
        return createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    // Setters
    public void setId(Long id) {
        this.id = id;
    }

    public void setFeedbackType(Integer feedbackType) {
        this.feedbackType = feedbackType;
    }

    public void setFeedbackTypeDesc(String feedbackTypeDesc) {
        this.feedbackTypeDesc = feedbackTypeDesc;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setContactQq(String contactQq) {
        this.contactQq = contactQq;
    }

    public void setContactWechat(String contactWechat) {
        this.contactWechat = contactWechat;
    }

    public void setContactOther(String contactOther) {
        this.contactOther = contactOther;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
