/*
 * Describes one scan shown in the scan dialog: the decoded text, the format name, an optional
 * recognised content type, the scan time, a sequence number, a duplicate flag and a note. It is a
 * mutable bean that can cross Android component boundaries as a Parcelable. The parcel constructor
 * reads the fields in exactly the order writeToParcel writes them.
 */
package com.alneza.barcode.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 扫描结果项 - 用于扫描对话框显示
 */
public class ScanResultItem implements Parcelable {
    private String content;
    private String barcodeType;
    private String contentType;  // 识别的内容类型（仅二维码）
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis at construction unless
     * replaced through setScanTime.
     */
    private long scanTime;
    private int index;           // 扫描序号
    private boolean isDuplicate; // 是否重复
    private String note;
    
    /**
     * Defaults are the creation time, index 1 and not duplicate; content, barcode type, content
     * type and note start as null.
     */
    public ScanResultItem() {
        this.scanTime = System.currentTimeMillis();
        this.index = 1;
        this.isDuplicate = false;
    }
    
    /**
     * Chains to the no-argument constructor first, so the defaults for time, index and duplicate
     * flag still apply.
     */
    public ScanResultItem(String content, String barcodeType) {
        this();
        this.content = content;
        this.barcodeType = barcodeType;
    }
    
    // Parcelable 实现
    protected ScanResultItem(Parcel in) {
        // The field order here must mirror writeToParcel exactly; swapping two string reads would
        // silently exchange their values.
        content = in.readString();
        barcodeType = in.readString();
        contentType = in.readString();
        scanTime = in.readLong();
        index = in.readInt();
        // The boolean travels as a byte, written as 1 or 0; any non-zero byte reads back as true.
        isDuplicate = in.readByte() != 0;
        note = in.readString();
    }
    
    public static final Creator<ScanResultItem> CREATOR = new Creator<ScanResultItem>() {
        @Override
        public ScanResultItem createFromParcel(Parcel in) {
            return new ScanResultItem(in);
        }
        
        @Override
        public ScanResultItem[] newArray(int size) {
            return new ScanResultItem[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(barcodeType);
        dest.writeString(contentType);
        dest.writeLong(scanTime);
        dest.writeInt(index);
        dest.writeByte((byte) (isDuplicate ? 1 : 0));
        dest.writeString(note);
    }
    
    // Getters and Setters
    public String getBarcodeType() {
        return barcodeType;
    }
    
    public String getContent() {
        return content;
    }
    
    public String getContentType() {
        return contentType;
    }
    
    public int getIndex() {
        return index;
    }
    
    public String getNote() {
        return note;
    }
    
    public long getScanTime() {
        return scanTime;
    }
    
    public boolean isDuplicate() {
        return isDuplicate;
    }
    
    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    
    public void setDuplicate(boolean duplicate) {
        isDuplicate = duplicate;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    public void setNote(String note) {
        this.note = note;
    }
    
    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }
}
