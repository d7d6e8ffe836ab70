/*
 * Enumerates the kinds of content a code can carry, each with a stable code string and a display
 * label. Stored codes are resolved back to constants.
 */
package com.alneza.barcode.model;

/**
 * 条码内容类型枚举
 */
public enum ContentType {
    TEXT("TEXT", "文本"),
    IMAGE("IMAGE", "图片"),
    IMAGE_TEXT("IMAGE_TEXT", "图片和文字"),
    PAYMENT("PAYMENT", "收款码"),
    PHONE("PHONE", "电话"),
    SMS("SMS", "短信"),
    CALENDAR("CALENDAR", "日历"),
    WIFI("WIFI", "WiFi"),
    VCARD("VCARD", "联系人"),
    URL("URL", "网址"),
    EMAIL("EMAIL", "邮箱");

    private final String code;
    private final String displayName;

    ContentType(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /**
     * The match is exact and case-sensitive, and an unknown or null input falls back to TEXT; for
     * example, "url" in lower case becomes TEXT, not URL.
     */
    public static ContentType fromCode(String code) {
        for (ContentType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return TEXT;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }
}
