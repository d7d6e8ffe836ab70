package com.alneza.barcode.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room row for table barcode_style_templates, one saved style each. Column names follow field
 * names, and Room reads and writes them through the matching get, is and set methods. A field and
 * its accessors must be renamed together, along with a migration.
 */
@Entity(tableName = "barcode_style_templates")
public class BarcodeStyleTemplate {

    /**
     * 0 means unset on insert; Room lets SQLite assign the id.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private String name;
    private String description;
    /**
     * New templates fall into the custom category unless it is set. Loaded rows take the stored
     * value through setCategory.
     */
    private String category = "custom";
    private String imageUrl;
    private String previewPath;

    /**
     * Numeric and boolean style fields have no initializer. A template made with new stores 0 or
     * false for each unless the caller sets them before saving, for example opacity 0.0 and
     * textSize 0.0.
     */
    private int scaleX;
    private int scaleY;
    private int rotation;
    private int foregroundColor;
    private boolean showText;
    private int backgroundColor;
    private int borderWidth;
    private String logoName;
    private String logoPath;
    private int margin;
    private boolean rounded;
    private String logoNote;
    private String logoId;
    private int paddingLeft;
    private int paddingRight;
    private String logoPosition;
    private String displayText;
    private String title;
    private float strokeWidth;
    private boolean outlined;
    private float cornerRadius;
    private float opacity;
    private int paddingTop;
    private boolean bold;
    private int paddingBottom;
    private float shadowRadius;
    private boolean italic;
    private int logoSize;
    private float shadowDx;
    private float shadowDy;
    private float lineSpacing;
    private int logoAlpha;
    private String brand;
    private boolean dashed;
    private int fontSizeScale;
    private int sortOrder;
    private int fontStyle;
    /**
     * The column name comes from this exact spelling. getTextAligment and setTextAligment must
     * keep it, or Room cannot match the accessors to the field.
     */
    private int textAligment;
    private boolean builtIn;
    private int quietZone;
    private int gradientStart;
    private String fontFamily;
    private float textSize;
    private float textPadding;
    private float logoScale;

    /**
     * Both timestamps start at the construction time in epoch milliseconds. No setter refreshes
     * updatedAt, so it stays at that time until setUpdatedAt is called.
     */
    private long createdAt = System.currentTimeMillis();
    private long updatedAt = System.currentTimeMillis();
    /**
     * A new template starts with useCount 0 and locked and hidden false. These match the Java
     * defaults, so dropping the initializers would change nothing.
     */
    private int useCount = 0;
    private boolean locked = false;
    private boolean hidden = false;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    /**
     * Returns null if setCategory(null) was called; the field default only covers newly built
     * objects.
     */
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getPreviewPath() { return previewPath; }
    public void setPreviewPath(String previewPath) { this.previewPath = previewPath; }

    public int getScaleX() { return scaleX; }
    public void setScaleX(int scaleX) { this.scaleX = scaleX; }

    public int getScaleY() { return scaleY; }
    public void setScaleY(int scaleY) { this.scaleY = scaleY; }

    public int getRotation() { return rotation; }
    public void setRotation(int rotation) { this.rotation = rotation; }

    public int getForegroundColor() { return foregroundColor; }
    public void setForegroundColor(int foregroundColor) { this.foregroundColor = foregroundColor; }

