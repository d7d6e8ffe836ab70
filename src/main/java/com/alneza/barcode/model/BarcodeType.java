/*
 * Enumerates the supported barcode formats. Each constant pairs a stable code string with a label
 * for display. Stored codes can be mapped back to a constant, and callers can ask whether a format
 * is a square two-dimensional one.
 */
package com.alneza.barcode.model;

/**
 * 条码类型枚举
 */
public enum BarcodeType {
    QR_CODE("QR_CODE", "二维码"),
    EAN_13("EAN_13", "EAN-13"),
    EAN_8("EAN_8", "EAN-8"),
    UPC_A("UPC_A", "UPC-A"),
    UPC_E("UPC_E", "UPC-E"),
    CODE_128("CODE_128", "CODE-128"),
    CODE_39("CODE_39", "CODE-39"),
    CODE_93("CODE_93", "CODE-93"),
    ITF("ITF", "ITF"),
    CODABAR("CODABAR", "Codabar"),
    RSS_14("RSS_14", "RSS-14"),
    RSS_EXPANDED("RSS_EXPANDED", "RSS-Expanded"),
    DATA_MATRIX("DATA_MATRIX", "DataMatrix"),
    PDF_417("PDF_417", "PDF417"),
    AZTEC("AZTEC", "Aztec"),
    MAXICODE("MAXICODE", "MaxiCode");

    private final String code;
    private final String displayName;

    BarcodeType(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /**
     * The match is exact and case-sensitive, and an unknown or null code falls back to QR_CODE
     * instead of failing; for example, "ean_13" in lower case yields QR_CODE.
     */
    public static BarcodeType fromCode(String code) {
        for (BarcodeType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return QR_CODE;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * 判断是否为方形条码（二维码）
     */
    public boolean isSquareBarcode() {
        // True only for the four matrix formats listed; PDF_417 is not counted here.
        return this == QR_CODE || this == DATA_MATRIX || this == AZTEC || this == MAXICODE;
    }
}
