/*
 * Lists the feedback categories, each pairing a numeric code with a Chinese label, and resolves a
 * code back to its constant. Codes skip from 6 to 9, so 7 and 8 resolve to nothing.
 */
package com.alneza.barcode.feedback.model;

/**
 * 反馈类型枚举
 */
public enum FeedbackType {
    BUG(1, "功能异常"),
    AD(2, "广告问题"),
    POINT(3, "积分问题"),
    VIP(4, "会员问题"),
    SUGGEST(5, "功能建议"),
    LOGIN(6, "登录问题"),
    OTHER(9, "其他");

    private final Integer code;
    private final String desc;

    FeedbackType(Integer code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public Integer getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Linear scan of all constants; equals compares Integer values, so 9 returns OTHER while 7, 8
     * or null return null.
     */
    public static FeedbackType getByCode(Integer code) {
        if (code == null) {
            return null;
        }
        for (FeedbackType type : values()) {
            if (type.getCode().equals(code)) {
                return type;
            }
        }
        return null;
    }

    /**
     * 校验反馈类型是否合法
     */
    public static boolean isValid(Integer code) {
        // True only for codes that getByCode finds.
        return getByCode(code) != null;
    }
}
