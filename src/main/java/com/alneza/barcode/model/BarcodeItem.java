/*
 * Carries one barcode's id, content, description, type and rendered Bitmap, and can be passed
 * inside a Parcel. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.alneza.barcode.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 条码项目数据模型
 */
public class BarcodeItem implements Parcelable {
    public int id;
    public String content;                // 条码内容
    public String description;            // 描述
    public BarcodeType type;             // 条码类型
    public Bitmap bitmap;                // 生成的条码Bitmap
    
    // Parcelable实现
    protected BarcodeItem(Parcel in) {
        id = in.readInt();
        content = in.readString();
        description = in.readString();
        type = (BarcodeType) in.readSerializable();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }
    
    public static final Creator<BarcodeItem> CREATOR = new Creator<BarcodeItem>() {
        @Override
        public BarcodeItem createFromParcel(Parcel in) {
            return new BarcodeItem(in);
        }
        
        @Override
        public BarcodeItem[] newArray(int size) {
            return new BarcodeItem[size];
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(content);
        dest.writeString(description);
        dest.writeSerializable(type);
        dest.writeParcelable(bitmap, flags);
    }
    
    /**
     * Leaves every field at its Java default: id 0 and all references null.
     */
    public BarcodeItem() {
    }
}
