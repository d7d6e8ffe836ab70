/*
 * Room entity for table barcode_history, holding one stored barcode record per row; callers build
 * it with new, fill it through setters and hand it to Room. Columns take the field names. Some
 * fields are reachable under two names: the accessors at the end read and write the same fields as
 * the plain ones, so a write under either name is seen under both.
 */
package com.alneza.barcode.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "barcode_history")
public class BarcodeEntity {

    /**
     * Room generates the id on insert while rowId is 0, the value every new object holds; a
     * nonzero id set through setRowId is stored as given.
     */
    @PrimaryKey(autoGenerate = true)
    private long rowId;

    private String content;

    private String type;

    private String format;

    private String note;

    /**
     * Set to the wall-clock time in milliseconds when the object is constructed, so a row inserted
     * without setCreatedAt is dated at construction.
     */
    private long createdAt = System.currentTimeMillis();

    /**
     * Shared with getForegroundColor and setForegroundColor: writing a colour replaces the count
     * and the reverse, so one row cannot hold both.
     */
    private int scanCount;

    private boolean favorite;

    private String imagePath;

    private String thumbnailPath;

    private String displayText;

    private String title;

    private String category;

    private String tag;

    private String location;

    /**
     * Shared with getHeight and setHeight, so writing a height replaces the error level.
     */
    private int errorLevel;

    /**
     * Shared with getWidth and setWidth, so writing a width replaces the scale.
     */
    private int scale;

    private int colorIndex;

    /**
     * Starts at construction time like createdAt; no setter here refreshes it when other fields
     * change, so a later change is dated only if the caller sets it through setUpdatedAt.
     */
    private long updatedAt = System.currentTimeMillis();

    private int batchSize;

    private String extra;

    private String brand;

    /**
     * Shared with getBackgroundColor and setBackgroundColor, so writing a colour replaces the sort
     * position.
     */
    private int sortOrder;

    public void setImagePath(String imagePath) { this.imagePath = imagePath; }

    public void setDisplayText(String displayText) { this.displayText = displayText; }

    public void setColorIndex(int colorIndex) { this.colorIndex = colorIndex; }

    public void setThumbnailPath(String thumbnailPath) { this.thumbnailPath = thumbnailPath; }

    public void setBatchSize(int batchSize) { this.batchSize = batchSize; }

    public void setExtra(String extra) { this.extra = extra; }

    public void setNote(String note) { this.note = note; }

    public void setTitle(String title) { this.title = title; }

    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }

    public void setFavorite(boolean favorite) { this.favorite = favorite; }

    public void setScanCount(int scanCount) { this.scanCount = scanCount; }

    public void setContent(String content) { this.content = content; }

    public void setType(String type) { this.type = type; }

    public void setErrorLevel(int errorLevel) { this.errorLevel = errorLevel; }

    public void setRowId(long rowId) { this.rowId = rowId; }

    public void setFormat(String format) { this.format = format; }

    public void setLocation(String location) { this.location = location; }

    public void setCategory(String category) { this.category = category; }

    public void setTag(String tag) { this.tag = tag; }

    public void setBrand(String brand) { this.brand = brand; }

    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }

    public void setScale(int scale) { this.scale = scale; }

    public int getSortOrder() { return sortOrder; }

    public String getContent() { return content; }

    public String getDisplayText() { return displayText; }

    public String getImagePath() { return imagePath; }

    public int getColorIndex() { return colorIndex; }

    public String getThumbnailPath() { return thumbnailPath; }

    public int getBatchSize() { return batchSize; }

    public String getExtra() { return extra; }

    public String getNote() { return note; }

    public String getTitle() { return title; }

    public long getCreatedAt() { return createdAt; }

    public int getScanCount() { return scanCount; }

    public String getType() { return type; }

    public int getErrorLevel() { return errorLevel; }

    public long getRowId() { return rowId; }

    public String getFormat() { return format; }

    public String getLocation() { return location; }

    public String getCategory() { return category; }

    public String getTag() { return tag; }

    public String getBrand() { return brand; }

    public long getUpdatedAt() { return updatedAt; }

    public int getScale() { return scale; }

    /**
     * Reads the favorite flag under a get prefix rather than is.
     */
    public boolean getFavorite() { return favorite; }

    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }

    /**
     * DetailActivity's names for values that the history writers keep in other columns: the
     * barcode type name in content, the style JSON in tag, width and height in scale and
     * errorLevel, the foreground and background colours in scanCount and sortOrder.
     */
    public String getBarcodeType() { return content; }

    public String getStyleJson() { return tag; }

    public void setStyleJson(String styleJson) { this.tag = styleJson; }

    public int getWidth() { return scale; }

    public void setWidth(int width) { this.scale = width; }

    public int getHeight() { return errorLevel; }

    public void setHeight(int height) { this.errorLevel = height; }

    public int getForegroundColor() { return scanCount; }

    public void setForegroundColor(int foregroundColor) { this.scanCount = foregroundColor; }

    public int getBackgroundColor() { return sortOrder; }

    public void setBackgroundColor(int backgroundColor) { this.sortOrder = backgroundColor; }
}
