/*
 * Holds one imported barcode value plus an optional embedded text, and can be passed between
 * Android components as a Parcelable. The embedded text counts only when it has non-blank
 * characters. The QR and display helpers then append its trimmed form after the content with a
 * separator; otherwise they return the content alone.
 */
package com.alneza.barcode.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 导入的条码数据模型
 */
public class ImportedBarcode implements Parcelable {
    /**
     * Never null when set through the constructors or setContent, which both replace null with an
     * empty string.
     */
    private String content;
    private String embedded;  // 内嵌内容（可选，可包含空格、特殊字符等）
    
    public ImportedBarcode(String content) {
        this(content, null);
    }
    
    public ImportedBarcode(String content, String embedded) {
        this.content = content != null ? content : "";
        this.embedded = embedded;
    }
    
    // Parcelable 实现
    protected ImportedBarcode(Parcel in) {
        // The read order must match writeToParcel, content first and then embedded, or the two
        // values would swap.
        content = in.readString();
        embedded = in.readString();
    }
    
    public static final Creator<ImportedBarcode> CREATOR = new Creator<ImportedBarcode>() {
        @Override
        public ImportedBarcode createFromParcel(Parcel in) {
            return new ImportedBarcode(in);
        }
        
        @Override
        public ImportedBarcode[] newArray(int size) {
            return new ImportedBarcode[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(embedded);
    }
    
    public String getContent() {
        return content;
    }
    
    public String getEmbedded() {
        return embedded;
    }
    
    /**
     * 获取用于生成二维码的完整内容
     * 二维码会同时包含条码内容和内嵌内容
     */
    public String getFullContentForQR() {
        // Only the embedded text is trimmed and the content is kept as is, so content "A1" with
        // embedded " note " gives "A1", a newline, then "note".
        if (hasEmbedded()) {
            // 格式：内容 + 换行符 + 内嵌内容
            return content + "\n" + embedded.trim();
        }
        return content;
    }
    
    /**
     * 获取用于显示的文本（中间用空格分隔）
     */
    public String getDisplayText() {
        return getDisplayText(" ");
    }
    
    /**
     * 获取用于显示的文本（可自定义分隔符）
     * 例如：getDisplayText("\n") 会返回换行格式
     */
    public String getDisplayText(String separator) {
        // With the default single space, content "A1" and embedded " note " give "A1 note"; a
        // blank embedded value returns just "A1".
        if (hasEmbedded()) {
            // 格式：内容 + separator + 内嵌内容（去除首尾空格用于显示）
            return content + separator + embedded.trim();
        }
        return content;
    }
    
    /**
     * 是否有内嵌内容
     */
    public boolean hasEmbedded() {
        // A null, empty or whitespace-only value counts as absent, so "   " yields false.
        return embedded != null && !embedded.trim().isEmpty();
    }
    
    public void setContent(String content) {
        this.content = content != null ? content : "";
    }
    
    /**
     * Unlike setContent, null is stored as is; the readers rely on hasEmbedded to skip it.
     */
    public void setEmbedded(String embedded) {
        this.embedded = embedded;
    }
    
    @Override
    public String toString() {
        return "ImportedBarcode{" +
                "content='" + content + '\'' +
                ", embedded='" + embedded + '\'' +
                '}';
    }
}
