/*
 * Lists what an Excel column can be used for during import, and maps a displayed label back to its
 * constant.
 */
package com.alneza.barcode.model;

/**
 * Excel列的用途
 */
public enum ColumnUsage {
    NONE("无"),
    BARCODE("条码内容"),
    EMBEDDED("内嵌内容");

    private final String displayName;

    ColumnUsage(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Compares against the display label, not the constant name, and an unknown or null label
     * yields NONE.
     */
    public static ColumnUsage fromDisplayName(String displayName) {
        for (ColumnUsage usage : values()) {
            if (usage.displayName.equals(displayName)) {
                return usage;
            }
        }
        return NONE;
    }
}