    /**
     * Boolean columns use the is prefix, which Room accepts as the getter for showText.
     */
    public boolean isShowText() { return showText; }
    public void setShowText(boolean showText) { this.showText = showText; }

    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }

    public int getBorderWidth() { return borderWidth; }
    public void setBorderWidth(int borderWidth) { this.borderWidth = borderWidth; }

    public String getLogoName() { return logoName; }
    public void setLogoName(String logoName) { this.logoName = logoName; }

    public String getLogoPath() { return logoPath; }
    public void setLogoPath(String logoPath) { this.logoPath = logoPath; }

    public int getMargin() { return margin; }
    public void setMargin(int margin) { this.margin = margin; }

    public boolean isRounded() { return rounded; }
    public void setRounded(boolean rounded) { this.rounded = rounded; }

    public String getLogoNote() { return logoNote; }
    public void setLogoNote(String logoNote) { this.logoNote = logoNote; }

    public String getLogoId() { return logoId; }
    public void setLogoId(String logoId) { this.logoId = logoId; }

    public int getPaddingLeft() { return paddingLeft; }
    public void setPaddingLeft(int paddingLeft) { this.paddingLeft = paddingLeft; }

    public int getPaddingRight() { return paddingRight; }
    public void setPaddingRight(int paddingRight) { this.paddingRight = paddingRight; }

    public String getLogoPosition() { return logoPosition; }
    public void setLogoPosition(String logoPosition) { this.logoPosition = logoPosition; }

    public String getDisplayText() { return displayText; }
    public void setDisplayText(String displayText) { this.displayText = displayText; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public float getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(float strokeWidth) { this.strokeWidth = strokeWidth; }

    public boolean isOutlined() { return outlined; }
    public void setOutlined(boolean outlined) { this.outlined = outlined; }

    public float getCornerRadius() { return cornerRadius; }
    public void setCornerRadius(float cornerRadius) { this.cornerRadius = cornerRadius; }

    public float getOpacity() { return opacity; }
    public void setOpacity(float opacity) { this.opacity = opacity; }

    public int getPaddingTop() { return paddingTop; }
    public void setPaddingTop(int paddingTop) { this.paddingTop = paddingTop; }

    public boolean isBold() { return bold; }
    public void setBold(boolean bold) { this.bold = bold; }

    public int getPaddingBottom() { return paddingBottom; }
    public void setPaddingBottom(int paddingBottom) { this.paddingBottom = paddingBottom; }

    public float getShadowRadius() { return shadowRadius; }
    public void setShadowRadius(float shadowRadius) { this.shadowRadius = shadowRadius; }

    public boolean isItalic() { return italic; }
    public void setItalic(boolean italic) { this.italic = italic; }

    public int getLogoSize() { return logoSize; }
    public void setLogoSize(int logoSize) { this.logoSize = logoSize; }

    public float getShadowDx() { return shadowDx; }
    public void setShadowDx(float shadowDx) { this.shadowDx = shadowDx; }

    public float getShadowDy() { return shadowDy; }
    public void setShadowDy(float shadowDy) { this.shadowDy = shadowDy; }

    public float getLineSpacing() { return lineSpacing; }
    public void setLineSpacing(float lineSpacing) { this.lineSpacing = lineSpacing; }

    public int getLogoAlpha() { return logoAlpha; }
    public void setLogoAlpha(int logoAlpha) { this.logoAlpha = logoAlpha; }

    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }

    public boolean isDashed() { return dashed; }
    public void setDashed(boolean dashed) { this.dashed = dashed; }

    public int getFontSizeScale() { return fontSizeScale; }
    public void setFontSizeScale(int fontSizeScale) { this.fontSizeScale = fontSizeScale; }

    public int getSortOrder() { return sortOrder; }
    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }

    public int getFontStyle() { return fontStyle; }
    public void setFontStyle(int fontStyle) { this.fontStyle = fontStyle; }

    public int getTextAligment() { return textAligment; }
    public void setTextAligment(int textAligment) { this.textAligment = textAligment; }

    public boolean isBuiltIn() { return builtIn; }
    public void setBuiltIn(boolean builtIn) { this.builtIn = builtIn; }

    public int getQuietZone() { return quietZone; }
    public void setQuietZone(int quietZone) { this.quietZone = quietZone; }

    public int getGradientStart() { return gradientStart; }
    public void setGradientStart(int gradientStart) { this.gradientStart = gradientStart; }

    public String getFontFamily() { return fontFamily; }
    public void setFontFamily(String fontFamily) { this.fontFamily = fontFamily; }

    public float getTextSize() { return textSize; }
    public void setTextSize(float textSize) { this.textSize = textSize; }

    public float getTextPadding() { return textPadding; }
    public void setTextPadding(float textPadding) { this.textPadding = textPadding; }

    public float getLogoScale() { return logoScale; }
    public void setLogoScale(float logoScale) { this.logoScale = logoScale; }

    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }

    public long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }

    public int getUseCount() { return useCount; }
    /**
     * No range check here; a negative count is stored as given.
     */
    public void setUseCount(int useCount) { this.useCount = useCount; }

    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }

    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
}
