/*
 * Pairs a barcode's content with its description and lets the pair travel in a Parcel.
 * writeToParcel writes content and then description, and the Parcel constructor, used by CREATOR,
 * reads them back in that order.
 */
package com.alneza.barcode.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 条码项目数据实体类
 */
public class BarcodeItemData implements Parcelable {
    public String content;                // 条码内容
    public String description;            // 描述
    
    /**
     * The read order must match writeToParcel: content first, then description.
     */
    protected BarcodeItemData(Parcel in) {
        content = in.readString();
        description = in.readString();
    }
    
    public BarcodeItemData(String content, String description) {
        this.content = content;
        this.description = description;
    }
    
    public static final Creator<BarcodeItemData> CREATOR = new Creator<BarcodeItemData>() {
        @Override
        public BarcodeItemData createFromParcel(Parcel in) {
            return new BarcodeItemData(in);
        }
        
        @Override
        public BarcodeItemData[] newArray(int size) {
            return new BarcodeItemData[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(description);
    }
    
    /**
     * Leaves both fields null.
     */
    public BarcodeItemData() {
    }
}
