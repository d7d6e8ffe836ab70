/*
 * Carries what a user fills in when creating feedback and is sent as the @Body of
 * FeedbackApi.createFeedback. Unlike Feedback it has no id, status, descriptions, reply or times.
 * It does no validation of its own, so a type code can be checked with FeedbackType.isValid before
 * the request is built. Setters keep the caller's references, so a list passed to setImages and
 * later changed is sent in its changed form.
 */
package com.alneza.barcode.feedback.model;

import java.io.Serializable;
import java.util.List;

/**
 * 反馈创建请求
 */
public class FeedbackCreateRequest implements Serializable {
    /**
     * Fixed serialization version for Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 反馈类型代码
     */
    private Integer feedbackType;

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

    // Getters
    public Integer getFeedbackType() {
        // Nullable Integer, so an unset type stays null rather than 0.
        return feedbackType;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the same list passed to setImages, not a copy.
     */
    public List<String> getImages() {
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

    // Setters
    public void setFeedbackType(Integer feedbackType) {
        this.feedbackType = feedbackType;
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
}
